/*
 * Plain holder for one package's data. Its fields are filled at different stages by the request
 * builder, the reply parser and uploadEntry, and no method here checks or derives anything.
 */
package com.jallaren.antivirus.cloud.transfer;

import java.util.List;

/**
 * One app package: what a scan sends to the cloud (CloudRequestBuilder writes it as an Apk
 * element), the verdict the cloud reply fills in (CloudResponse), or one entry of the suspect
 * upload list (PkgReportUploader).
 */
public class ApkInfo {

	/**
	 * Matched exactly against the id attribute of the reply's Apk and Upload elements to find this
	 * app.
	 */
	private String id;
	private String name;
	private String pkgName;
	private String installPath;
	private String installTime;
	private String versionName;
	private String versionCode;
	private String localScanVirusName;
	/**
	 * In upload entries this is the file length in bytes as decimal text, and "0" for a missing
	 * file.
	 */
	private String fileSize;
	/**
	 * Set as "current/total", for example "2/3", and written as the fourth field of an
	 * upload_info.txt line.
	 */
	private String page;
	/**
	 * In upload entries this is the lowercase hex SHA-1 of the apk file, 40 characters long.
	 */
	private String sha1;
	private byte[] cert;
	private byte[] manifest;
	private boolean amDownload;
	/** Names of the app's services, sent joined by commas; null sends none. */
	public List<String> backgroundServices;

	// verdict of the cloud
	private String virusName;
	private String virusLabel;
	/**
	 * Set to installPath by the reply parser, but only when virusName is non-empty.
	 */
	private String virusPath;
	/**
	 * Holds the raw attribute text of the reply, so it may be null.
	 */
	private String security;
	/**
	 * Set by the reply parser to the app's name for every matched verdict.
	 */
	private String destFileName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

	public String getInstallTime() {
		return installTime;
	}

	public void setInstallTime(String installTime) {
		this.installTime = installTime;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getLocalScanVirusName() {
		return localScanVirusName;
	}

	public void setLocalScanVirusName(String localScanVirusName) {
		this.localScanVirusName = localScanVirusName;
	}

	/**
	 * Backed by the fileSize field, which saveUploadList writes as the third field of a line.
	 */
	public String getSize() {
		return fileSize;
	}

	public void setSize(String size) {
		this.fileSize = size;
	}

	/** "current/total" page of the upload. */
	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getSha1() {
		return sha1;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	public byte[] getCert() {
		return cert;
	}

	public void setCert(byte[] cert) {
		this.cert = cert;
	}

	public void setManifest(byte[] manifest) {
		this.manifest = manifest;
	}

	public boolean isAmDownload() {
		return amDownload;
	}

	public String getVirusName() {
		return virusName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}

	public String getVirusLabel() {
		return virusLabel;
	}

	public void setVirusLabel(String virusLabel) {
		this.virusLabel = virusLabel;
	}

	public String getVirusPath() {
		return virusPath;
	}

	public void setVirusPath(String virusPath) {
		this.virusPath = virusPath;
	}

	/** The security class of the cloud verdict; "10" is a threat. */
	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public String getDestFileName() {
		return destFileName;
	}

	public void setDestFileName(String destFileName) {
		this.destFileName = destFileName;
	}
}
