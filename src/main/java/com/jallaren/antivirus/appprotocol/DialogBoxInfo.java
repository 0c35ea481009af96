/*
 * Holds one dialog box's position, whether it shows, and its message as read from a reply.
 */
package com.jallaren.antivirus.appprotocol;

/**
 * One DialogBox element of a server reply: its position ("postion" attribute), whether it is
 * shown ("isShow") and its text.
 */
public class DialogBoxInfo {
	public int position;
	public boolean enabled;
	public String message;
}
