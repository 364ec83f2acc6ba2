/*
 * Runs a list of Action commands in order, handing each the same Context so values set by one
 * command are visible to later ones. When isBreakException is "false" in any case, a failing
 * command is logged with its 1-based position and the run moves on. Any other value, null
 * included, lets the first exception end the run and reach the caller.
 */
package com.cyvirio.stat.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 命令行执行类
 */
public class Executor {

	private static final Logger log = Logger.getLogger(Executor.class);

	/**
	 * Replacing this through setContext changes what every later command reads and writes.
	 */
	private Context context = new Context();

	private String desc;

	private String isBreakException;

	/**
	 * addCommand appends here, so commands run in the order they were added.
	 */
	private List<Action> cmdList = new ArrayList<Action>();

	private ConsoleArgs args;

	public Executor() {
		super();
	}

	/**
	 * 对外提供命令行执行入口
	 * 
	 * @throws Exception
	 */
	public void ExecuteCommand() throws Exception {
		if ("false".equalsIgnoreCase(isBreakException)) {
			log.info("异常节点将跳过，继续执行命令.");
		} else {
			log.info("异常节点不跳过，继续执行命令.");
		}
		log.info("开始执行文件命令:" + desc);

		int count = 0;
		for (Action cmd : cmdList) {
			count++;
			if ("false".equalsIgnoreCase(isBreakException)) {
				try {
					cmd.execute(context);
				} catch (Exception e) {
					log.error("第" + count + "个节点执行异常：" + e.getMessage());
				}
			} else {
				cmd.execute(context);
			}

		}
		log.info("命令:" + desc + "执行结束。");
	}

	/**
	 * getter and setter
	 */

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIsBreakException() {
		return isBreakException;
	}

	public void setIsBreakException(String isBreakException) {
		this.isBreakException = isBreakException;
	}

	public List<Action> getCmdList() {
		return cmdList;
	}

	public void setCmdList(List<Action> cmdList) {
		this.cmdList = cmdList;
	}

	public ConsoleArgs getArgs() {
		return args;
	}

	public void setArgs(ConsoleArgs args) {
		this.args = args;
	}

	public void addCommand(Action cmd) {
		cmdList.add(cmd);
	}
}
