/*
 * Runs JDBC work against data sources looked up by name through ConfigUtil: queries returned as
 * detached rows or as one value, plain updates, batched inserts from beans or row lists, a query
 * copied straight into an insert on a second source, and a query written to a CSV file. Each call
 * opens its own connection and closes it before returning, so no state is kept between calls. The
 * insert paths share one scheme: batchSize 1 runs row by row in auto-commit, larger sizes queue
 * rows and send them every batchSize rows, then flush the rest and commit.
 */
package com.cyvirio.stat.core;

import com.cyvirio.stat.util.ConfigUtil;
import com.cyvirio.stat.util.TransformColumn;
import com.csvreader.CsvWriter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.RowSetDynaClass;
import org.apache.log4j.Logger;

/**
 * 数据库采集操作类
 * 
 */
public class DBHelper {

	private final Logger log = Logger.getLogger(DBHelper.class);

	/**
	 * 查询操作。主要执行查询sql，并以RowSetDynaClass类型返回结果集。
	 * 
	 * @param dataSource 数据源名
	 * @param sql 执行查询的sql语句
	 * @param params 执行查询sql的参数列表
	 * @return RowSetDynaClass 查询结果集
	 * @throws SQLException
	 */
	public RowSetDynaClass doSelect(String dataSource, String sql,
			List params) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		RowSetDynaClass rsdc = null;
		try {
			conn = ConfigUtil.getConnection(dataSource);
			pstmt = conn.prepareStatement(sql);
			if (params != null && params.size() > 0) {
				for (int i = 0; i < params.size(); i++) {
					// JDBC parameter indexes start at 1, so list element i binds to placeholder
					// i+1; a null or empty list binds nothing.
					pstmt.setObject(i + 1, params.get(i));
				}
			}
			rs = pstmt.executeQuery();
			// RowSetDynaClass copies the rows into memory, so the result stays readable after the
			// finally block closes the result set and connection.
			rsdc = new RowSetDynaClass(rs);
			log.info("结果集大小为:" + rsdc.getRows().size());

		} catch (SQLException e) {
			log.error("执行doSelect方法错误:" + e.getMessage());
			throw e;
		} finally {
			ConfigUtil.closeConn(rs, pstmt, conn);
		}
		return rsdc;
	}

	/**
	 * 入库处理方法.inputdata可以为List也可以为RowSetDynaClass。sql应有顺序正确。
	 * 
	 * @param dataSource 数据源名
	 * @param sql 标准的入库sql语句，按照sql语句中问号顺序设置参数。
	 * @param inputdata 需要入库的数据，会根据inputdata的类型选择执行不同的逻辑。
	 * @param batchSize 批量操作的行数。等于1时逐行执行，不大于0时取5000，否则执行批量操作。
	 * @param isCommitAfterBatch 是否在批量操作后执行提交动作。
	 * @return int 返回入库的行数。
	 * @throws SQLException
	 */
	public int doInsertRowSet(String dataSource, String sql, Object inputdata,
			int batchSize, boolean isCommitAfterBatch) throws SQLException {
		// Zero or negative batch sizes fall back to 5000 rows per batch.
		if (batchSize <= 0) batchSize = 5000; 
		int rows = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Savepoint savepoint = null;
		try {

			List<DynaBean> data = null;
			DynaProperty[] colums = null;
			// A List must hold DynaBeans, and the first bean's properties fix the column order for
			// all beans. An empty list leaves colums null and returns 0 before any connection is
			// opened. Any other input is cast to RowSetDynaClass.
			if (inputdata instanceof List) {
				data = (List) inputdata;
				if (data.size() > 0)
					colums = data.get(0).getDynaClass().getDynaProperties();
			} else {
				RowSetDynaClass rsdc = (RowSetDynaClass)inputdata;
				data = rsdc.getRows();
				colums = rsdc.getDynaProperties();
			}
			if (data == null || colums == null) {
				log.info("没有数据插入，直接退出方法doInsertRowSet。");
				return rows;
			}

			conn = ConfigUtil.getConnection(dataSource);
			// Auto-commit is turned off only in batch mode; the savepoint marks that mode, and a
			// failure rolls back the work since the last commit.
			if (batchSize > 1) {
				conn.setAutoCommit(false);
				savepoint = conn.setSavepoint("begin");
			}

			pstmt = conn.prepareStatement(sql);

			for (DynaBean bean : data) {
				rows++;
				for (int i = 0; i < colums.length; i++) {
					// Properties bind in DynaProperty order, which must match the placeholder
					// order in sql.
					pstmt.setObject(i + 1, bean.get(colums[i].getName()));
				}

				if (batchSize == 1) {
					pstmt.execute();
					continue;
				}

				pstmt.addBatch();
				// rows counts every bean, so with batchSize 3 batches go after rows 3 and 6, and a
				// seventh row waits for the final executeBatch.
				if (rows % batchSize == 0) {
					pstmt.executeBatch();

					pstmt.clearBatch();
					// 每batchSize条语句提交一次
					if (isCommitAfterBatch) conn.commit();

					log.info("rows reached:" + rows);
				}
			}
			// Sends the remaining queued rows and commits everything since the last commit,
			// whether or not isCommitAfterBatch was set.
			if (batchSize > 1) {
				pstmt.executeBatch();
				conn.setSavepoint();
				conn.commit();
			}
		} catch (Exception e) {
			log.error("插入数据错误:" + e.getMessage());
			if (savepoint != null) {
				// A commit releases the savepoint, so the transaction is rolled back: batches
				// already committed stay, the rest is dropped, and the error goes to the caller.
				conn.rollback();
				conn.commit();
			}
			throw e;
		} finally {
			ConfigUtil.closeConn(null, pstmt, conn);
		}

		return rows;
	}
	
	/**
	 * 执行查询操作，并把结果集直接入库另一个库。
	 * 插入分批插入或逐行插入。
	 * 
	 * @param sourceDs 源库
	 * @param selectSql 查询sql语句
	 * @param targetDs 目标库
	 * @param insertSql 插入sql
	 * @param param sql参数
	 * @param batchSize 批量操作行数
	 * @param transferList 转化字段列表，主要应用于源表和目标表字段不一致的情况。
	 * @return int 返回入库行数
	 * @throws SQLException
	 */
	public int doSelectToInsert(String sourceDs,String selectSql ,String targetDs, String insertSql, List param, int batchSize, List<TransferColumn> transferList) throws SQLException{
		Connection sourceConn=null;
		PreparedStatement pstmt = null;
		ResultSet rs=null;
		ResultSetMetaData metaData =null;
		
		Connection targetConn=null;
		Savepoint savepoint = null;
		
		int row=0;
		if (batchSize <= 0) batchSize=5000;
		
		try {
			sourceConn = ConfigUtil.getConnection(sourceDs);
			pstmt = sourceConn.prepareStatement(selectSql);
			if(param !=null && param.size()>0){
				for (int i = 0; i < param.size(); i++) {
					pstmt.setObject(i + 1, param.get(i));
				}
			}
			rs = pstmt.executeQuery();
			metaData = rs.getMetaData();
			// n also fixes where the transfer values start: they bind after the n selected
			// columns.
			int n = metaData.getColumnCount();

			List<String> columnNameList = new ArrayList<String>();
			List<Integer> columnTypeList = new ArrayList<Integer>();
			for (int i = 1; i <= n; i++) {
				columnNameList.add(metaData.getColumnName(i));
				columnTypeList.add(metaData.getColumnType(i));
			}
			
			targetConn=ConfigUtil.getConnection(targetDs);
			if ( batchSize > 1 ) {
				targetConn.setAutoCommit(false);
				savepoint = targetConn.setSavepoint("begin");
			}
			pstmt=targetConn.prepareStatement(insertSql);
			Object obj =null;
			
			// transferList must not be null; an empty list skips the extra bindings.
			boolean flag = transferList.size()>0;
			while(rs.next()){
				row++;
				for(int i=0;i<columnNameList.size();i++){
					obj=rs.getObject(columnNameList.get(i));
					if(obj!=null){
						pstmt.setObject(i+1, obj);
					}else{
						// Null values are bound with the source column's SQL type from the
						// metadata, so the driver receives a typed null.
						pstmt.setNull(i+1, columnTypeList.get(i));
					}
				}
				//有转化字段时，按顺序追加到查询字段之后的参数位置
				if(flag){
					for(int i=0;i<transferList.size();i++){
						// With 4 selected columns and two transfer entries, their values go to
						// placeholders 5 and 6, each computed from the current row of rs.
						pstmt.setObject(n+i+1, transferList.get(i).execute(rs));
					}
				}
				
				if(batchSize==1){
					pstmt.execute();
					continue;
				}
				
				pstmt.addBatch();
				// Unlike the other insert methods, every full batch is committed here without any
				// flag.
				if(row%batchSize==0){
					pstmt.executeBatch();
					pstmt.clearBatch();
					targetConn.commit();
				}
			}
			if ( batchSize > 1 ) {
				pstmt.executeBatch();
				targetConn.commit();
			}
		} catch (SQLException e) {
			log.error("执行查询并插入出错.....",e);
			if(savepoint!=null){
				// The rollback drops only rows since the last per-batch commit; batches committed
				// earlier remain in the target.
				targetConn.rollback();
				targetConn.commit();
			}
			throw e;
		}finally{
			// Each close has its own catch, so a failure on the source connection does not stop
			// the target from being closed.
			if(sourceConn!=null){
				try {
					sourceConn.close();
				} catch (Exception e2) {
					log.error(e2.getMessage(), e2);
				}
				
			}
			if(targetConn!=null){
				try {
					targetConn.close();
				} catch (Exception e2) {
					log.error(e2.getMessage(), e2);
				}
			}
		}
		
		return row;
	}
	
	/**
	 * 执行插入处理方法。
	 * List<List>数据结构为行列结构。
	 * @param dataSource 数据源名
	 * @param sql 标准的入库sql语句，按照sql语句中问号顺序设置参数。
	 * @param inputdata  插入数据结构为List<List>
	 * @param batchSize 批量操作行数
	 * @param isCommitAfterBatch 是否在批量操作后执行手动提交
	 * @return int 插入行数
	 * @throws SQLException
	 */
	public int doInsertList(String dataSource, String sql, List<List> inputdata,
			int batchSize, boolean isCommitAfterBatch) throws SQLException {
		if( batchSize <=0)	batchSize=5000;

		int rowindex = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Savepoint savepoint = null;

		try {
			conn = ConfigUtil.getConnection(dataSource);
			if (batchSize > 1) {
				conn.setAutoCommit(false);
				savepoint = conn.setSavepoint("begin");
			}

			pstmt = conn.prepareStatement(sql);

			// Each inner list is one row whose elements bind to placeholders in list order; only
			// as many placeholders as the row has elements are set.
			for (List row : inputdata) {
				rowindex++;
				for (int i = 0; i < row.size(); i++)
					pstmt.setObject(i + 1, row.get(i));

				if (batchSize == 1) {
					pstmt.execute();
					continue;
				}

				pstmt.addBatch();
				// With batchSize 1000 and 2500 rows, batches are sent at rows 1000 and 2000, and
				// the last 500 go after the loop.
				if (rowindex % batchSize == 0) {
					pstmt.executeBatch();

					pstmt.clearBatch();
					// 每batchSize条语句提交一次
					if (isCommitAfterBatch) conn.commit();

					log.info("rows reached:" + rowindex);
				}
			}
			if (batchSize > 1) {
				pstmt.executeBatch();
				conn.setSavepoint();
				conn.commit();
			}
		} catch (SQLException e) {
			log.error("插入数据失败:" + e.getMessage());
			// In batch mode the uncommitted rows are rolled back; with batchSize 1 the rows before
			// the failing one stay. In both the rows are logged and the error rethrown.
			if (savepoint != null) {
				conn.rollback();
				conn.commit();
			}
			// 出错把所有行记录下日志
			this.doLogList(inputdata);
			throw e;
		} finally {
			ConfigUtil.closeConn(null, pstmt, conn);
		}

		return rowindex;
	}

	/**
	 * 查询功能。获取结果集的第一行的第一列数据，主要应用于查询无规则数据。
	 * 
	 * @param dataSource  数据源名
	 * @param sql 执行查询sql语句
	 * @param params 执行查询sql参数
	 * @return Object 查询返回的第一行的第一列数据。
	 * @throws SQLException
	 */
	public Object doSelectSingleResult(String dataSource, String sql,
			List params) throws SQLException {
		Object result = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = ConfigUtil.getConnection(dataSource);
			pstmt = conn.prepareStatement(sql);
			if (null != params && params.size() > 0) {
				for (int i = 0; i < params.size(); i++) {
					pstmt.setObject(i + 1, params.get(i));
				}
			}
			rs = pstmt.executeQuery();

			// Only the first row's first column is read; an empty result returns null and any
			// further rows are ignored.
			if (rs.next()) {
				result = rs.getObject(1);
			}
		} catch (SQLException e) {
			log.error("执行doSelectSingleResult方法错误:" + e.getMessage());
			// params is a flat list here, so doLogList logs each parameter value on its own line.
			this.doLogList(params);
			throw e;
		} finally {
			ConfigUtil.closeConn(rs, pstmt, conn);
		}
		return result;
	}

	/**
	 * 非查询操作。非查询操作执行方法如果执行一批语句或过程，要设置repeat。
	 * 
	 * @param dataSource 数据源名
	 * @param sql 执行非查询sql语句。如果sql为过程，要设置repeat。
	 * @param params 执行数据库sql的参数列表
	 * @param repeat 如果sql为过程，repeat设为true。否则repeat设为false。
	 * @return int 返回语句执行的影响条数（更新，删除等）
	 * @throws SQLException
	 */
	public int doNoSelect(String dataSource, String sql, List params,
			boolean repeat) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		int totalCount = 0;
		boolean flag = false;
		try {
			conn = ConfigUtil.getConnection(dataSource);
			pstmt = conn.prepareStatement(sql);
			if (null != params && params.size() > 0) {
				for (int i = 0; i < params.size(); i++) {
					pstmt.setObject(i + 1, params.get(i));
				}
			}
			int updateCount = 0;
			// With repeat true the statement is run again while it reports a positive update
			// count, and the counts are summed: counts 100, 100, 0 give 200. With repeat false it
			// runs once.
			do {
				flag = pstmt.execute();
				updateCount = pstmt.getUpdateCount();
				totalCount += updateCount;
				log.info("执行影响条数:" + totalCount);
			} while (updateCount > 0 && repeat);
			log.info("SQL语句执行结果:" + flag);
			return totalCount;
		} catch (SQLException e) {
			log.error("执行doNoSelect方法错误:" + e.getMessage());
			// 如果出错把所有行记录下日志
			this.doLogList(params);
			throw e;
		} finally {
			ConfigUtil.closeConn(null, pstmt, conn);
		}
	}
	/**
	 * 记录插入行记录,主要记录入库异常。
	 * @param inputdata
	 */
	private void doLogList(List<List> inputdata){
		// Each List element becomes one log line of comma-terminated values, so [1, a] logs as
		// "1,a,"; any other element is logged as it is. The builder is reused and cleared before
		// each row.
		if(inputdata == null) return;
		StringBuilder sb= new StringBuilder();
		for(Object item:inputdata){
			// 单个参数值不是行结构时直接记录
			if(!(item instanceof List)){
				log.error(item);
				continue;
			}
			List row = (List) item;
			sb.delete(0, sb.length());
			for(int i=0;i<row.size();i++){
				sb.append(row.get(i)+",");
			}
			log.error(sb.toString());
		}
	}

	/**
	 * 查询并写入文件。主要分割符,来分割,可以通过charset设置字符集。
	 * 
	 * @param dataSource 数据源
	 * @param sql 执行的sql
	 * @param param sql参数
	 * @param filepath 路径
	 * @param filename 文件名称前缀
	 * @param filedate 文件名称后缀 
	 * @param sequence 字段的陈列
	 * @param isCover 是是否覆盖 
	 * @param charset 文件编码
	 * @param isConvert 是否转化文本
	 * @param transColumns 转化文本
	 * @return int 返回记录数
	 * @throws IOException
	 * @throws SQLException
	 */
	public int doSelectToCSV(String dataSource, String sql, List param, String filepath,
			String filename, Object filedate, String[] sequence, boolean isCover,
			String charset, boolean isConvert, List<TransformColumn> transColumns)
			throws IOException, SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;

		// No separator is added after filepath, so "/data/", "sales" and 7 give
		// "/data/sales_7.csv".
		String csvFilePath = filepath + filename + "_" + filedate + ".csv";
		// 用逗号做为字段分隔符
		CsvWriter csvw = new CsvWriter(csvFilePath, ',', Charset
				.forName(charset));

		int rowCount = 0;
		log.info("执行sql:" + sql);

		try {
			conn = ConfigUtil.getConnection(dataSource);
			pstmt = conn.prepareStatement(sql);
			if (null != param && param.size() > 0) {
				for (int i = 0; i < param.size(); i++) {
					pstmt.setObject(i + 1, param.get(i));
				}
			}
			rs = pstmt.executeQuery();
			rsmd = rs.getMetaData();
			int fieldLength = rsmd.getColumnCount();

			List<String> fieldList = new ArrayList<String>();
			for (int i = 0; i < fieldLength; i++) {
				fieldList.add(rsmd.getColumnName(i + 1));
			}
			// One array is reused for every row; it is written out before the next row overwrites
			// it.
			String[] fieldValue = new String[fieldLength];
			Object obj = null;
			List<String> values = new ArrayList<String>();
			while (rs.next()) {
				rowCount++;
				for (int i = 0; i < fieldLength; i++) {
					obj = rs.getObject(fieldList.get(i));
					fieldValue[i] = (obj == null ? "" : obj.toString());
					// Transform entries use 0-based column positions in seqNum. The class named by
					// getClassName is created by reflection, and a plain TransformColumn is used
					// if that fails. Every entry is checked for every column of every row.
					if (isConvert) {
						for (TransformColumn bean : transColumns) {	
							TransformColumn tc=null;						
							//转化文本字段						
							if (Integer.parseInt(bean.getSeqNum()) == i) {
								try {
									tc = (TransformColumn) Class.forName(bean.getClassName())
											.newInstance();
								} catch (Exception e) {
									tc = new TransformColumn();
								}
								int seqNum = Integer.parseInt(bean.getSeqNum());
								// seqNum equals i here, so the transform reads the text just
								// stored for this column.
								fieldValue[i] = tc.transform(fieldValue[seqNum]);
							}
						}
					}

				}

				csvw.writeRecord(fieldValue);
				// Flushes every 5000 rows, so output reaches the file during long exports.
				if(rowCount%5000==0){
					csvw.flush();
					log.info("查询到记录数为==>" + rowCount);
				}
				
			}

			log.info("查询到总的记录数为: " + rowCount);
			csvw.endRecord();
		} catch (IOException e) {
			log.error("doSelectToCSV方法写入文件有错:" + e.getMessage());
			throw e;
		} catch (SQLException e) {
			log.error("doSelectToCSV方法查询数据库有错:" + e.getMessage());
			throw e;
		} finally {
			// A SQLException while closing is logged, not rethrown, and the CSV writer is closed
			// after it either way.
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				log.error("关闭数据库连接有错:" + e.getMessage());
			}
			if (csvw != null)
				csvw.close();
		}
		return rowCount;
	}
}
