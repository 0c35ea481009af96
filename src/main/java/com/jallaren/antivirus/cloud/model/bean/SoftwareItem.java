/*
 * Plain holder of one protection-list row with getters and setters. An app row uses pkgName,
 * className and the flags; a URL row uses url.
 */
package com.jallaren.antivirus.cloud.model.bean;

/**
 * One row of a protection list file: an app (pkgName, class and flags) or a URL.
 */
public class SoftwareItem {

	private String url;
	private String pkgName;
	private String className;
	/**
	 * The int flags are 0 until a setter gives them a value.
	 */
	private int isAdd;
	private int isDelete;
	private int isNeedReport;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(int isAdd) {
		this.isAdd = isAdd;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIsNeedReport() {
		return isNeedReport;
	}

	public void setIsNeedReport(int isNeedReport) {
		this.isNeedReport = isNeedReport;
	}
}
