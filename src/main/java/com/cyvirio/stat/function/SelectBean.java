/*
 * Runs a query and stores its result in the context under output_param, where later actions can
 * read it, for example IUDSqlBean inserting it as a row set. If that name is already present, the
 * query is skipped, so the first stored value wins. single chooses between
 * DBHelper.doSelectSingleResult and doSelect, and the same test decides how the result is logged.
 */
package com.cyvirio.stat.function;

import com.cyvirio.stat.core.Action;
import com.cyvirio.stat.core.Context;
import com.cyvirio.stat.core.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.RowSetDynaClass;
import org.apache.log4j.Logger;

public class SelectBean implements Action
{
	private static final Logger log = Logger.getLogger(SelectBean.class);

	// 数据操作描述
	private String desc;

	// 是否仅返回是第一行第一列的结果集
	private String single;

	// 数据源名称
	private String dataSource;

	// 执行列表
	private List<String> input_params = new ArrayList<String>();

	// 返回参数
	private String output_param;

	// 执行的sql
	private String sql;

	public void addParams(String input)
	{
		input_params.add(input);
	}

	public void execute(Context context) throws Exception
	{
		// Checked before any database work, so a value supplied on the command line or by an
		// earlier action suppresses this query.
		if (context.isExist(this.getOutput_param()))
		{
			log.info("context中已经存在变量:" + this.getOutput_param() + ",程序直接跳过。");
			return;
		}
		long startTime = System.currentTimeMillis();
		log.info("开始查询:" + desc);
		Object rs = null;
		DBHelper helper = new DBHelper();

		// Matched case-insensitively. Any other value, including null, runs the full multi-row
		// query.
		if ("true".equalsIgnoreCase(single))
		{
			rs = helper.doSelectSingleResult(dataSource, sql, context.getInputParamValues(input_params));

		}
		else
		{
			rs = helper.doSelect(dataSource, sql, context.getInputParamValues(input_params));

		}
		if ("true".equalsIgnoreCase(single))
		{
			log.info("查询结果:single =true  rs=" + rs.toString());
		}
		else
		{
			// This branch relies on doSelect returning a RowSetDynaClass, whose row list gives the
			// count.
			int count = ((RowSetDynaClass) rs).getRows().size();
			log.info("查询结果:single =false  记录条数=" + count);
		}

		log.info("查询完成，耗时:" + (System.currentTimeMillis() - startTime) + "millis");
		// Stored after logging, so the attribute is set only when both the query and the logging
		// succeed.
		context.setAttribute(output_param, rs);
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getDataSource()
	{
		return dataSource;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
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

	public String getSingle()
	{
		return single;
	}

	public void setSingle(String single)
	{
		this.single = single;
	}

	public String getOutput_param()
	{
		return output_param;
	}

	public void setOutput_param(String output_param)
	{
		this.output_param = output_param;
	}
}
