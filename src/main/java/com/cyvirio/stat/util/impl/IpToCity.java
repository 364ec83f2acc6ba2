/*
 * Turns an IP address column value into "province,city" text using the shared IPSeeker instance.
 */
package com.cyvirio.stat.util.impl;

import com.cyvirio.stat.util.TransformColumn;
import com.cyvirio.stat.util.ip.IPSeeker;
import com.cyvirio.stat.util.ip.IpValue;

public class IpToCity extends TransformColumn {

	@Override
	public String transform(Object param) {
		IPSeeker ip = IPSeeker.getInstance();
		// String.valueOf turns null into "null", and the result is trimmed before lookup.
		IpValue iv= ip.getIpValue(String.valueOf(param).trim());
		return iv.getProvince()+","+iv.getCity();
	}
}
