package com.cyvirio.stat.core;

/**
 * 命令行基类接口
 *
 */
public interface Action {
	
	/**
	 * 命令行执行方法
	 * 
	 * @param context 上下文变量
	 * @throws Exception
	 */
	public void execute(Context context) throws Exception;
	
}
