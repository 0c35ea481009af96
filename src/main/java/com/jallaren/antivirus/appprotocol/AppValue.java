/*
 * Holds one protocol command's state as public fields that the parser and the processors read and
 * write directly. Chained processors share one instance, so what one command stores is there for
 * the next. For example, the file named by a database check stays available to the download. It
 * stays until release clears the lists.
 */
package com.jallaren.antivirus.appprotocol;

import java.util.ArrayList;

/**
 * What one protocol command carries besides the flat params: the command numbers, the values that
 * BaseProcessor takes from the reply, the structured parts that ResponseParser fills, and the
 * values that the processors put in for the request. Processors that are chained share one
 * instance.
 */
public class AppValue {
	/** The command sent, and the command that the reply names. */
	public int command;
	public int replyCommand;

	/** The reply's NextStepCmd-YES / NextStepCmd-NO. */
	public int nextStepCmdYes;
	public int nextStepCmdNo;

	public String sessionInfo;

	/** The newest virus-database version that the server has (LatestVirusVersion). */
	public String latestVirusVersion;

	/** The virus-database file that the server offers (LocalVirusFile); command 13 asks for it by name. */
	public String lvfName;
	public int lvfSize;
	public String lvfVersion;
	public String lvfMd5;

	/** The whitelist version installed here (command 57) and the one to download (command 58). */
	public String localWhiteListVersion;
	public String downloadWhiteListVersion;

	public boolean balanceAdequate;
	public String merId;
	public String orderId;
	public String merDate;
	public String amount;
	public String merPriv;
	public String expand;

	public String promptText;
	public boolean promptShown;

	/**
	 * Lists taken from the reply's message and dialog-box entries and its reconfirm texts. They
	 * are null after release, so a reader must check for null.
	 */
	public ArrayList<MessageInfo> messages;
	public ArrayList<DialogBoxInfo> dialogBoxes;
	public ArrayList<String> reconfirmContents;
	public String freeTitle;
	public String memTitle;
	public String buttonOneMessage;
	public String buttonTwoMessage;
	public String newVersion;
	public String newDownloadUrl;
	public String oldVersion;
	public String oldDownloadUrl;

	/** Results of the reply being handled (tempList), moved to resultList once it is handled. */
	public ArrayList resultList;
	public ArrayList tempList;

	/**
	 * Drops the lists, so that a processor that ends does not keep the reply's contents alive.
	 */
	public void release() {
		// Only the lists are cleared. The scalar fields stay set, so versions and file details
		// remain readable afterwards.
		messages = null;
		dialogBoxes = null;
		reconfirmContents = null;
		resultList = null;
		tempList = null;
	}
}
