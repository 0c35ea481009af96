package com.jallaren.antivirus.protection.protectionphone;

import java.io.Serializable;

/**
 * 号码标签信息
 *
 */
public class TagInfo implements Serializable {
	public long id;
	public String phonenum;
	public String tagName;
	public String tagCount;
	public String isPreset;
	public int useMark; // 0: 服务器标注  1:用户自己标注
	public long classId;
	public String yellowMessage = "";
	public int uploadStatus= 0; // 0: 未上传  1:上传 
	public static final int UN_UPLOAD = 0;
	public static final int UPLOAD = 1;
	public static final int SERVER_MARKED = 0;
	public static final int USER_MARKED = 1;
	/**
	 * isPreset is a String, so compare it with these constants using equals: "0" is preset, "1" is
	 * not.
	 */
	public static final String PRESET = "0";
	public static final String UNPRESET = "1";
	public boolean isClick;
	public long updateTime;
	
	/**
	 * Equality rests on phonenum alone; the tag, count and status fields are ignored. Null or
	 * another type is unequal. The argument's phonenum must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TagInfo)) {
			return false;
		}
		TagInfo info = (TagInfo) o;
		return info.phonenum.equals(this.phonenum);
	}

	@Override
	public int hashCode() {
		return phonenum == null ? 0 : phonenum.hashCode();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" phonenum : ").append(phonenum);
		sb.append(" tagInfo : ").append(tagName);
		sb.append(" tagCount : ").append(tagCount);
		sb.append(" useMark : ").append(useMark);
		sb.append(" isPreset : ").append(isPreset);
		sb.append(" yellowMessage : ").append(yellowMessage);
		sb.append(" uploadStatus : ").append(uploadStatus);
		return sb.toString();
	}
}
