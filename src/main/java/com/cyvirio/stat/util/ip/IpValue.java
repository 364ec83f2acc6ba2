package com.cyvirio.stat.util.ip;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpValue {
	private String country;
	private String province;
	private String city;
	private String area;

	/**
	 * Province-level names joined by commas; SplitCountry matches them at the start of a location.
	 */
	String provinceStr = "北京市,天津市,上海市,重庆市,河北省,山西省,辽宁省,吉林省,黑龙江省,"
			+ "江苏省,浙江省,安徽省,福建省,江西省,山东省,河南省,湖北省,湖南省,广东省,海南省,四川省,贵州省,"
			+ "云南省,陕西省,甘肃省,青海省,台湾省,广西,内蒙古,西藏,宁夏,新疆,香港,澳门";

	/**
	 * Every field defaults to "未知", so a lookup that fills nothing still yields text.
	 */
	public IpValue() {
		country = "未知";
		province = "未知";
		city = "未知";
		area = "未知";
	}

	/**
	 * Splits a location such as "广东省广州市" into province and city; a text that does not start
	 * with a name of provinceStr is kept as the country.
	 */
	public void SplitCountry(String ip) {
		Matcher matcher = Pattern.compile("^(" + provinceStr.replace(',', '|') + ")(.*市)*").matcher(ip);
		if (matcher.find()) {
			country = "中国";
			province = matcher.group(1);
			if (matcher.group(2) != null) {
				city = matcher.group(2);
			}
		} else {
			country = ip;
		}
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	@Override
	public String toString() {
		// Fields are joined with "#" in the order country, province, city, area.
		return this.country + "#" + this.province + "#" + this.city + "#"
				+ this.area;
	}

}
