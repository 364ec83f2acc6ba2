/*
 * Checks how IPSeeker splits a location, using fixed addresses. A city-level address yields
 * province and city, while the second address yields a province with city "未知". A foreign address
 * yields only its country, and text that is not an IP yields "未知".
 */
package com.cyvirio.stat.util.ip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IPSeekerTest {

	private String provinceAndCity(IpValue iv) {
		return iv.getProvince() + "," + iv.getCity();
	}

	@Test
	public void splitsLocationIntoProvinceAndCity() {
		IPSeeker seeker = IPSeeker.getInstance();

		assertEquals("广东省,广州市", provinceAndCity(seeker.getIpValue("202.96.128.86")));
		assertEquals("北京市,未知", provinceAndCity(seeker.getIpValue("61.135.169.121")));
		IpValue foreign = seeker.getIpValue("8.8.8.8");
		// For a foreign address province and city stay "未知", while the country still holds "美国".
		assertEquals("未知,未知", provinceAndCity(foreign));
		assertEquals("美国", foreign.getCountry());
		assertEquals("未知", seeker.getCountry("safdasfsaf"));
	}
}
