/*
 * Runs one non-query statement through DBHelper.doNoSelect, binding the context values named by
 * input_params, and logs the returned count and the elapsed time. isrepeat is turned into the
 * boolean flag passed with it.
 */
package com.cyvirio.stat.function;

import com.cyvirio.stat.core.Action;
import com.cyvirio.stat.core.Context;
import com.cyvirio.stat.core.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class USqlBean implements Action
{
	private static Logger log = Logger.getLogger(USqlBean.class);

	private String desc;

	private String dataSource;

	/**
	 * Kept lowercase by the setter. execute passes true to doNoSelect only when this equals
	 * "true".
	 */
	private String isrepeat = "false";

	private List<String> input_params = new ArrayList<String>();

	private String sql;

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public List<String> getInput_params()
	{
		return input_params;
	}

	public void setInput_params(List<String> input_params)
	{
		this.input_params = input_params;
	}

	public String getSql()
	{
		return sql;
	}

	public void setSql(String sql)
	{
		this.sql = sql;
	}

	public String getIsrepeat()
	{
		return isrepeat;
	}

	public void setIsrepeat(String isrepeat)
	{
		// Lowercasing lets "TRUE" or "True" enable the flag. A null argument throws here.
		this.isrepeat = isrepeat.toLowerCase();
	}

	/**
	 * 添加输入参数
	 */
	public void addParams(String input)
	{
		input_params.add(input);
	}

	public void execute(Context context) throws Exception
	{
		long s = System.currentTimeMillis();
		log.info("开始USqlBean:" + this.getDesc());
		DBHelper helper = new DBHelper();
		// A new DBHelper is created on each run, and the count logged is whatever doNoSelect
		// returns.
		int count = helper.doNoSelect(dataSource, sql, context.getInputParamValues(input_params), isrepeat.equals("true"));
		log.info("执行USqlBean影响的数目:" + count);
		log.info("执行完成，耗时:" + (System.currentTimeMillis() - s) + "millis");
	}

	public String getDataSource()
	{
		return dataSource;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}
}
