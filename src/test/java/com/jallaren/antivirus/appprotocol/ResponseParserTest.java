/*
 * Feeds XML replies through android.util.Xml.parse into ResponseParser and checks where each value
 * lands. Most elements go into the ContentValues under the element's name, and attributes go under
 * their own names. Message text, the version blocks and the button texts go into fields of
 * AppValue.
 */
package com.jallaren.antivirus.appprotocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

	@Test
	public void readsEachElementOfAReply() throws Exception {
		ContentValues values = new ContentValues();
		AppValue appValue = new AppValue();
		// One reply holding every plain element; LocalVirusFile's name attribute is expected under
		// lvfName and its other attributes under their own names.
		Xml.parse("<Response><Command>12</Command><SessionInfo>s1</SessionInfo><UID>42</UID>"
				+ "<IsRegistered>Y</IsRegistered><NextConnectTime>60</NextConnectTime><ErrorCode>0</ErrorCode>"
				+ "<NextStepCmd-YES times=\"2\">13</NextStepCmd-YES><LatestVirusVersion>2026121501</LatestVirusVersion>"
				+ "<LocalVirusFile name=\"a.db\" version=\"2026121501\" size=\"10\" md5=\"ab\"/>"
				+ "<VirusWhiteListQueryCycle>7</VirusWhiteListQueryCycle><VirusWhiteListLatestVersion>3"
				+ "</VirusWhiteListLatestVersion><VirusWhiteListLatestFileName>w.db</VirusWhiteListLatestFileName>"
				+ "<IsDataIgnore>N</IsDataIgnore><Message> hello </Message></Response>",
				new ResponseParser(values, appValue));
		// Keys and expected values alternate, so the loop steps by two and uses the key as the
		// failure message.
		String[] expected = { "Command", "12", "SessionInfo", "s1", "UID", "42", "IsRegistered", "Y",
				"NextConnectTime", "60", "ErrorCode", "0", "NextStepCmd-YES", "13", "times", "2",
				"LatestVirusVersion", "2026121501", "lvfName", "a.db", "version", "2026121501", "size", "10",
				"md5", "ab", "VirusWhiteListQueryCycle", "7", "VirusWhiteListLatestVersion", "3",
				"VirusWhiteListLatestFileName", "w.db", "IsDataIgnore", "N" };
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i], expected[i + 1], values.getAsString(expected[i]));
		}
		// The message is stored with its surrounding spaces trimmed.
		assertEquals("hello", appValue.messages.get(0).text);
	}

	@Test
	public void versionsAndButtonMessagesGoToTheirEnclosingElement() throws Exception {
		AppValue appValue = new AppValue();
		// Version and DownloadUrl appear in both blocks, so only the enclosing element decides
		// whether the new or the old fields are set; ButtonMessage works the same way under
		// ButtonOne and ButtonTwo.
		Xml.parse("<Response><NewVersion><Version>2.0</Version><DownloadUrl>n.apk</DownloadUrl></NewVersion>"
				+ "<OldVersion><Version>1.0</Version><DownloadUrl>o.apk</DownloadUrl></OldVersion>"
				+ "<ButtonOne><ButtonMessage>Yes</ButtonMessage></ButtonOne>"
				+ "<ButtonTwo><ButtonMessage>No</ButtonMessage></ButtonTwo></Response>",
				new ResponseParser(new ContentValues(), appValue));
		String[] found = { appValue.newVersion, appValue.newDownloadUrl, appValue.oldVersion,
				appValue.oldDownloadUrl, appValue.buttonOneMessage, appValue.buttonTwoMessage };
		assertArrayEquals(new String[] { "2.0", "n.apk", "1.0", "o.apk", "Yes", "No" }, found);
	}
}
