/*
 * Base column transform whose default just casts its argument to String. Subclasses such as
 * IpToCity override transform, and className and seqNum are plain settable properties.
 */
package com.cyvirio.stat.util;

import java.util.ArrayList;
import java.util.List;

public class TransformColumn {

	private List<String> params=new ArrayList<String>();
	public String className;
	public String seqNum;
	
	public String transform(Object param){
		// A non-String argument throws ClassCastException, and null returns null.
		return (String)param;
	}
	
	public String getSeqNum() {
		return seqNum;
	}
	public void setSeqNum(String seqNum) {
		this.seqNum = seqNum;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	
}
