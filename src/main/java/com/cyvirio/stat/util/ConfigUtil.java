/*
 * Loads a Proxool connection pool from the classpath file proxool.xml and hands out JDBC
 * connections, either from that pool or from one static connection. It also parses a rule-driven
 * XML file into an Executor using Commons Digester, and closes JDBC resources. init must succeed
 * before getConnection is used in pool mode, because the "proxool." URL names aliases registered
 * by that configuration.
 */
package com.cyvirio.stat.util;

import com.cyvirio.stat.core.Executor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;

public class ConfigUtil {

	private static final Logger log = Logger.getLogger(ConfigUtil.class);
	/**
	 * getConnection returns this connection when flagProxool is false.
	 */
	private static Connection conn;
	/**
	 * Starts in pool mode; setFlagProxool switches getConnection between the pool and the conn
	 * field.
	 */
	private static boolean flagProxool = true;

	public static boolean init(){

		// If proxool.xml is not on the classpath this returns null, and the InputStreamReader
		// constructor then throws an uncaught NullPointerException.
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("proxool.xml");
		Reader reader = new InputStreamReader(is);
		try {
			// The false argument turns off XML validation.
			JAXPConfigurator.configure(reader, false);
			return true;
		} catch (ProxoolException e) {

			// Only ProxoolException is caught; init then returns false.
			log.error("proxool初始化失败:"+e.getMessage());
		}
		return false;
	}

	// 获取数据库连接
	public static Connection getConnection(String dataSource) throws SQLException {

		if(isFlagProxool()){

			// The dataSource argument must be an alias defined in proxool.xml.
			return DriverManager.getConnection("proxool." + dataSource);
		}else{

			// Every caller gets the same Connection here, so closing it through closeConn closes
			// it for all callers.
			return conn;
		}
	}

	//从celery_sql_rules.xml文件中获取解析得到的StatBean数据对象
	public static Executor getStatBean(String urlPath)  {
		// This file holds the Digester rules, and urlPath names the data file parsed with them.
		URL  url = Thread.currentThread().getContextClassLoader().getResource("celery_sql_rules.xml");
		Executor statBean=null;
		try {
			Digester digester = DigesterLoader.createDigester(url);
			digester.setValidating(false);
			// Any failure is logged and null is returned, so callers must check for null.
			statBean= (Executor)digester.parse(Thread.currentThread().getContextClassLoader().getResource(urlPath));
		} catch (Exception e) {
			log.error("解析celery_sql_rule.xml失败:"+e.getMessage());
		}

		return statBean;
	}



	public static boolean isFlagProxool() {
		return flagProxool;
	}

	public static void setFlagProxool(boolean flagProxool) {
		ConfigUtil.flagProxool = flagProxool;
	}

	// 释放资源
	public static void closeConn(ResultSet rs, PreparedStatement pstmt,
			Connection conn) {

		// Closes in reverse order of creation and skips null arguments; each close has its own
		// try, so a failure still lets the rest close.
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}

		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}

		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}

}
