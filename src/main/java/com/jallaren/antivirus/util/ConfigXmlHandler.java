/*
 * SAX handler that collects the text of each element and, when the element closes, stores it in
 * the field whose name matches the element's local name, compared without regard to case. The
 * buffer is emptied at every element start and end, so each field gets only the text directly
 * inside its own element. For example, <appServer>host.example</appServer> sets appServer to
 * "host.example". Elements with other names are ignored, and fields whose element is absent keep
 * their empty-string defaults.
 */
package com.jallaren.antivirus.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

class ConfigXmlHandler extends DefaultHandler2 {

	public String imsi = "";

	public String imei = "";

	public String appServer = "";

	public String updateServer = "";

	public String cloudServer = "";

	public String debugLog = "";

	public String contactServer = "";

	public String createAccountUrl = "";

	public String loginAccountUrl = "";

	public String changePasswordUrl = "";

	public String antiLostAppUrl = "";

	public String cainsSoftwareAppUrl = "";

	public String uninstallReportUrl = "";

	public String smsCenterNumber = "";

	public String malWebUrl = "";

	public String protectionPhone = "";

	public String typeMarkPhone = "";

	public String typeMarkDisplay = "";

	public String typeWifiMacAddr = "";

	private StringBuffer sb = new StringBuffer();

	public String avWhitelistUrl = "";

	/**
	 * The parser may deliver one element's text in several pieces, so pieces are appended rather
	 * than assigned.
	 */
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// The branches test distinct names, so at most one field is set per closing element; a
		// repeated element overwrites the earlier value.
		if (localName.equalsIgnoreCase("imsi")) {
			imsi = sb.toString();
		} else if (localName.equalsIgnoreCase("imei")) {
			imei = sb.toString();
		} else if (localName.equalsIgnoreCase("appserver")) {
			appServer = sb.toString();
		} else if (localName.equalsIgnoreCase("updateserver")) {
			updateServer = sb.toString();
		} else if (localName.equalsIgnoreCase("cloudserver")) {
			cloudServer = sb.toString();
		} else if (localName.equalsIgnoreCase("debuglog")) {
			debugLog = sb.toString();
		} else if (localName.equalsIgnoreCase("contactserver")) {
			contactServer = sb.toString();
		} else if (localName.equalsIgnoreCase("createaccounturl")) {
			createAccountUrl = sb.toString();
		} else if (localName.equalsIgnoreCase("loginaccounturl")) {
			loginAccountUrl = sb.toString();
		} else if (localName.equalsIgnoreCase("changepasswordurl")) {
			changePasswordUrl = sb.toString();
		} else if (localName.equalsIgnoreCase("antilostappurl")) {
			antiLostAppUrl = sb.toString();
		} else if (localName.equalsIgnoreCase("cainsSoftwareAppUrl")) {
			cainsSoftwareAppUrl = sb.toString();
		} else if (localName.equalsIgnoreCase("uninstallReportUrl")) {
			uninstallReportUrl = sb.toString();
		} else if (localName.equalsIgnoreCase("smsCenterNumber")) {
			smsCenterNumber = sb.toString();
		} else if (localName.equalsIgnoreCase("malWebUrl")) {
			malWebUrl = sb.toString();
		} else if (localName.equalsIgnoreCase("protectionPhone")) {
			protectionPhone = sb.toString();
		} else if (localName.equalsIgnoreCase("typeMarkDisplay")) {
			typeMarkDisplay = sb.toString();
		} else if (localName.equalsIgnoreCase("typeMarkPhone")) {
			typeMarkPhone = sb.toString();
		} else if (localName.equalsIgnoreCase("typeWifiMacAddr")) {
			typeWifiMacAddr = sb.toString();
		}else if (localName.equalsIgnoreCase("avwhitelisturl")) {
			avWhitelistUrl = sb.toString();
		}
		// Clearing here keeps a closed child's text out of the next sibling's or the parent's
		// value.
		sb.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		super.startElement(uri, localName, qName, attrs);
		sb.setLength(0);
	}

}
