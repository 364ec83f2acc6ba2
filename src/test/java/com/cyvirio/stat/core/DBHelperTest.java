/*
 * Runs DBHelper against the "stat" pool that ConfigUtil.init registers once per class. The tests
 * cover copying a query into another table with computed columns appended, writing a query to CSV
 * with its IP column turned into province and city, and how each batched insert path commits and
 * fails on a duplicate primary key. Each test creates its own tables and reads the result back as
 * one LISTAGG string.
 */
package com.cyvirio.stat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cyvirio.stat.util.ConfigUtil;
import com.cyvirio.stat.util.TransformColumn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
		// Each value this TransferColumn returns fills the column after the selected ones. It
		// reads ID from the current source row, so id 1 gets "row1".
		TransferColumn label = new TransferColumn() {
			public Object execute(ResultSet rs) {
				try {
					return "row" + rs.getInt("ID");
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
			}
		};

		// The parameter 0 in "id > ?" selects all three rows. The returned count covers every
		// inserted row, three here, even though the batch size is 2.
		int rows = helper.doSelectToInsert("stat", "SELECT id, name FROM x_src WHERE id > ?", "stat",
				"INSERT INTO x_dst VALUES (?, ?, ?)", Arrays.asList(0), 2, Arrays.asList(label));

		assertEquals(3, rows);
		// The null name of row 2 is copied as null, and COALESCE prints it as empty, giving
		// "2||row2".
		assertEquals("1|a|row1 2||row2 3|c|row3", helper.doSelectSingleResult("stat",
				"SELECT LISTAGG(CONCAT_WS('|', id, COALESCE(name, ''), label), ' ') WITHIN GROUP (ORDER BY id) FROM x_dst", null));
	}

	@Test
	public void selectToCsvWritesProvinceAndCityForTheIpColumn() throws Exception {
		helper.doNoSelect("stat", "CREATE TABLE x_ip (id INT, ip VARCHAR(20))", null, false);
		helper.doNoSelect("stat", "INSERT INTO x_ip VALUES (1, '202.96.128.86'), (2, 'safdasfsaf')", null, false);
		TransformColumn ipColumn = new TransformColumn();
		// seqNum "1" addresses the second selected column, ip, so counting starts at zero; id is
		// written unchanged.
		ipColumn.setClassName("com.cyvirio.stat.util.impl.IpToCity");
		ipColumn.setSeqNum("1");
		String path = folder.getRoot().getPath() + File.separator;

		// The file is named from the prefix and the date as "ip_20261201.csv", which is the path
		// read back below.
		int rows = helper.doSelectToCSV("stat", "SELECT id, ip FROM x_ip ORDER BY id", null, path, "ip", "20261201",
				null, true, "UTF-8", true, Collections.singletonList(ipColumn));

		assertEquals(2, rows);
		// Province and city are joined by a comma into one quoted field. The text that is not an
		// IP gives "未知" for both.
		assertEquals(Arrays.asList("1,\"广东省,广州市\"", "2,\"未知,未知\""),
				Files.readAllLines(new File(path + "ip_20261201.csv").toPath(), StandardCharsets.UTF_8).subList(0, 2));
	}

	@Test
	public void failedInsertsRollBackTheOpenBatchAndThrowTheInsertError() throws Exception {
		helper.doNoSelect("stat", "CREATE TABLE x_key (id INT PRIMARY KEY)", null, false);
		// Each list holds one duplicate key so that every call fails partway through.
		final List<List> batch = Arrays.<List>asList(Arrays.asList(3), Arrays.asList(4), Arrays.asList(3));
		final List<List> single = Arrays.<List>asList(Arrays.asList(5), Arrays.asList(5), Arrays.asList(6));

		// a full batch is committed before the failing one in each batch mode
		assertEquals("23505", assertThrows(SQLException.class, () -> helper.doInsertRowSet("stat", "INSERT INTO x_key VALUES (?)",
				helper.doSelect("stat", "SELECT C1 AS id FROM (VALUES (1), (2), (1))", null), 2, true)).getSQLState());
		assertEquals("23505", assertThrows(SQLException.class,
				() -> helper.doInsertList("stat", "INSERT INTO x_key VALUES (?)", batch, 2, true)).getSQLState());
		// With batch size 1 the first 5 commits alone, and the second 5 fails before 6 is tried,
		// so 6 here comes only from the next call.
		assertEquals("23505", assertThrows(SQLException.class,
				() -> helper.doInsertList("stat", "INSERT INTO x_key VALUES (?)", single, 1, true)).getSQLState());
		assertEquals("23505", assertThrows(SQLException.class, () -> helper.doSelectToInsert("stat", "SELECT C1 FROM (VALUES (6), (7), (6))",
				"stat", "INSERT INTO x_key VALUES (?)", null, 2, Collections.<TransferColumn>emptyList())).getSQLState());

		// Rows 1,2 then 3,4 then 5 then 6,7 are the batches that committed before each failure,
		// which gives 1 to 7 with no gaps.
		assertEquals("1 2 3 4 5 6 7", helper.doSelectSingleResult("stat",
				"SELECT LISTAGG(id, ' ') WITHIN GROUP (ORDER BY id) FROM x_key", null));
	}
}
