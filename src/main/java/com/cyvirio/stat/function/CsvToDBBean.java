/*
 * Loads a delimited text file into a database table. execute builds the file path, getDataFromFile
 * reads the file line by line, and each line is split into a row and buffered in dataRows.
 * insertToDb then hands that buffer to DBHelper.doInsertList with the configured SQL. dataRows is
 * the state that reading and writing share, so full batches are flushed while reading, and execute
 * flushes whatever remains after the last line. The bean is configured through its setters before
 * execute runs.
 */
package com.cyvirio.stat.function;

import com.cyvirio.stat.core.Action;
import com.cyvirio.stat.core.Context;
import com.cyvirio.stat.core.DBHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CsvToDBBean implements Action
{
	private static final Logger log = Logger.getLogger(CsvToDBBean.class);

	private String dataSource;
	
	private String filename;

	private String filepath;

	private String filedate;

	// 目标SQL语句
	private String sql;

	// 需要插入项
	private List<String> params = new ArrayList<String>();

	// 分隔符
	private String separator = ",";

	// 批量大小
	private String batchSize = "5000";

	// 文件描述
	private String desc;

	// 文件编码
	private String charset = "gbk";

	/**
	 * Buffered rows waiting to be inserted, each one a list of the String fields from a single
	 * line.
	 */
	private List<List> dataRows = new ArrayList<List>();

	public String getDataSource()
	{
		return dataSource;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public String getFilepath()
	{
		return filepath;
	}

	public void setFilepath(String filepath)
	{
		this.filepath = filepath;
	}

	public String getFiledate()
	{
		return filedate;
	}

	public void setFiledate(String filedate)
	{
		this.filedate = filedate;
	}

	public String getSql()
	{
		return sql;
	}

	public void setSql(String sql)
	{
		this.sql = sql;
	}

	public String getBatchSize()
	{
		return batchSize;
	}

	public void setBatchSize(String batchSize)
	{
		this.batchSize = batchSize;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getCharset()
	{
		return charset;
	}

	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	public List<List> getDataRows()
	{
		return dataRows;
	}

	public void setDataRows(List<List> dataRows)
	{
		this.dataRows = dataRows;
	}

	public void execute(Context context) throws Exception
	{
		String file = null;
		if (null == filedate || "".equals(filedate))
		{
			// filepath is joined without adding a separator, so it must end with one, e.g.
			// "/data/" + "a.csv" gives "/data/a.csv".
			file = filepath + filename;
		}
		else
		{
			// filedate names a context attribute whose value becomes a suffix. With filedate "day"
			// and attribute day = "x1", the file is "/data/a.csv.x1". A missing attribute
			// concatenates as the text "null".
			file = filepath + filename + "." + context.getAttribute(filedate);
		}
		getDataFromFile(file);
		// Flushes the rows left after the last full batch, e.g. 12000 lines with batch 5000 leave
		// 2000 here. It runs even when the file had no lines.
		insertToDb();

	}

	private void getDataFromFile(String filename) throws Exception
	{
		// Decoded with charset, which is GBK unless set. The parameter shadows the filename field
		// and holds the full path.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filename)), charset));
		String line = null;
		try
		{
			while ((line = br.readLine()) != null)
			{
				insertToDb(line, filename);

			}
		}
		finally
		{
			// Closes the reader whether reading finishes or a batch insert throws partway through.
			br.close();
		}
	}

	private void insertToDb(String line, String strFileName) throws Exception
	{
		ArrayList row = new ArrayList();
		// String.split takes a regular expression, so separators such as "|" must be escaped. The
		// limit -1 keeps trailing empty fields.
		String[] arr = line.split(separator, -1);
		for (int i = 0; i < arr.length; i++)
		{
			row.add(arr[i]);
		}
		dataRows.add(row);
		// flush once a full batch has been collected
		if (String.valueOf(dataRows.size()).equals(batchSize))
			insertToDb();
	}

	private void insertToDb() throws Exception
	{
		DBHelper helper = new DBHelper();
		try
		{
			// Integer.parseInt runs inside the try, so a non-numeric batchSize is logged and
			// rethrown just like an insert failure.
			helper.doInsertList(dataSource, sql, dataRows, Integer.parseInt(batchSize), true);
			// Rows are cleared only after a successful insert. A failure is logged and ends the
			// import with the error.
			dataRows.clear();
		}
		catch (Exception e)
		{
			log.error("insertToDb error:" + e.getMessage());
			throw e;
		}
	}

	public String getSeparator()
	{
		return separator;
	}

	public void setSeparator(String separtor)
	{
		this.separator = separtor;
	}

	public List getParams()
	{
		return params;
	}

	public void setParams(List params)
	{
		this.params = params;
	}

	public void addParams(String param)
	{
		params.add(param);
	}
}
