/*
 * Builds one XML request with a Request root. generate() creates a fresh buffer, and the private
 * append steps then write the header, MobileInfo, ClientInfo, ServiceInfo, SpecificInfo and the
 * closing tag, in that fixed order, into the shared xmlBuffer. Device values come from the
 * ContentValues, and session and white-list data come from the AppValue. The command code fills
 * the Command element and also decides which optional elements appear in ClientInfo and
 * SpecificInfo.
 */
package com.jallaren.antivirus.appprotocol;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jallaren.antivirus.adapter.FeatureSwitch;
import com.jallaren.antivirus.common.AppConstants;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.ProductUtil;
import com.jallaren.system.DeviceInfo;

import java.util.Locale;

/**
 * Builds the XML request sent to the server.
 * 
 */
public class RequestBuilder {

	/**
	 * Shared output buffer. It is null until generate() creates it, so the append methods may only
	 * run through generate().
	 */
	private StringBuffer xmlBuffer;
	private ContentValues contentValues;
	private Context context;
	private AppValue appValue;
	/**
	 * Protocol command code. appendHeader writes it, and appendClientInfo and appendSpecificInfo
	 * use it to pick extra elements.
	 */
	private int command;

	public RequestBuilder(ContentValues contentValues, Context context,
			AppValue appValue, int command) {
		this.contentValues = contentValues;
		this.context = context;
		this.appValue = appValue;
		this.command = command;
	}

	/**
	 * The call order is the element order in the document. appendHeader opens Request and
	 * appendFooter closes it, so these two must stay first and last.
	 */
	private String buildRequest() {

		appendHeader();
		appendMobileInfo();
		appendClientInfo();
		appendServiceInfo();
		appendSpecificInfo();
		appendFooter();

		LogUtil.logDebug("AVService", xmlBuffer.toString());
		return xmlBuffer.toString();

	}

	private void appendHeader() {

		xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlBuffer.append("<Request>\n");
		xmlBuffer.append("\t<Protocol>").append("A-ATP/1.0")
				.append("</Protocol>\n");
		xmlBuffer.append("\t<Command>").append(command).append("</Command>\n");

		// This element is always written and is empty when the AppValue has no session string. The
		// request spells the tag sessionInfo, while ResponseParser reads SessionInfo from
		// responses.
		xmlBuffer.append("\t<sessionInfo>");
		if (!TextUtils.isEmpty(appValue.sessionInfo)) {
			xmlBuffer.append(appValue.sessionInfo);
		}
		xmlBuffer.append("</sessionInfo>\n");
	}

	private void appendFooter() {
		xmlBuffer.append("</Request>");
	}

	private void appendMobileInfo() {

		xmlBuffer.append("\t<MobileInfo>\n");

		xmlBuffer.append("\t\t<Model>");
		xmlBuffer.append(AppConstants.MODEL);

		xmlBuffer.append("</Model>\n");
		xmlBuffer.append("\t\t<Language>")
				.append(FeatureSwitch.getLanguage())
				.append("</Language>\n");

		// Locale joins language and country with an underscore, so language en and country US give
		// en_US. Country is a fixed value and does not come from the locale.
		xmlBuffer
				.append("\t\t<Locale>")
				.append(Locale.getDefault().getLanguage() + "_"
						+ Locale.getDefault().getCountry())
				.append("</Locale>\n")
				.append("\t\t<Country>")
				.append("86")
				.append("</Country>\n")

				.append("\t\t<IMEI>");

		// IMEI, IMSI and WIFIMAC are optional keys. A missing key leaves an empty element instead
		// of dropping it, so the element set stays the same.
		if (contentValues.getAsString("IMEI") != null) {
			xmlBuffer.append(contentValues.getAsString("IMEI"));
		}

		xmlBuffer.append("</IMEI>\n").append("\t\t<IMSI>");

		if (contentValues.getAsString("IMSI") != null) {
			xmlBuffer.append(contentValues.getAsString("IMSI"));
		}
		xmlBuffer.append("</IMSI>\n");

		xmlBuffer.append("\t\t<WIFIMAC>");
		if (contentValues.getAsString("WIFIMAC") != null) {
			xmlBuffer.append(contentValues.getAsString("WIFIMAC"));
		}
		xmlBuffer.append("</WIFIMAC>\n");

		// SMSCenter is always sent empty.
		xmlBuffer.append("\t\t<SMSCenter>").append("</SMSCenter>\n");
		xmlBuffer.append("\t\t<APN>");

		// An APN that is present but empty gives the same empty element as a missing one.
		if (contentValues.containsKey("APN")
				&& !contentValues.getAsString("APN").equals("")) {
			xmlBuffer.append(contentValues.getAsString("APN"));
		} else {
			xmlBuffer.append("");
		}
		// The remaining MobileInfo fields come from constants and device lookups made on every
		// call.
		xmlBuffer
				.append("</APN>\n")
				.append("\t\t<Timezone>")
				.append(AppConstants.TIMEZONE)
				.append("</Timezone>\n")
				.append("\t\t<PhoneNum>")
				.append(AppHelper.getLine1Number(context))
				.append("</PhoneNum>\n")
				.append("\t\t<AndroidID>")
				.append(DeviceInfo.getAndroidId(context))
				.append("</AndroidID>\n").append("\t\t<IP>")
				.append(AppConstants.IP).append("</IP>\n")
				.append("\t\t<SdkVersion>").append(DeviceInfo.getSdkVersion())
				.append("</SdkVersion>\n");
		xmlBuffer.append("\t</MobileInfo>\n");

	}

	@SuppressWarnings("static-access")
	private void appendClientInfo() {

		xmlBuffer.append("\t<ClientInfo>\n");
		xmlBuffer
				.append("\t\t<SoftLanguage>")
				.append(FeatureSwitch.getLanguage())
				.append("</SoftLanguage>\n")
				.append("\t\t<PlatformID>")
				.append(AppConstants.PLATFORM_ID)
				.append("</PlatformID>\n")

				.append("\t\t<EditionID>")
				.append(AppConstants.EDITION_ID)
				.append("</EditionID>\n")

				.append("\t\t<SubCoopID>");
		String subcoop = IMConfigStore.getString(context, EnumIMConfig.chanelid);
		// fall back to the default channel id
		if (subcoop.equals("")) {
			subcoop = "1979";
		}
		xmlBuffer.append(subcoop).append("</SubCoopID>\n");
		
		/** append install referrer
		 * */
		String referrer = NQSPFManager.getInstance(context).imConfigPrefs.getString(com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig.installReferrrer);
		
		// The element is left out entirely when there is no referrer. For example, a referrer
		// a]]>b is written as <![CDATA[a]]]]><![CDATA[>b]]>, which an XML parser reads back as
		// a]]>b.
		if(!TextUtils.isEmpty(referrer)){
			xmlBuffer.append("\t\t<InstallReferrer>");
			// split any "]]>" so the value cannot close the CDATA section
			xmlBuffer.append("<![CDATA[" + referrer.replace("]]>", "]]]]><![CDATA[>") + "]]>");
			xmlBuffer.append("</InstallReferrer>\n");
		}

		// Both values are computed for every command, but they are written only for commands 40
		// and 19.
		boolean isCoverInstall = AppHelper.shouldShowUpgrade(context);
		String otherNqProduct = ProductUtil.getOtherNqProducts(context);

		if (command == 40
				|| command == 19) {
			xmlBuffer
					.append("\t\t<IsCoverInstall>")
					.append(isCoverInstall ? "Y" : "N")
					.append("</IsCoverInstall>\n")
					.append("\t\t<OtherNQProduct>")
					.append(otherNqProduct)
					.append("</OtherNQProduct>\n");
		}

		xmlBuffer.append("\t</ClientInfo>\n");
	}

	private void appendServiceInfo() {

		xmlBuffer.append("\t<ServiceInfo>\n").append("\t\t<UID>");

		// UID and LocalVirusVersion are written only when their keys are present, and Business is
		// always the same fixed value.
		if (contentValues.containsKey("UID")) {
			xmlBuffer.append(contentValues.getAsString("UID"));

		}

		xmlBuffer
				.append("</UID>\n")
				.append("\t\t<Business>")
				.append("143")
				.append("</Business>\n")
				.append("\t\t<LocalVirusVersion>");

		if (contentValues.containsKey("LocalVirusVersion")) {
			xmlBuffer.append(contentValues.getAsString("LocalVirusVersion"));
		}

		xmlBuffer.append("</LocalVirusVersion>\n");
		xmlBuffer.append("\t</ServiceInfo>\n");
	}

	/**
	 * SpecificInfo is always present. For any command other than 12, 13, 16, 57 and 58 it stays
	 * empty.
	 */
	private void appendSpecificInfo() {

		xmlBuffer.append("\t<SpecificInfo>\n");

		// fields that depend on the command code
		switch (command) {

		case 12:
			appendBackgroundOnly();
			break;
		case 13:
			appendVirusFileInfo();
			break;

		case 16:
			appendBackgroundInfo();
			break;
		case 57:
			appendWhiteListLocalVersion();
			break;
		case 58:
			appendWhiteListTargetVersion();
			break;
		}

		xmlBuffer.append("\t</SpecificInfo>\n");

	}

	/**
	 * Command 12 uses this method and command 16 uses appendBackgroundInfo, and both write the
	 * same IsBackground element.
	 */
	private void appendBackgroundOnly() {
		xmlBuffer.append("\t\t<IsBackground>");
		appendIsBackground();
		xmlBuffer.append("</IsBackground>\n");
	}

	/**
	 * For command 13, the virus file name comes from the AppValue and is empty when unset.
	 * IsLastFile is always Y.
	 */
	private void appendVirusFileInfo() {

		xmlBuffer.append("\t\t<IsBackground>");
		appendIsBackground();
		xmlBuffer
				.append("</IsBackground>\n")
				.append("\t\t<VirusFileName>");
		if (!TextUtils.isEmpty(appValue.lvfName)) {
			xmlBuffer.append(appValue.lvfName);
		}
		xmlBuffer
				.append("</VirusFileName>\n")
				.append("\t\t<IsLastFile>")
				.append("Y")
				.append("</IsLastFile>\n");
	}

	private void appendBackgroundInfo() {

		xmlBuffer.append("\t\t<IsBackground>");
		appendIsBackground();
		xmlBuffer.append("</IsBackground>\n");
	}

	/**
	 * Writes Y only when the IsBackground key is present and true. A missing key gives N.
	 */
	private void appendIsBackground() {

		if (contentValues.containsKey("IsBackground")) {

			if (contentValues.getAsBoolean("IsBackground")) {
				xmlBuffer.append("Y");
			} else {
				xmlBuffer.append("N");
			}

		} else {
			xmlBuffer.append("N");
		}

	}

	/**
	 * Command 57 sends the local white-list version from the AppValue, and command 58 sends the
	 * target version through the next method.
	 */
	private void appendWhiteListLocalVersion() {
		xmlBuffer.append("\t\t<VirusWhiteListLocalVersion>")
				.append(appValue.localWhiteListVersion)
				.append("</VirusWhiteListLocalVersion>\n");
	}

	private void appendWhiteListTargetVersion() {
		xmlBuffer.append("\t\t<VirusWhiteListTargetVersion>")
				.append(appValue.downloadWhiteListVersion)
				.append("</VirusWhiteListTargetVersion>\n");
	}

	public String generate() {

		// A new buffer is created on each call, so one builder can call generate() repeatedly and
		// each call returns a complete document instead of appending to the last one.
		xmlBuffer = new StringBuffer();

		return buildRequest();
	}

}
