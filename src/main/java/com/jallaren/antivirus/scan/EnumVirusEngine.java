package com.jallaren.antivirus.scan;

/*
 * 分类依据：
 * 1、病毒引擎种类信息
 */
public enum EnumVirusEngine {

	//默认
	other,
	//支付
	payment, 
	//隐私
	privacy,
	//远程控制
	remote,
	//传播
	spread,
	//消费
	expense,
	//系统破坏

	system,
	//欺诈
	fraud,
	//流氓行为
	rogue,

	/**
	 * Last constant; VirusItem starts classify at other, not this.
	 */
	warning
}
