/*
 * Holds an IP range with its country and area, all starting empty.
 */
package com.cyvirio.stat.util.ip;

/**
 *
 * 包含IP范围及详细地址的类。
 */
public class IPEntry {
	public String beginIp;
	public String endIp;
	public String country;
	public String area;

	public IPEntry() {
		beginIp = endIp = country = "";
		area = "";
	}

}
