/*
 * Parses the reply XML held in data in a single pull-parser pass and applies each element as soon
 * as it is met. Response sets the result code, Apk writes a verdict into the matching ApkInfo of
 * the request, and Upload queues file pages. UploadServer stores the upload URL in preferences,
 * and each list element collects its rows until its own end tag, then hands them to
 * ProtectionDataManager. Queued upload pages are appended to the pending upload list only after
 * the whole document is read. The session's isRunning flag is checked at every parser event, so
 * stopping the session ends the pass.
 */
package com.jallaren.antivirus.cloud.request;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.util.Xml;

import com.jallaren.antivirus.cloud.transfer.ApkInfo;
import com.jallaren.antivirus.cloud.transfer.CloudSession;
import com.jallaren.antivirus.cloud.transfer.CloudUploader;
import com.jallaren.antivirus.cloud.transfer.PkgReportUploader;
import com.jallaren.antivirus.cloud.xml.parser.SoftwareListParser;
import com.jallaren.antivirus.cloud.xml.parser.XmlConstants;
import com.jallaren.antivirus.protection.ProtectionDataManager;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The cloud server's reply. The HTTP body is the UTF-8 XML below, compressed with
 * com.jallaren.tools.Compressor (the same as the request payload, without header bytes):
 *
 * <pre>
 * &lt;Response result="1000"&gt;                    1000: the request was handled
 *   &lt;Apk id="0" security="10" virusName="..." virusLabel="..."/&gt;
 *   &lt;Upload id="0" pages="3"/&gt;
 *   &lt;UploadServer url="..."/&gt;
 *   &lt;PSoftwarelib version="2"&gt;&lt;PSoftware pkgName="..." class="1" isAdd="1" isDelete="0" isNeedReport="0"/&gt;&lt;/PSoftwarelib&gt;
 *   &lt;Furls version="2"&gt;&lt;Furl url="..."/&gt;&lt;/Furls&gt;
 * &lt;/Response&gt;
 * </pre>
 *
 * Apk: the verdict for the request's Apk of the same id (a scan, command 16); security "10" or a
 * non-empty virusName marks a threat; virusLabel defaults to virusName. Upload: the server wants the
 * file of the request's Apk of the same id, sent in that many pages, which join the pending upload
 * list (CloudSession.saveUploadList). UploadServer: where such files go (upload_suspect_2_server_url).
 * PSoftwarelib,
 * FSoftwarelib, GSoftwarelib and Furls: a newer protection list, in the rows of its list file;
 * each replaces that file and the protected-app store. All elements are optional.
 */
public class CloudResponse {

	/**
	 * How many of the leading entries of XmlConstants.LIST_TAGS isList accepts as list elements.
	 */
	private static final int LIST_COUNT = 4;

	private final CloudSession session;
	private final byte[] data;
	private final Context context;
	/**
	 * Searched by id for Apk and Upload elements; when it is null, those elements change nothing.
	 */
	private final ArrayList apps;
	/** The pages of the files that the server wants, in upload-list form. */
	private final ArrayList uploads = new ArrayList();
	private int result;
	private String appName;
	private String appVersion;

	/** apps: the ApkInfo list the request was built from, or null. */
	public CloudResponse(CloudSession session, byte[] data, Context context, ArrayList apps) {
		this.session = session;
		this.data = data;
		this.context = context;
		this.apps = apps;
	}

	/** The app a rate or review reply is about. */
	public void setApkInfo(String appName, String appVersion) {
		this.appName = appName;
		this.appVersion = appVersion;
	}

	/** Response/@result, 0 until parsed or when absent. */
	public int getResult() {
		return result;
	}

	/** Throws OperationCanceledException once the session stops. */
	public void parse() throws OperationCanceledException, XmlPullParserException, IOException,
			NoSuchAlgorithmException {
		if (appName != null) {
			LogUtil.logDebug("cloud", "reply for " + appName + " " + appVersion);
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(data), "UTF-8");
		String listTag = null;
		String version = null;
		ArrayList rows = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
				.next()) {
			// Checked before every event, so a stop from another thread ends parsing with
			// OperationCanceledException, and nothing later in the document is saved.
			if (!session.isRunning) {
				throw new OperationCanceledException();
			}
			// Null for text events, but only tag events use it, and an END_TAG always has a name,
			// so tag.equals never sees null.
			String tag = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				if ("Response".equals(tag)) {
					result = toInt(parser.getAttributeValue(null, "result"));
				} else if ("Apk".equals(tag)) {
					readVerdict(parser);
				} else if ("Upload".equals(tag)) {
					readUpload(parser);
				} else if ("UploadServer".equals(tag)) {
					NQSPFManager.getInstance(context).jallarenPrefs.putString(
							EnumJallaRen.upload_suspect_2_server_url, parser.getAttributeValue(null, "url"));
				} else if (isList(tag)) {
					listTag = tag;
					version = parser.getAttributeValue(null, XmlConstants.ATTR_VERSION);
					rows = new ArrayList();
				} else if (rows != null) {
					rows.add(SoftwareListParser.readItem(parser));
				}
			} else if (event == XmlPullParser.END_TAG && tag.equals(listTag)) {
				ProtectionDataManager.saveAndSync(context, rows, version, context.getFilesDir()
						+ "/" + listTag + ".xml", listTag);
				listTag = null;
				rows = null;
			}
		}
		// Written once after the loop, so a cancelled or failed parse appends none of the pages.
		if (!uploads.isEmpty()) {
			CloudSession.saveUploadList(uploads, context);
		}
	}

	/** The request's app of the element's id, or null. */
	private ApkInfo findApk(XmlPullParser parser) {
		String id = parser.getAttributeValue(null, "id");
		for (int i = 0; apps != null && i < apps.size(); i++) {
			ApkInfo apk = (ApkInfo) apps.get(i);
			// A missing id never matches, and ids are compared as exact strings.
			if (id != null && id.equals(apk.getId())) {
				return apk;
			}
		}
		return null;
	}

	private void readVerdict(XmlPullParser parser) {
		ApkInfo apk = findApk(parser);
		if (apk != null) {
			String virusName = parser.getAttributeValue(null, "virusName");
			String label = parser.getAttributeValue(null, "virusLabel");
			apk.setSecurity(parser.getAttributeValue(null, "security"));
			apk.setVirusName(virusName);
			// Example: virusName="X" with no virusLabel sets the label to "X".
			apk.setVirusLabel(label != null ? label : virusName);
			// An empty or absent virusName leaves virusPath as it was.
			if (virusName != null && virusName.length() > 0) {
				apk.setVirusPath(apk.getInstallPath());
			}
			apk.setDestFileName(apk.getName());
		}
	}

	/** An app whose file is already pending is not added again. */
	private void readUpload(XmlPullParser parser) throws IOException, NoSuchAlgorithmException {
		ApkInfo apk = findApk(parser);
		// The newline prefix lets the first line of the file match too, and keeps "com.a" from
		// matching a line that begins "x.com.a###".
		if (apk == null || ("\n" + PkgReportUploader.readFileUtf8(context.getFilesDir() + "/upload_info.txt"))
				.contains("\n" + apk.getPkgName() + "###")) {
			return;
		}
		// A missing or non-numeric pages attribute gives 0 and no entries; pages="3" gives the
		// entries 1/3, 2/3 and 3/3.
		int pages = toInt(parser.getAttributeValue(null, "pages"));
		for (int page = 1; page <= pages; page++) {
			uploads.add(CloudUploader.uploadEntry(apk.getPkgName(), apk.getInstallPath(), page + "/" + pages));
		}
	}

	private static boolean isList(String tag) {
		for (int i = 0; i < LIST_COUNT; i++) {
			if (XmlConstants.LIST_TAGS[i].equals(tag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null also reaches parseInt and throws NumberFormatException, so absent attributes give 0 as
	 * well.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
