/*
 * Calls CeleryMain.main with -file and -day the way the start command does. It then checks the
 * example's tables for that day, and that malformed argument lists only log an error.
 */
package com.cyvirio.stat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvirio.stat.core.DBHelper;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Test;
import org.logicalcobwebs.proxool.ProxoolFacade;

/**
 * Runs the README's example (example/ is on the test class path) the way its start command does.
 */
public class CeleryMainTest {

	@Before
	public void removePools() {
		// CeleryMain registers the pools of proxool.xml, which Proxool refuses a second time.
		ProxoolFacade.removeAllConnectionPools(0);
	}

	@Test
	public void runsTheExample() throws Exception {
		CeleryMain.main(new String[] { "-file", "example.xml", "-day", "2026-12-01" });

		DBHelper helper = new DBHelper();
		// The example leaves three copied rows and a total of 20 for the given day.
		assertEquals(3, helper.doSelect("stat", "SELECT * FROM visit_copy WHERE stat_day = '2026-12-01'", null).getRows().size());
		assertEquals(20, ((Number) helper.doSelectSingleResult("stat", "SELECT total FROM day_total WHERE stat_day = '2026-12-01'", null)).intValue());
	}

	@Test
	public void badArgumentsRunNothing() throws Exception {
		StringWriter log = new StringWriter();
		// main returns normally on bad arguments and only logs the reason, so an appender captures
		// the log to check the messages.
		Logger.getLogger(CeleryMain.class).addAppender(new WriterAppender(new SimpleLayout(), log));

		// Five arguments, an odd count.
		CeleryMain.main(new String[] { "-file", "example.xml", "-day" });
		// The third argument "day" lacks the leading dash.
		CeleryMain.main(new String[] { "-file", "example.xml", "day", "2026-12-02" });
		// No -file is given.
		CeleryMain.main(new String[] { "-day", "2026-12-02" });

		assertTrue(log.toString().contains("只能传入偶数个参数"));
		assertTrue(log.toString().contains("第3个参数必须以横线【-】开始"));
		assertTrue(log.toString().contains("请传入执行文件"));
	}
}
