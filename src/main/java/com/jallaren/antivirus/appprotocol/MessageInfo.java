/*
 * Holds the text of one message entry parsed from a reply.
 */
package com.jallaren.antivirus.appprotocol;

/**
 * One Message element of a server reply.
 */
public class MessageInfo {
	public String text;
}
