/*
 * Carries one app's cloud request values as public strings, readable directly or through getters
 * that return them unchanged. Nothing is parsed, so numbers such as score, offset or length stay
 * as the text given, and unset fields are null.
 */
package com.jallaren.antivirus.cloud.model.review;

/**
 * One app's rate, review, library or apk request to the cloud (see CloudRequestBuilder); every
 * value is written as an XML attribute as it is.
 */
public class ReviewRecord {

	public String id;
	public String serverId;
	public String pkgName;
	public String name;
	public String versionCode;
	public String versionName;
	public String score;
	public String rateValue;
	public String content;
	public String offset;
	public String length;
	/**
	 * These three version strings are kept exactly as set, like every other field.
	 */
	public String pSoftwarelibVersion;
	public String fSoftwarelibVersion;
	public String furlsVersion;
	public String certFileName;
	public String signFileName;
	public String fileName;
	public String fileRef;
	/**
	 * The getters add no checks or defaults, so a field set directly reads back the same through
	 * its getter.
	 */
	public String contentData;

	public String getId() {
		return id;
	}

	public String getServerId() {
		return serverId;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getName() {
		return name;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getScore() {
		return score;
	}

	public String getRateValue() {
		return rateValue;
	}

	public String getContent() {
		return content;
	}

	public String getOffset() {
		return offset;
	}

	public String getLength() {
		return length;
	}

	public String getPSoftwarelibVersion() {
		return pSoftwarelibVersion;
	}

	public String getFSoftwarelibVersion() {
		return fSoftwarelibVersion;
	}

	public String getFurlsVersion() {
		return furlsVersion;
	}

	public String getCertFileName() {
		return certFileName;
	}

	public String getSignFileName() {
		return signFileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileRef() {
		return fileRef;
	}

	public String getContentData() {
		return contentData;
	}
}
