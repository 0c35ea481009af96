package com.jallaren.antivirus.protection.protectionphone;

import java.io.Serializable;

/**
 * 号码归属类别
 */
public class ClassInfo implements Serializable {
	
	public long id;
	public String className;
	public int phoneCount;
	public String isPerset;
	
	

	/**
	 * Equal only when both id and className match; null or another type is unequal. The
	 * argument's className must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ClassInfo)) {
			return false;
		}
		ClassInfo info = (ClassInfo) o;
		return info.id == this.id && info.className.equals(this.className);
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("className : ").append(className);
		sb.append("isPerset : ").append(isPerset);
		return sb.toString();
	}
}
