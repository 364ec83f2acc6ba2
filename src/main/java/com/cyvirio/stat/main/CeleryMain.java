/*
 * Command-line entry point. It turns "-key value" argument pairs into context attributes,
 * initialises data sources through ConfigUtil, then loads the Executor named by the file argument
 * and runs it with that context. Every failure is logged and main simply returns; nothing is
 * rethrown.
 */
package com.cyvirio.stat.main;

import com.cyvirio.stat.core.Context;
import com.cyvirio.stat.core.Executor;
import com.cyvirio.stat.util.ConfigUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CeleryMain
{
	private final static Logger log = Logger.getLogger(CeleryMain.class);

	public static void main(String[] args)
	{

		// An odd count means some key has no value. Checking this first also keeps args[i + 1] in
		// range below.
		if (args.length % 2 != 0)
		{
			log.error("传入参数有误，只能传入偶数个参数，奇数位置参数为key，以-开头（如-file xxx.xml），偶数位置为value");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < args.length; i++)
		{
			if (i % 2 == 0)
			{
				if (!args[i].startsWith("-"))
				{
					log.error("第" + (i + 1) + "个参数必须以横线【-】开始");
					return;
				}
				// The dash is stripped, e.g. "-file job.xml -day x1" gives file=job.xml and
				// day=x1. A repeated key keeps its last value.
				map.put(args[i].substring(1), args[i + 1]);
			}
		}
		Context context = getContext(map);

		try
		{
			if (!ConfigUtil.init())
			{
				log.error("初始化数据源失败!");
				return;
			}
		}
		catch (Exception e1)
		{
			log.error("执行统计失败:" + e1.getMessage());
			return;
		}
		if (map.containsKey("file"))
		{

			String filename = map.get("file");
			log.info("执行传入参数文件:" + filename);
			try
			{
				CeleryMain.doStat(context, filename);
				log.info("执行传入参数文件结束:" + filename);
				return;
			}
			catch (Exception e)
			{
				log.error("执行统计失败:" + e.getMessage());
				return;
			}
		}
		else
		{
			log.error("请传入执行文件。");
			return;
		}
	}

	private static void doStat(Context context, String statfile) throws Exception
	{
		Executor executor = ConfigUtil.getStatBean(statfile);
		// The context is attached before ExecuteCommand runs. It holds every argument pair,
		// including file itself.
		executor.setContext(context);
		executor.ExecuteCommand();

	}

	private static Context getContext(Map<String, String> map)
	{
		Context context = new Context();
		Set<Map.Entry<String, String>> set = map.entrySet();
		Iterator<Map.Entry<String, String>> iter = set.iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, String> entry = iter.next();
			context.setAttribute(entry.getKey(), entry.getValue());
		}
		return context;
	}
}
