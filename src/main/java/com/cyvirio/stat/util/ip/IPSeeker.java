/*
 * Looks up where an IP address is located through one QQWry object, which is built inside a lazily
 * created singleton. Every public query goes through find. find turns the IllegalArgumentException
 * thrown for text that is not an IP into null, so such input gives "未知" or an untouched IpValue.
 */
package com.cyvirio.stat.util.ip;

import java.io.IOException;

import com.github.jarod.qqwry.IPZone;
import com.github.jarod.qqwry.QQWry;

/**
 * IP所在地查询。查询交给qqwry-java包完成，其jar中自带纯真IP数据文件qqwry.dat。
 * 不是IP的文本查不到，得到"未知"。
 */
public class IPSeeker {

	private static IPSeeker instance;

	private QQWry qqwry;

	/**
	 * A load failure is rethrown unchecked. Because instance is assigned only after the
	 * constructor returns, a failed getInstance leaves it null and the next call tries to load
	 * again.
	 */
	private IPSeeker() {
		try {
			qqwry = new QQWry();
		} catch (IOException e) {
			throw new IllegalStateException("IP数据文件加载失败", e);
		}
	}

	/**
	 * synchronized so that two threads making the first call cannot each build a QQWry.
	 */
	public static synchronized IPSeeker getInstance() {
		if (instance == null) {
			instance = new IPSeeker();
		}
		return instance;
	}

	/**
	 * 查询IP，不是IP的文本返回null
	 */
	private IPZone find(String ip) {
		try {
			return qqwry.findIP(ip);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * 所在地，如"广东省广州市"、"美国"
	 */
	public String getCountry(String ip) {
		IPZone zone = find(ip);
		return zone == null ? "未知" : zone.getMainInfo();
	}

	/**
	 * 所在地加上地区说明，如"广东省广州市电信DNS服务器"
	 */
	public String getAddress(String ip) {
		IPZone zone = find(ip);
		return zone == null ? "未知" : zone.getMainInfo() + zone.getSubInfo();
	}

	/**
	 * 所在地拆分成国家、省、市，地区说明放在area中
	 */
	public IpValue getIpValue(String ip) {
		IpValue iv = new IpValue();
		IPZone zone = find(ip);
		// With no zone the IpValue is returned just as its constructor left it.
		if (zone != null) {
			iv.SplitCountry(zone.getMainInfo());
			iv.setArea(zone.getSubInfo());
		}
		return iv;
	}
}
