package com.jallaren.antivirus.scan;

import java.io.Serializable;

/**
 * Virus item
 */
public class VirusItem implements Serializable {
	/**
	 * Kept at 1 so serialized items still read back after compatible field changes; changing it
	 * makes older data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Virus package
	 */
	public static final int VIRUS_PACKAGE = 0x00000002;
	/**
	 * Virus file
	 */
	public static final int VIRUS_FILE = 0x00000001;
	/** 应用程序名 */
	public String programName;
	/** 包名 */
	public String packageName;
	/** 文件名 */
	public String fileName;
	/** 病毒名称 */
	public String virusName;
	/** 病毒描述 */
	public String description;
	/** 全路径 */
	public String fullPath;
	/** 程序大小 */
	public long fileSize;
	public String desc;
	public String nickName;
	public int type;
	/** 引擎标识 */
	public EnumVirusEngine classify = EnumVirusEngine.other;
	public String category;
	/** 识别码 */
	public int recognition;
}
