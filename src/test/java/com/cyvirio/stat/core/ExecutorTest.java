/*
 * Loads stat files by name through ConfigUtil.getStatBean, runs them on a Context filled
 * beforehand and checks the tables and attributes they leave behind. run hands over the context
 * before ExecuteCommand, so the actions see the attributes given here. It returns the same object,
 * so values the actions stored can be read afterwards.
 */
package com.cyvirio.stat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvirio.stat.util.ConfigUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stat files of src/test/resources read through celery_sql_rules.xml and run on the H2 pool.
 */
public class ExecutorTest {

	private static final String COPY = "SELECT LISTAGG(CONCAT(id, ':', name), ' ') WITHIN GROUP (ORDER BY id, name) FROM t_copy";

	@BeforeClass
	public static void registerPools() {
		ConfigUtil.init();
	}

	private Context run(String file, Context context) throws Exception {
		Executor executor = ConfigUtil.getStatBean(file);
		executor.setContext(context);
		executor.ExecuteCommand();
		return context;
	}

	/**
	 * In actions.xml min "1" gives the id > 1 filter, and tag "count" is the name stored beside
	 * the row count.
	 */
	private Context context() {
		Context context = new Context();
		context.setAttribute("suffix", "d1");
		context.setAttribute("min", "1");
		context.setAttribute("tag", "count");
		return context;
	}

	@Test
	public void runsEveryAction() throws Exception {
		Context context = run("actions.xml", context());

		// the CSV's rows with id > 1, then the count of the CSV's rows with the tag
		assertEquals("2:二 3:count 3:三", new DBHelper().doSelectSingleResult("stat", COPY, null));
		assertEquals(3L, context.getAttribute("n"));
		// isrepeat deleted one row at a time until none was left
		assertEquals(0L, new DBHelper().doSelectSingleResult("stat", "SELECT COUNT(*) FROM t_src", null));
	}

	@Test
	public void keepsGivenOutputAndInsertsAList() throws Exception {
		Context context = context();
		// Because "rows" is already present, the copy ends up with only the given 7:seven beside
		// the tag row. None of the CSV rows 2:二 and 3:三 appear.
		context.setAttribute("rows", new DBHelper().doSelect("stat", "SELECT 7 AS id, 'seven' AS name", null).getRows());
		run("actions.xml", context);

		assertEquals("3:count 7:seven", new DBHelper().doSelectSingleResult("stat", COPY, null));
	}

	@Test
	public void failingActionIsSkippedOnlyWhenBreakExceptionIsFalse() throws Exception {
		// As configured, errors.xml skips its failing action, and the action after it still sets
		// "after" to 1.
		assertEquals(1, run("errors.xml", new Context()).getAttribute("after"));

		Executor executor = ConfigUtil.getStatBean("errors.xml");
		// With isBreakException null the failure is not skipped. ExecuteCommand throws the error
		// naming "missing", and the later action never runs.
		executor.setIsBreakException(null);
		try {
			executor.ExecuteCommand();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("missing"));
		}
		assertFalse(executor.getContext().isExist("after"));
	}
}
