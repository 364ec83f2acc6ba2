/*
 * Manual check that prints IPSeeker lookups for an address and for a non-address string. It then
 * runs the province regex on a foreign name and prints an IpValue looked up from a non-IP string.
 */
package com.cyvirio.stat.util.ip;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class test {


	public static void main(String[] args) {
		IPSeeker ip = IPSeeker.getInstance();
		System.out.println(ip.getCountry("203.0.113.28")+"---"+ip.getAddress("safdasfsaf"));
		String provinceStr = "北京市,天津市,上海市,重庆市,河北省,山西省,辽宁省,吉林省,黑龙江省,"
				+ "江苏省,浙江省,安徽省,福建省,江西省,山东省,河南省,湖北省,湖南省,广东省,海南省,四川省,贵州省,"
				+ "云南省,陕西省,甘肃省,青海省,台湾省,广西,内蒙古,西藏,宁夏,新疆,香港,澳门";
		// Prints false, because the whole text is not a substring of the comma-joined list.
		System.out.println(provinceStr.contains("新疆乌鲁木齐市"));
		Map<String, String> provinceMap = new HashMap<String, String>();
		String reg = "(河北省|山西省|辽宁省|吉林省|黑龙江省|江苏省|浙江省|安徽省|福建省|江西省|山东省|河南省|湖北省|湖南省|广东省|海南省|四川省|贵州省|"
				+ "云南省|陕西省|甘肃省|青海省|台湾省|广西|内蒙古|西藏|宁夏|新疆|香港|澳门)(.*市)*";
		Pattern pattern = Pattern.compile(reg);
		// "美国" is not one of the alternatives in group 1, so find fails and the else branch writes
		// to stderr.
		Matcher matcher = pattern.matcher("美国");
		if (matcher.find()) {
			System.out.println(matcher.groupCount());
			for (int i = 1; i <= matcher.groupCount(); i++) {
				System.out.println(matcher.group(i));
			}
		} else {
			System.err.println("dfdfd");
		}
		System.out.println();
		IpValue iv = ip.getIpValue("sdsds");
		System.out.println(iv);

	}

}
