package com.cyvirio.stat.core;

/**
 * 命令行参数对象，Executor中持有
 */
public class ConsoleArgs {

}
