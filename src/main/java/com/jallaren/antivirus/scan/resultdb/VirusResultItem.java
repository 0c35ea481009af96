/*
 * Holds the fields of one stored scan result as a plain bean. Every field has a getter and a
 * setter except id, which has only a getter, so code outside the class can read the key but never
 * set it. Nothing is checked or defaulted beyond Java's zero values: strings start as null, the
 * ints and filesize at 0, and the booleans false.
 */
package com.jallaren.antivirus.scan.resultdb;

/**
 * A stored scan result, one row of the VirusResultItem table written and read by VirusResultStore
 * through DbUtils. id is the row key the database assigns on save. classify holds the engine name
 * (EnumVirusEngine as text).
 */
public class VirusResultItem {

	/**
	 * A new object reports 0 here until the class itself assigns a value, since no setter exists.
	 */
	private int id;
	private String packageName;
	private String fullPath;
	private String virusName;
	private String category;
	private String description;
	/**
	 * Kept apart from description: each has its own getter and setter, and neither is derived from
	 * the other.
	 */
	private String desc;
	private String cloudsecurityDesc;
	/**
	 * Only stored here; nothing in this class acts on the flag.
	 */
	private boolean deleted;
	/**
	 * Neither type nor resultType is range-checked here; any int is stored as given.
	 */
	private int type;
	private int resultType;
	private boolean nativeEngineVirus;
	private String classify;
	private String programName;
	/**
	 * A long, so sizes above Integer.MAX_VALUE (about 2.1 billion bytes) fit without overflow.
	 */
	private long filesize;

	public int getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getVirusName() {
		return virusName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCloudsecurityDesc() {
		return cloudsecurityDesc;
	}

	public void setCloudsecurityDesc(String cloudsecurityDesc) {
		this.cloudsecurityDesc = cloudsecurityDesc;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public boolean isNativeEngineVirus() {
		return nativeEngineVirus;
	}

	public void setNativeEngineVirus(boolean nativeEngineVirus) {
		this.nativeEngineVirus = nativeEngineVirus;
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
}
