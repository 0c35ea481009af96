/*
 * Fills two targets as a SAX parser walks a response document. Plain element texts and selected
 * attributes go into the ContentValues, keyed by name. Messages, dialog boxes, titles, reconfirm
 * texts, version data and button labels go into fields of the AppValue. startElement clears the
 * shared text buffer and sets context flags, characters accumulates text, and endElement stores
 * the trimmed text by element name and flags and then clears the buffer. Because the buffer is
 * cleared at every start tag, only the text after an element's last child reaches its endElement.
 */
package com.jallaren.antivirus.appprotocol;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

/**
 * SAX handler that parses the server's response XML.
 * 
 */
public class ResponseParser extends DefaultHandler2{
	/**
	 * Flat output map. ContentValues.put replaces existing keys, so a later element or attribute
	 * with the same name overwrites an earlier one.
	 */
	private ContentValues values;
	private AppValue appValue;
	/**
	 * Text of the element currently being read, shared by characters, startElement and endElement.
	 */
	private StringBuffer textBuffer;

	private boolean inConfig = false;
	private boolean inFree = false;
	private boolean inMemory = false;
	private boolean inReconfirm = false;

	private boolean inNewVersion = false;
	private boolean inOldVersion = false;

	/**
	 * Set by the ButtonOne or ButtonTwo start tag, and cleared only after a ButtonMessage with
	 * text has been stored under it.
	 */
	private boolean inButtonOne = false;
	private boolean inButtonTwo = false;
	private boolean inUnused = false;

	public ResponseParser(ContentValues values, AppValue appValue) {
		this.values = values;
		this.appValue = appValue;
		textBuffer = new StringBuffer();
	}

	/**
	 * Stores the attribute under a different key; LocalVirusFile uses it to keep name as lvfName.
	 * An absent or empty attribute leaves any earlier value in place.
	 */
	private void putAttributeAs(String name, String keyName, Attributes attributes) {

		String value = attributes.getValue(name);
		if (!TextUtils.isEmpty(value)) {
			values.put(keyName, value);
		}
	}

	/**
	 * Same as putAttributeAs, but the key is the attribute's own name.
	 */
	private void putAttribute(String name, Attributes attributes) {

		String value = attributes.getValue(name);
		if (!TextUtils.isEmpty(value)) {
			values.put(name, value);
		}
	}

	/**
	 * Elements listed here are stored in values under their own name with trimmed text. Other
	 * elements are either handled by name in endElement or ignored.
	 */
	private boolean isKnownElement(String elementName) {

		return elementName.equals("Command")
				|| elementName.equals("SessionInfo")
				|| elementName.equals("UID")
				|| elementName.equals("UserType")
				|| elementName.equals("LevelName")
				|| elementName.equals("IsRegistered")
				|| elementName.equals("ServiceExpiredTime")
				|| elementName.equals("IsBankAccountEnable")
				|| elementName.equals("NextConnectTime")
				|| elementName.equals("NextConnectInterval")
				|| elementName.equals("LatestVirusVersion")
				|| elementName.equals("NextStepCmd-YES")
				|| elementName.equals("NextStepCmd-NO")
				|| elementName.equals("IsSendVisible")
				|| elementName.equals("Number")
				|| elementName.equals("IsNeedReConfirm")
				|| elementName.equals("IsReceiveReconfirmVisible")
				|| elementName.equals("IsSendReconfirmVisible")
				|| elementName.equals("ReconfirmWaitTime")
				|| elementName.equals("ReconfirmNumber")
				|| elementName.equals("ReconfirmMatch")
				|| elementName.equals("IsClickVisible")
				|| elementName.equals("Internal")
				|| elementName.equals("Rule")
				|| elementName.equals("PostData")
				|| elementName.equals("IsMsgVisible")
				|| elementName.equals("PageIndex")
				|| elementName.equals("ConfirmMatch")
				|| elementName.equals("SuccessSign")
				|| elementName.equals("CheckTime")

				|| elementName.equals("AppName")
				|| elementName.equals("CustomerKey")
				|| elementName.equals("Country")
				|| elementName.equals("Currency")
				|| elementName.equals("TransactionRef")
				|| elementName.equals("IsBalanceAdequate")

				|| elementName.equals("LocalVirusFile")
				|| elementName.equals("ErrorCode")
				|| elementName.equals("IsDataIgnore")
				|| elementName.equals("FreeTimeConnectExpired")
				|| elementName.equals("BackupInfo")
				|| elementName.equals("BusinessData")
				|| elementName.equals("IsRegistSuccess")

				|| elementName.equals("Count")
				|| elementName.equals("Url")

				|| elementName.equals("PaymentUrl")
				|| elementName.equals("PurchaseKey")
				|| elementName.equals("ExactPrice")
				|| elementName.equals("Quantity")
				|| elementName.equals("ItemDesc")
				|| elementName.equals("Label")

				|| elementName.equals("URL")
				|| elementName.equals("Notification")
				|| elementName.equals("IsCardChargeSuccess")
				|| elementName.equals("MerId")
				|| elementName.equals("OrderId")
				|| elementName.equals("MerDate")
				|| elementName.equals("Amount")
				|| elementName.equals("MerPriv")
				|| elementName.equals("Expand")
				|| elementName.equals("OrderId")
				|| elementName.equals("ServerDomain")

				|| elementName.equals("VirusWhiteListQueryCycle")
				|| elementName.equals("VirusWhiteListLatestVersion")
				|| elementName.equals("VirusWhiteListLatestFileName")
				|| elementName.equals("IsReferrerSuccess");
	}

	/**
	 * Call this only after parsing ends. Every callback uses textBuffer, and nothing here
	 * recreates it.
	 */
	public void resetBuffer() {
		textBuffer = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several chunks, so each chunk is appended rather
		// than assigned.
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// These flags are cleared before the empty-text check, so they reset even when the closing
		// element has no text of its own.
		if (localName.equals("NewVersion")) {
			inNewVersion = false;
		} else if (localName.equals("OldVersion")) {
			inOldVersion = false;
		}

		// Whitespace-only text passes this check. The known-element and Description branches then
		// skip it, but the Message, title, reconfirm and version branches store an empty trimmed
		// string.
		if (TextUtils.isEmpty(textBuffer)) {
			return;
		}

		// For example, Notification gets an empty value at its start tag. So <Notification
		// id="5">Hi</Notification> leaves Notification=Hi and id=5 in values, and a Notification
		// with no text keeps the empty string.
		if (isKnownElement(localName)) {
			if (!TextUtils.isEmpty(textBuffer.toString().trim())) {
				values.put(localName, textBuffer.toString().trim());
			}

		} else {

			if (localName.equals("Message")) {

				// The list is created only when needed, so a response with no Message elements
				// leaves messages unchanged.
				if (appValue.messages == null) {
					appValue.messages = new ArrayList<MessageInfo>();
				}

				MessageInfo messageInfo = new MessageInfo();
				messageInfo.text = textBuffer.toString().trim();
				appValue.messages.add(messageInfo);
			}

			else if (localName.equals("DialogBox")) {

				// The DialogBox start tag already appended an entry, so the text goes into the
				// most recent one.
				int _index = appValue.dialogBoxes.size();
				if (_index > 0) {
					appValue.dialogBoxes.get(_index - 1).message =textBuffer.toString().trim();
				}

			}

			else if (localName.equals("FreeTitle")) {
				appValue.freeTitle = textBuffer.toString().trim();
			}

			else if (localName.equals("MemTitle")) {
				appValue.memTitle = textBuffer.toString().trim();
			}

			else if (localName.equals("ReconfirmContent")) {

				if (appValue.reconfirmContents == null) {
					appValue.reconfirmContents = new ArrayList<String>();
				}
				appValue.reconfirmContents.add(textBuffer.toString().trim());
			}

			else if (localName.equals("Version")) {

				// Version text outside both NewVersion and OldVersion is discarded, and NewVersion
				// wins if both flags are set.
				if (inNewVersion) {
					appValue.newVersion = textBuffer.toString().trim();
				} else if (inOldVersion) {
					appValue.oldVersion = textBuffer.toString().trim();
				}
			}

			else if (localName.equals("DownloadUrl")) {

				if (inNewVersion) {
					appValue.newDownloadUrl = textBuffer.toString().trim();
				} else if (inOldVersion) {
					appValue.oldDownloadUrl = textBuffer.toString().trim();
				}
			}

			else if (localName.equals("Description")) {

				// Description is stored the same way as the known elements.
				if (!TextUtils.isEmpty(textBuffer.toString().trim())) {
					values.put(localName, textBuffer.toString().trim());
				}
			}

			else if (localName.equals("ButtonMessage")) {

				// Both flags are checked, so a ButtonMessage under nested ButtonOne and ButtonTwo
				// fills both labels.
				if (inButtonOne) {
					appValue.buttonOneMessage = textBuffer.toString().trim();
					inButtonOne = false;
				}
				if (inButtonTwo) {
					appValue.buttonTwoMessage = textBuffer.toString().trim();
					inButtonTwo = false;
				}

			}
		}

		// Clearing here means only text after this end tag counts toward the enclosing element.
		textBuffer.setLength(0);
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {

		// Clearing here drops any text the parent had before this child started.
		textBuffer.setLength(0);

		// NextStepCmd-YES is also a known element, so both its text and its times attribute end up
		// in values.
		if (localName.equals("NextStepCmd-YES")) {

			putAttribute("times", attributes);
		} else if (localName.equals("NewVersion")) {
			// Version and DownloadUrl belong to the enclosing NewVersion or OldVersion, and
			// ButtonMessage to the enclosing ButtonOne or ButtonTwo.
			inNewVersion = true;
		} else if (localName.equals("OldVersion")) {
			inOldVersion = true;
		} else if (localName.equals("ButtonOne")) {
			inButtonOne = true;
		} else if (localName.equals("ButtonTwo")) {
			inButtonTwo = true;
		} else if (localName.equals("Notification")) {

			values.put(localName, "");
		
			putAttribute("id", attributes);
			putAttribute("button", attributes);
			putAttribute("event", attributes);
			putAttribute("Url", attributes);

		}

		else if (localName.equals("LocalVirusFile")) {
			// version, size and md5 keep their attribute names as keys, while name is stored as
			// lvfName.
			putAttribute("version", attributes);
			putAttribute("size", attributes);
			putAttribute("md5", attributes);
			putAttributeAs("name", "lvfName", attributes);
		}
		 else if(localName.equals("DialogBox")){
			 
			 // The list is created on the first DialogBox and reused for later ones in the same
			 // AppValue.
			 if(appValue.dialogBoxes==null){
				 appValue.dialogBoxes=new ArrayList<DialogBoxInfo>();
				 
			 }
			 
			 DialogBoxInfo result=new DialogBoxInfo();
			 
			 // The attribute is read as "postion". A non-numeric value gives position 0, and an absent
			 // value leaves the DialogBoxInfo default.
			 String _position=attributes.getValue("postion");
			 if(!TextUtils.isEmpty(_position)){
				 try{
					 result.position=Integer.valueOf(_position);
				 }catch(NumberFormatException e){
					 result.position=0;
				 }
			 }
			 
			 String _isShow=attributes.getValue("isShow");
			 // Only Y, in either case, enables the box. N, any other text or a missing attribute
			 // disables it.
			 if(!TextUtils.isEmpty(_isShow)&& _isShow.equalsIgnoreCase("Y")){
				  result.enabled=true;
			 }else{
				 result.enabled=false;
			 }
			 
			 
			 // The entry is added at the start tag so that the matching end tag can fill in its
			 // message.
			 appValue.dialogBoxes.add(result);
			 
		 }
	}
}
