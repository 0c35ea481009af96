/*
 * Plain data holder for an engine's name, database path and type.
 */
package com.jallaren.antivirus.scan;

public class ScanEngineInfo
{
	/**< 引擎名称 */
	public String name;

	/**< 病毒库路径 */
	public String dbPath;

	/** < 引擎类型 */
	public EnumVirusEngine engineType;
}
