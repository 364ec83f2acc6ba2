/*
 * Holds the named variables that the commands of one run share, in one hash map keyed by any
 * object. Plain get returns null for an absent key, while the input-parameter lookups throw for
 * it.
 */
package com.cyvirio.stat.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 执行命令上下文空间set和get方法
 */
public class Context {
	private static final Logger log = Logger.getLogger(Context.class);
	/**
	 * Keys are matched by equals and hashCode. HashMap accepts a null value, so getAttribute alone
	 * cannot tell an absent key from a stored null.
	 */
	private Map<Object, Object> context = new HashMap<Object, Object>();

	public Context() {

	}

	/**
	 * 设置上下文变量
	 * @param key
	 * @param value
	 */
	public void setAttribute(Object key, Object value) {
		log.info("往作用域添加变量:" + key + "=" + value);
		context.put(key, value);
	}

	/**
	 * 获取上下文参数变量
	 * @param key
	 * @return
	 */
	public Object getAttribute(Object key) {
		return context.get(key);
	}
	/**
	 * 清理上下文变量
	 * @param key
	 */
	public void remove(Object key){
		if(this.isExist(key)){
			context.remove(key);
			log.debug("清除context中变量:"+key);
		}
	}
	
	/**
	 * 得到上下文变量值
	 * 
	 * @param key 上下文变量名
	 * @return Object 变量值
	 * @throws Exception 
	 */
	public Object getInputParamValue(String key) throws Exception {
		// A key stored with a null value passes this check and yields null; only an absent key
		// throws.
		if (!this.isExist(key)) {
			throw new Exception("当前作用域不存变量:" + key);
		}
		return getAttribute(key);
	}
	/**
	 * 获取执行key对应的数据值
	 * 
	 * @param params key列表
	 * @return List 返回对应key值的列表。
	 */
	public List<Object> getInputParamValues(List<String> params) throws Exception {
		// A null or empty key list returns null rather than an empty list; the first missing key
		// aborts the whole lookup.
		if (params != null && params.size() > 0) {
			List<Object> list = new ArrayList<Object>();
			for (String param : params) {
				list.add(getInputParamValue(param));
			}
			return list;
		}

		return null;
	}

	public boolean isExist(Object key) {
		if (context.containsKey(key)) {
			return true;
		}
		return false;
	}

}
