package com.cyvirio.stat.core;

import static org.junit.Assert.assertEquals;

import com.cyvirio.stat.util.ConfigUtil;
import com.cyvirio.stat.util.TransformColumn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final DBHelper helper = new DBHelper();

	@BeforeClass
	public static void registerPools() {
		ConfigUtil.init();
	}

	@Test
	public void selectToInsertAppendsTransferColumns() throws Exception {
		helper.doNoSelect("stat", "CREATE TABLE x_src (id INT, name VARCHAR(20))", null, false);
		helper.doNoSelect("stat", "CREATE TABLE x_dst (id INT, name VARCHAR(20), label VARCHAR(20))", null, false);
		helper.doNoSelect("stat", "INSERT INTO x_src VALUES (1, 'a'), (2, NULL), (3, 'c')", null, false);
		TransferColumn label = new TransferColumn() {
			public Object execute(ResultSet rs) {
				try {
					return "row" + rs.getInt("ID");
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
			}
		};

		int rows = helper.doSelectToInsert("stat", "SELECT id, name FROM x_src WHERE id > ?", "stat",
				"INSERT INTO x_dst VALUES (?, ?, ?)", Arrays.asList(0), 2, Arrays.asList(label));

		assertEquals(3, rows);
		assertEquals("1|a|row1 2||row2 3|c|row3", helper.doSelectSingleResult("stat",
				"SELECT LISTAGG(CONCAT_WS('|', id, COALESCE(name, ''), label), ' ') WITHIN GROUP (ORDER BY id) FROM x_dst", null));
	}

	@Test
	public void selectToCsvWritesProvinceAndCityForTheIpColumn() throws Exception {
		helper.doNoSelect("stat", "CREATE TABLE x_ip (id INT, ip VARCHAR(20))", null, false);
		helper.doNoSelect("stat", "INSERT INTO x_ip VALUES (1, '202.96.128.86'), (2, 'safdasfsaf')", null, false);
		TransformColumn ipColumn = new TransformColumn();
		ipColumn.setClassName("com.cyvirio.stat.util.impl.IpToCity");
		ipColumn.setSeqNum("1");
		String path = folder.getRoot().getPath() + File.separator;

		int rows = helper.doSelectToCSV("stat", "SELECT id, ip FROM x_ip ORDER BY id", null, path, "ip", "20261201",
				null, true, "UTF-8", true, Collections.singletonList(ipColumn));

		assertEquals(2, rows);
		assertEquals(Arrays.asList("1,\"广东省,广州市\"", "2,\"未知,未知\""),
				Files.readAllLines(new File(path + "ip_20261201.csv").toPath(), StandardCharsets.UTF_8).subList(0, 2));
	}
}
