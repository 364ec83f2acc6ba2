/*
 * Loads a four-line CSV into a table keyed on id through CsvToDBBean, using batch size 2. It
 * checks that a trailing empty field still fills its parameter and that a duplicate key throws
 * after the earlier batch is kept.
 */
package com.cyvirio.stat.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cyvirio.stat.core.Context;
import com.cyvirio.stat.core.DBHelper;
import com.cyvirio.stat.util.ConfigUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvToDBBeanTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsTrailingEmptyFieldsAndFailsOnARowThatIsNotInserted() throws Exception {
		ConfigUtil.init();
		DBHelper helper = new DBHelper();
		helper.doNoSelect("stat", "CREATE TABLE c_key (id INT PRIMARY KEY, name VARCHAR(5))", null, false);
		// Line "2," ends in an empty field, which must still count as the second value of the
		// two-parameter insert.
		Files.write(new File(folder.getRoot(), "c.csv").toPath(), "1,a\n2,\n2,b\n3,c\n".getBytes(StandardCharsets.UTF_8));
		CsvToDBBean bean = new CsvToDBBean();
		bean.setDataSource("stat");
		bean.setFilepath(folder.getRoot().getPath() + File.separator);
		bean.setFilename("c.csv");
		bean.setCharset("UTF-8");
		bean.setBatchSize("2");
		bean.setSql("INSERT INTO c_key (id, name) VALUES (?, ?)");

		// Batch 1,a and 2, commits. The next batch fails on the second id 2, so 3,c is never
		// stored and only "1:a 2:" remains.
		assertThrows(SQLException.class, () -> bean.execute(new Context()));
		assertEquals("1:a 2:", helper.doSelectSingleResult("stat",
				"SELECT LISTAGG(CONCAT(id, ':', name), ' ') WITHIN GROUP (ORDER BY id) FROM c_key", null));
	}
}
