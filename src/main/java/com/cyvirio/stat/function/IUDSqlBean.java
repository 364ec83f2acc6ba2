/*
 * Runs an insert, update or delete statement in one of two modes chosen at run time. If the first
 * input parameter names a context value that is a RowSetDynaClass or a List, such as a SelectBean
 * result, that whole set goes to DBHelper.doInsertRowSet in batches. Otherwise the statement runs
 * once through doNoSelect with the values of all input parameters. Settings arrive as strings and
 * are parsed only in execute.
 */
package com.cyvirio.stat.function;

import com.cyvirio.stat.core.Action;
import com.cyvirio.stat.core.Context;
import com.cyvirio.stat.core.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class IUDSqlBean implements Action
{
	private static final Logger log = Logger.getLogger(IUDSqlBean.class);

	// 操作日志描述
	private String desc;

	// 数据源名称
	private String dataSource;

	// 初始化上下文变量
	private List<String> input_params = new ArrayList<String>();

	// 执行的SQL
	private String sql;

	// 批量值
	private String batchSize = "5000";

	// 批量提交
	private String commitAfterBatch = "true";

	public void addParams(String input)
	{
		input_params.add(input);
	}

	public void execute(Context context) throws Exception
	{
		long startTime = System.currentTimeMillis();
		log.info("开始执行插入数据操作:" + desc);
		boolean isRs = false;
		// Only the first parameter decides the mode. With no parameters, the single-statement path
		// is taken.
		if (null != input_params && input_params.size() > 0)
		{
			Object obj = context.getAttribute(input_params.get(0));
			if ((obj instanceof org.apache.commons.beanutils.RowSetDynaClass) || (obj instanceof java.util.List))
			{
				isRs = true;
			}
		}

		DBHelper helper = new DBHelper();
		// Parsed before the branch, so a non-numeric batchSize fails even when only a single
		// statement would run.
		int batchsize = Integer.parseInt(batchSize);
		if (isRs)
		{
			log.info("执行插入结果集");
			Object rs = context.getInputParamValue(input_params.get(0));
			// commitAfterBatch is compared exactly and case-sensitively, so only lowercase "true"
			// enables it; "TRUE" counts as false.
			int rows = helper.doInsertRowSet(dataSource, sql, rs, batchsize, "true".equals(commitAfterBatch));
			log.info("执行结果插入行数：" + rows);
		}
		else
		{
			log.info("执行单个插入语句");
			// This path always passes false as the last flag, whatever commitAfterBatch holds.
			int rows = helper.doNoSelect(dataSource, sql, context.getInputParamValues(input_params), false);
			log.info("执行结果插入行数：" + rows);
		}
		log.info("插入数据完成,耗时:" + (System.currentTimeMillis() - startTime) + "millis");
	}

	public String getBatchSize()
	{
		return batchSize;
	}

	public void setBatchSize(String batchSize)
	{
		this.batchSize = batchSize;
	}

	public String getCommitAfterBatch()
	{
		return commitAfterBatch;
	}

	public void setCommitAfterBatch(String commitAfterBatch)
	{
		this.commitAfterBatch = commitAfterBatch;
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
}
