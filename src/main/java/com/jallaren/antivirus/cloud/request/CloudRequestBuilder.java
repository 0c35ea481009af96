/*
 * Builds the XML requests and binary packets that the cloud client sends. The content covers
 * device and client details plus, per request, installed apps with their certificates, ratings,
 * reviews, library versions or protection entries. Every build*Xml method opens a Request element
 * and writes MobileInfo, ClientInfo, ServiceInfo and Upload in that order before its own part. The
 * certificate, library, APK and protection packets prefix that XML with a 4-byte little-endian
 * length and append length-prefixed file blobs, while the rate and review packets carry the XML
 * alone; buildPacket then adds a header and compresses. The apps list and refIndex are shared
 * between writePackages, writeApkInfo and buildCertPacket, and buildCertPacket calls
 * buildRequestXml first so both are set before certificates are appended.
 */
package com.jallaren.antivirus.cloud.request;

import android.accounts.OperationCanceledException;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.jallaren.tools.Compressor;
import com.jallaren.tools.ManifestReader;
import com.jallaren.android.PackageList;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.ApnStore;
import com.jallaren.antivirus.common.AppConstants;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.common.AppInfo;
import com.jallaren.antivirus.adapter.FeatureSwitch;
import com.jallaren.antivirus.cloud.CloudConfig;
import com.jallaren.antivirus.cloud.model.review.ReviewRecord;
import com.jallaren.antivirus.cloud.transfer.ApkInfo;
import com.jallaren.antivirus.cloud.transfer.CloudSession;
import com.jallaren.antivirus.protection.packagedb.AppEntry;
import com.jallaren.antivirus.protection.packagedb.ProtectionManager;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.util.FileUtil;
import com.jallaren.system.DeviceInfo;
import com.jallaren.system.PackageUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CloudRequestBuilder
{
	/**
	 * Read by key: "IMEI" and "IMSI" for MobileInfo, and "isRootPower" and "isAllowInstallOther"
	 * for ClientInfo.
	 */
	ContentValues deviceInfo;
	/**
	 * Raw list of ApkInfo; when null, writePackages enumerates the installed packages and stores
	 * the list it built here, which buildCertPacket then walks.
	 */
	ArrayList apps;
	Context context;
	/**
	 * Polled through isRunning inside the per-app loops so a stopped session ends the build with
	 * OperationCanceledException; only the four-argument constructor sets it.
	 */
	private CloudSession task;
	/**
	 * Next ref number for File elements in one Request; writePackages resets it to 0, each
	 * certificate takes one number and the trailing testjson File takes the next.
	 */
	int refIndex = 0;

	/**
	 * Also stores the APN through ApnStore, so every MobileInfo written refreshes the saved value.
	 */
	private String getApn(Context context) {
		String apn = DeviceInfo.getApn(context);
		new ApnStore(context).save(apn);
		return apn;
	}
	
	/**
	 * Writes one Apk element, refreshing the version name and code from the installed package and
	 * setting the apk's size as side effects. A File child is written only when a certificate is
	 * present and takes the next refIndex, so refs count certificates in list order: apps A
	 * (cert), B (none), C (cert) get refs 0 and 1.
	 */
	private XmlSerializer writeApkInfo(XmlSerializer xmlSerializer, ApkInfo apk)
			throws IOException {
		xmlSerializer.startTag("", "Apk");
		xmlSerializer.attribute("", "id", apk.getId() + "");
		xmlSerializer.attribute("", "pkgName", apk.getPkgName());
		apk.setVersionName(PackageUtil.getVersionName(apk.getPkgName(), context));
		apk.setVersionCode(PackageUtil.getVersionCode(apk.getPkgName(), context));
		xmlSerializer.attribute("", "versionCode", apk.getVersionCode());
		xmlSerializer.attribute("", "versionName",
				CloudDefs.xmlAttributeValue(apk.getVersionName()));
		xmlSerializer.attribute("", "name",
				CloudDefs.xmlAttributeValue(apk.getName()));
		// Values that a caller may leave null are written empty, since a null attribute would
		// throw with the Apk element half written.
		xmlSerializer.attribute("", "installPath", CloudDefs.xmlAttributeValue(apk.getInstallPath()));
		xmlSerializer.attribute("", "installTime", CloudDefs.xmlAttributeValue(apk.getInstallTime()));
		xmlSerializer.attribute("", "systemApp",
				PackageUtil.isSystemApp(apk.getPkgName(), context)
						+ "");
		xmlSerializer.attribute("", "isAmDownload",
				apk.isAmDownload() ? "True" : "False");
		xmlSerializer.attribute("", "localScanVirusName",
				CloudDefs.xmlAttributeValue(apk.getLocalScanVirusName()));
		xmlSerializer.attribute("", "isAllowable",
				AppHelper.isWhitelisted(context, apk.getPkgName())
						+ "");

		// A null install path makes the File constructor throw, which is caught, and a missing
		// file has length 0, so filesize falls back to "0" in both cases; the long length is
		// narrowed to int.
		int fileSize = 0;
		try {
			File file = new File(apk.getInstallPath());
			fileSize = (int) file.length();
			apk.setSize(fileSize + "");
		}catch (Exception e) {
			e.printStackTrace();
		}
		xmlSerializer.attribute("", "filesize", fileSize +"" );

		// BackgroundServices is written in both branches, empty when the list is null or has no
		// items, so each Apk has the same child elements.
		if (apk.backgroundServices != null) {
			xmlSerializer.startTag("", "BackgroundServices");
			StringBuilder stringBuilder = new StringBuilder();
			for (String attribute: apk.backgroundServices) 
				stringBuilder.append(attribute + ",");
			
			// Drops the trailing comma left by the join loop: ["a","b"] becomes "a,b".
			if (stringBuilder.length() > 0) {
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				xmlSerializer.cdsect(stringBuilder.toString());
			}
			xmlSerializer.endTag("", "BackgroundServices");
		} else {
			xmlSerializer.startTag("", "BackgroundServices");
			xmlSerializer.endTag("", "BackgroundServices");
		}
		
		if (apk.getCert() != null) {
			xmlSerializer.startTag("", "File");
			xmlSerializer.attribute("", "name", "cert.rsa");
			xmlSerializer.attribute("", "ref", Integer.toString(refIndex++));
			xmlSerializer.endTag("", "File");
		}
		xmlSerializer.endTag("", "Apk");
		return xmlSerializer;
	}
	
	private void setRefIndex(int defaultIndex) {
		refIndex = defaultIndex;
	}
	/**
	 * Header is PackageUtil.toByte of 5, 1, 1 and the caller's type code, followed by the
	 * compressed data. Callers pass 12 for ratings, 13 for libraries, 14 for reviews, 15 for a
	 * single APK, 31 for the app list with certificates and 32 for protection entries.
	 */
	private byte[] buildPacket(int type, byte[] data) throws IOException {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		bas.write(PackageUtil.toByte(5));
		bas.write(PackageUtil.toByte(1));
		bas.write(PackageUtil.toByte(1));
		bas.write(PackageUtil.toByte(type));
		bas.flush();
		
		bas.write(Compressor.compress(data));
		bas.flush();
		bas.close();
		return bas.toByteArray();
	}
	/**
	 * ManifestReader writes its output to xml/AndroidManifest.xml under the app's files directory,
	 * so each call reuses that path.
	 */
	private byte[] loadManifest(String filePath) {
		String destPath = context.getFilesDir() + "/xml/";
		String destFileName = "AndroidManifest.xml";
		return ManifestReader.read(filePath, destPath, destFileName);
	}
	/**
	 * DataOutputStream writes big-endian and the loop reverses the four bytes, giving
	 * little-endian: 258 (0x00000102) becomes 02 01 00 00.
	 */
	private byte[] intToBytes(final int i) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(bos);

		dos.writeInt(i);

		dos.close();

		bos.close();

		byte[] bd = new byte[4];
		byte[] ba = bos.toByteArray();

		for (int m = 0; m < ba.length; m++) {
			bd[3 - m] = ba[m];
		}
		return bd;
	}
	/**
	 * Maps an entry type to the class code of a protection request: 2 gives "1", 1 gives "2", 4
	 * gives "3", and any other value falls back to "1".
	 */
	private String toClassCode(int type) {
		if (type == 2)
			return "1";
		if (type == 1)
			return "2";
		if (type == 4)
			return "3";
		return "1";
	}
	private XmlSerializer writeServiceInfo(XmlSerializer xmlSerializer)
			throws IOException {
		xmlSerializer.startTag("", "ServiceInfo");
		xmlSerializer.attribute("", "business", "143");
		xmlSerializer.endTag("", "ServiceInfo");
		return xmlSerializer;
	}

	private XmlSerializer writeUpload(XmlSerializer xmlSerializer)
			throws IOException {
		xmlSerializer.startTag("", "Upload");
		// Reads CloudConfig.background at the moment of writing, so each request carries the value
		// current when it is built.
		xmlSerializer.attribute("", "background", Integer.toString(CloudConfig.background));
		xmlSerializer.endTag("", "Upload");
		return xmlSerializer;
	}

	public CloudRequestBuilder(CloudSession task, ContentValues deviceInfo,
			ArrayList apps, Context context) {
		this.deviceInfo = deviceInfo;
		this.apps = apps;
		this.context = context;
		this.task = task;
	}

	/**
	 * For requests that do not list apps: apps stays null and task is left unset.
	 */
	public CloudRequestBuilder(ContentValues deviceInfo, Context context) {
		this.deviceInfo = deviceInfo;
		this.apps = null;
		this.context = context;
	}

	/**
	 * Builds the app-scan request: the shared header elements, the Pkgs list, then a File named
	 * testjson whose ref follows the certificate refs, so with two certificates it gets ref 2.
	 * OperationCanceledException propagates when the session stops while packages are written.
	 */
	public String buildRequestXml() throws OperationCanceledException,IOException 
	{
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");
		xmlSerializer = writeMobileInfo(xmlSerializer);
		xmlSerializer = writeClientInfo(xmlSerializer);
		xmlSerializer = writeServiceInfo(xmlSerializer);
		xmlSerializer = writeUpload(xmlSerializer);
		xmlSerializer = writePackages(xmlSerializer);
		
		//增加文件节点用于接收json
		xmlSerializer.startTag("", "File");
		xmlSerializer.attribute("", "name", "testjson");
		xmlSerializer.attribute("", "ref", Integer.toString(refIndex++));
		xmlSerializer.endTag("", "File");
		
		xmlSerializer.endTag("", "Request");
		xmlSerializer.endDocument();
		LogUtil.logDebug("Cloud", new String(writer.toString().getBytes(),"utf-8"));
		return writer.toString();
	}

	public XmlSerializer writeMobileInfo(XmlSerializer xmlSerializer)
			throws IOException {

		String model = AppConstants.MODEL;

		xmlSerializer.startTag("", "MobileInfo");
		xmlSerializer.attribute("", "model", model);
		xmlSerializer.attribute("", "lang", FeatureSwitch.getLanguage());
		xmlSerializer.attribute("", "country", "86");
		xmlSerializer.attribute("", "imei", deviceInfo.getAsString("IMEI"));
		xmlSerializer.attribute("", "imsi", deviceInfo.getAsString("IMSI"));
		xmlSerializer.attribute("", "sms-center",
				AppHelper.getSmsCenterCode(context));
		xmlSerializer.attribute("", "apn", getApn(context));
		xmlSerializer.attribute("", "mcnc", DeviceInfo.getMcnc(context));
		xmlSerializer.endTag("", "MobileInfo");
		return xmlSerializer;
	}

	public XmlSerializer writeClientInfo(XmlSerializer xmlSerializer)
			throws IOException {
		xmlSerializer.startTag("", "ClientInfo");
		xmlSerializer.attribute("", "lang", FeatureSwitch.getLanguage());
		
		xmlSerializer.attribute("", "platform-id",AppConstants.PLATFORM_ID) ;
		xmlSerializer.attribute("", "sub-coop-id", IMConfigStore.getString(context, EnumIMConfig.chanelid)) ;
		xmlSerializer.attribute("", "edition-id", AppInfo.EDITION_ID) ;
		xmlSerializer.attribute("", "uid", AccountUtils.getUid(context)) ;
		// Both Boolean values are unboxed, so deviceInfo must contain isRootPower and
		// isAllowInstallOther or this line throws.
		xmlSerializer.attribute("", "cracked", Boolean.toString(deviceInfo.getAsBoolean("isRootPower")));
		xmlSerializer.attribute("", "allowUnkownSource", Boolean.toString(deviceInfo.getAsBoolean("isAllowInstallOther")));
		xmlSerializer.attribute("", "firmware-ver", AppConstants.FIRMWARE_VER);
		xmlSerializer.attribute("", "baseband-ver", "unknown");
		xmlSerializer.attribute("", "kernel-ver", "1");
		xmlSerializer.attribute("", "build-number", AppConstants.BUILD_NUMBER);
		xmlSerializer.endTag("", "ClientInfo");
		return xmlSerializer;
	}

	/**
	 * With a supplied apps list it only serialises the entries; otherwise it reads the installed
	 * packages, fills ApkInfo and certificate data for each, and keeps the built list in apps.
	 * refIndex is reset first so File refs start at 0 for every request.
	 */
	public XmlSerializer writePackages(XmlSerializer xml) throws OperationCanceledException,IOException 
	{
		xml.startTag("", "Pkgs");
		setRefIndex(0);
		if (apps != null) {
			Iterator ite = apps.iterator();
			while (ite.hasNext()) {
				ApkInfo apkInfo = (ApkInfo) ite.next();
				// Checked before each app, so a stopped session ends the loop between entries and
				// the exception leaves the Pkgs element unfinished.
				if (!task.isRunning) 
				{
					throw new OperationCanceledException();
				}
				// An error on one app is printed and that app skipped, so the rest of the list is
				// still written.
				try {
					xml = writeApkInfo(xml, apkInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			apps=new ArrayList();
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packs = PackageList.getInstalledPackages(context);
			int len = packs.size();
			int i = 0;
			int counter = 0;
			while (i < len) {
				ApkInfo apkInfo=new ApkInfo();
				if (!task.isRunning) 
				{
					throw new OperationCanceledException();
				}
				PackageInfo p = packs.get(i);
				
				try {
					// The id counter advances before anything that can throw, so a failing package
					// still uses up an id: if the second package throws, the third gets id "2".
					apkInfo.setId(counter++ + "");
					apkInfo.setName(p.applicationInfo.loadLabel(pm).toString());
					apkInfo.setPkgName(p.packageName);
					apkInfo.setInstallPath(p.applicationInfo.publicSourceDir);
					apkInfo.setInstallTime(CloudSession.getFileTime(p.applicationInfo.publicSourceDir));
					apkInfo.setManifest(loadManifest(apkInfo.getInstallPath()));
					//cert
					byte[] data = CloudSession.readFileBytes(context.getFilesDir().getAbsolutePath()+"/"+p.packageName);
					if(data==null||data.length<=0)
					{
						data = CloudSession.extractCertBytes(p.applicationInfo.publicSourceDir, ".RSA");
					if(data!=null&&data.length>0)
						CloudSession.saveFile(context.getFilesDir().getAbsolutePath()+"/"+p.packageName, data);
					}
					if(data!=null)
						apkInfo.setCert(data);
					//cert end
					xml = writeApkInfo(xml, apkInfo);
					// Only apps written without an exception are added, so the certificates
					// buildCertPacket appends follow the same order as the refs written here.
					apps.add(apkInfo);
				}catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
		}
		xml.endTag("", "Pkgs");
		return xml;
	}
	
	
	/**
	 * A null record gives a request with only the shared header elements.
	 */
	public String buildRateXml(ReviewRecord record) throws IOException{
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");
		xmlSerializer = writeMobileInfo(xmlSerializer);
		xmlSerializer = writeClientInfo(xmlSerializer);
		xmlSerializer = writeServiceInfo(xmlSerializer);
		xmlSerializer = writeUpload(xmlSerializer);
		if(record != null){
			xmlSerializer = writeRate(xmlSerializer, record);
		}
		xmlSerializer.endTag("", "Request");
		xmlSerializer.endDocument();
		return writer.toString();
	}

	public XmlSerializer writeRate(XmlSerializer xmlSerializer, ReviewRecord record) throws IOException{
		xmlSerializer.startTag("", "Rate");
		xmlSerializer.attribute("","serverId",record.getServerId());
		xmlSerializer.attribute("","pkgName",record.getPkgName());
		xmlSerializer.attribute("","name",record.getName());
		xmlSerializer.attribute("","versionCode",record.getVersionCode());
		xmlSerializer.attribute("","versionName",record.getVersionName());
		
		// A null score is sent as an empty attribute, while an empty string leaves the score
		// attribute out; content in Review follows the same rule.
		if (record.getScore() != null) {
			if(record.getScore().length()>0){
				xmlSerializer.attribute("", "score", record.getScore());
			}
		}else{
			xmlSerializer.attribute("", "score","");
		}
		xmlSerializer.attribute("", CloudDefs.ATTR_RATE_TYPE, record.getRateValue());
		xmlSerializer.endTag("", "Rate");
		
		xmlSerializer.startTag("", "Review");
		if (record.getContent() != null) {
			if(record.getContent().length()>0){
				xmlSerializer.attribute("", "content", record.getContent());
			}
		}else{
			xmlSerializer.attribute("", "content","");
		}
		xmlSerializer.endTag("", "Review");
		return xmlSerializer;
	}
	
	/**
	 * The whole UTF-8 document is the payload with no length prefix, since no file blobs follow
	 * it.
	 */
	public byte[] buildRatePacket(ReviewRecord record) throws IOException
	{
		ByteArrayOutputStream bas2 = new ByteArrayOutputStream();
		bas2.write(buildRateXml(record).getBytes("utf-8"));
		bas2.close();
		return buildPacket(12, bas2.toByteArray()); 
	}
	
	public XmlSerializer writeReview(XmlSerializer xmlSerializer, ReviewRecord record) throws IOException {
		xmlSerializer.startTag("", "Review");
		xmlSerializer.attribute("","serverId",record.getServerId());
		xmlSerializer.attribute("","pkgName",record.getPkgName());
		xmlSerializer.attribute("","name",record.getName());
		xmlSerializer.attribute("","versionCode",record.getVersionCode());
		xmlSerializer.attribute("","versionName",record.getVersionName());
		xmlSerializer.attribute("", "offset", record.getOffset());
		xmlSerializer.attribute("", "length", record.getLength());
		xmlSerializer.endTag("", "Review");
		return xmlSerializer;
	}
	
	public byte[] buildReviewPacket(ReviewRecord record) throws IOException {
		ByteArrayOutputStream bas2 = new ByteArrayOutputStream();
		bas2.write(buildReviewXml(record).getBytes("utf-8"));
		bas2.close();
		return buildPacket(14, bas2.toByteArray()); 
	}
	
	public String buildReviewXml(ReviewRecord record) throws IOException{
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");
		
		xmlSerializer = writeMobileInfo(xmlSerializer);
		xmlSerializer = writeClientInfo(xmlSerializer);
		xmlSerializer = writeServiceInfo(xmlSerializer);
		xmlSerializer = writeUpload(xmlSerializer);
		if(record != null){
			xmlSerializer = writeReview(xmlSerializer, record);
		}
		xmlSerializer.endTag("", "Request");
		xmlSerializer.endDocument();
		
		return writer.toString();
	}
	
	/**
	 * Writes the three library versions and a file list whose File entries appear only for files
	 * that exist under the app's files directory.
	 */
	public XmlSerializer writeLibraries(XmlSerializer xmlSerializer, ReviewRecord record) throws IOException{
		
		xmlSerializer.startTag("", "PSoftwarelib");
		xmlSerializer.attribute("","version",record.getPSoftwarelibVersion());
		xmlSerializer.endTag("", "PSoftwarelib");
		
		xmlSerializer.startTag("", "FSoftwarelib");
		xmlSerializer.attribute("","version",record.getFSoftwarelibVersion());
		xmlSerializer.endTag("", "FSoftwarelib");
		
		xmlSerializer.startTag("", "Furls");
		xmlSerializer.attribute("","version",record.getFurlsVersion());
		xmlSerializer.endTag("", "Furls");
		
		xmlSerializer.startTag("", CloudDefs.TAG_FILE_LIST);
		
		// Starting at -1 makes refs follow the files present: with both cert and sign files they
		// get 0 and 1, with only the sign file it gets 0.
		int count=-1;
		if(new File(context.getFilesDir() + CloudDefs.CERT_FILE_PATH).exists())
		{
			count=0;
			xmlSerializer.startTag("", "File");
			xmlSerializer.attribute("","name", record.getCertFileName());
			xmlSerializer.attribute("","ref", count+"");
			xmlSerializer.endTag("", "File");
		}
		
		if(new File(context.getFilesDir() + CloudDefs.SIGN_FILE_PATH).exists())
		{
			count++;
			xmlSerializer.startTag("", "File");
			xmlSerializer.attribute("","name", record.getSignFileName());
			xmlSerializer.attribute("","ref", count+"");
			xmlSerializer.endTag("", "File");
		}
		
		xmlSerializer.endTag("", CloudDefs.TAG_FILE_LIST);
		return xmlSerializer;
	}
	
	public String buildLibraryXml(ReviewRecord record) throws IOException{
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");
		
		xmlSerializer = writeMobileInfo(xmlSerializer);
		xmlSerializer = writeClientInfo(xmlSerializer);
		xmlSerializer = writeServiceInfo(xmlSerializer);
		xmlSerializer = writeUpload(xmlSerializer);
		
		if(record != null){
			xmlSerializer = writeLibraries(xmlSerializer, record);
		}
		xmlSerializer.endTag("", "Request");
		xmlSerializer.endDocument();
		
		LogUtil.logDebug("cloud", "Cloud Passage Request:  " + writer.toString());
		return writer.toString();
	}
	
	/**
	 * After the length-prefixed XML come the cert file then the sign file, each with a length
	 * prefix and only when it exists, matching the ref order written by writeLibraries. Each file
	 * is read twice, once for its length and once for its bytes.
	 */
	public byte[] buildLibraryPacket(ReviewRecord record) throws IOException
	{
		ByteArrayOutputStream bas2 = new ByteArrayOutputStream();
		byte[] xmlOut = buildLibraryXml(record).getBytes("utf-8");
		bas2.write(intToBytes(xmlOut.length));
		bas2.write(xmlOut);
		
		if (new File(context.getFilesDir() + CloudDefs.CERT_FILE_PATH).exists()) {
			bas2.write(intToBytes(FileUtil.readBytes(context.getFilesDir() + CloudDefs.CERT_FILE_PATH).length));
			bas2.write(FileUtil.readBytes(context.getFilesDir() + CloudDefs.CERT_FILE_PATH));
		}
		
		if (new File(context.getFilesDir() + CloudDefs.SIGN_FILE_PATH).exists()) {
			bas2.write(intToBytes(FileUtil.readBytes(context.getFilesDir() + CloudDefs.SIGN_FILE_PATH).length));
			bas2.write(FileUtil.readBytes(context.getFilesDir() + CloudDefs.SIGN_FILE_PATH));
		}
		bas2.close();
		
		return buildPacket(13, bas2.toByteArray()); 
	}

	/**
	 * Writes one Apk from a review record, with a File reference taken from the record and the
	 * record's content data as CDATA.
	 */
	public XmlSerializer writeApk(XmlSerializer xmlSerializer, ReviewRecord record) throws IOException {
		xmlSerializer.startTag("", "Apk");
		xmlSerializer.attribute("","id",record.getId());
		xmlSerializer.attribute("","pkgName",record.getPkgName());
		xmlSerializer.attribute("","name",record.getName());
		xmlSerializer.attribute("","versionCode",record.getVersionCode());
		xmlSerializer.attribute("","versionName",record.getVersionName());
		
		xmlSerializer.startTag("", "File");
		xmlSerializer.attribute("","name", record.getFileName());
		xmlSerializer.attribute("","ref", record.getFileRef());
		xmlSerializer.endTag("", "File");
		xmlSerializer.startTag("", CloudDefs.TAG_CONTENT);
		xmlSerializer.cdsect(record.getContentData());
		xmlSerializer.endTag("", CloudDefs.TAG_CONTENT);
		xmlSerializer.endTag("", "Apk");
		return xmlSerializer;
	}

	public String buildApkXml(ReviewRecord record) throws IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");
		xmlSerializer = writeMobileInfo(xmlSerializer);
		xmlSerializer = writeClientInfo(xmlSerializer);
		xmlSerializer = writeServiceInfo(xmlSerializer);
		xmlSerializer = writeUpload(xmlSerializer);
		if(record != null){
			xmlSerializer = writeApk(xmlSerializer, record);
		}
		xmlSerializer.endTag("", "Request");
		xmlSerializer.endDocument();
		return writer.toString();
	}

	/**
	 * Payload: little-endian length and XML from buildRequestXml, then length and bytes of each
	 * certificate found in apps, in the order of the refs writeApkInfo assigned. Calling
	 * buildRequestXml first is what fills apps when it started null.
	 */
	public byte[] buildCertPacket() throws OperationCanceledException,IOException 
	{
		ByteArrayOutputStream bas2 = new ByteArrayOutputStream();
		LogUtil.logDebug("CloudHandler", "begin getRequestXmlStr");
		byte[] xmlOut = buildRequestXml().getBytes("utf-8");
		LogUtil.logDebug("CloudHandler", "end getRequestXmlStr");
		bas2.write(intToBytes(xmlOut.length));
		bas2.write(xmlOut);

		LogUtil.logDebug("CloudHandler", "begin getCertRSA");
		if(apps!=null)
		{
		Iterator iter = apps.iterator();
		while (iter.hasNext()) {
			if (!task.isRunning) 
			{
				throw new OperationCanceledException();
			}
			ApkInfo apkInfo = (ApkInfo) iter.next();
			if (apkInfo.getCert() != null) {
				bas2.write(intToBytes(apkInfo.getCert().length));
				bas2.write(apkInfo.getCert());
			}
		}
		}
		LogUtil.logDebug("CloudHandler", "end getCertRSA");
		bas2.close();
		return buildPacket(31, bas2.toByteArray()); 
	}

	/**
	 * Appends the package's certificate after the XML, taken from the per-package cache file or,
	 * when that is absent or empty, extracted from the installed APK's .RSA entry and saved to the
	 * cache. getPackageInfo throws NameNotFoundException when the package is not installed.
	 */
	public byte[] buildApkPacket(ReviewRecord record) throws PackageManager.NameNotFoundException, IOException{
		ByteArrayOutputStream bas2 = new ByteArrayOutputStream();
		
		String xml = buildApkXml(record);
		byte[] xmlOut = xml.getBytes("utf-8");
		bas2.write(intToBytes(xmlOut.length));
		bas2.write(xmlOut);
		
			ApkInfo apkInfo=new ApkInfo();
			apkInfo.setPkgName(record.getPkgName());
			apkInfo.setInstallPath(context.getPackageManager().getPackageInfo(record.getPkgName(), PackageManager.GET_SIGNATURES).applicationInfo.publicSourceDir);
			byte[] data = CloudSession.readFileBytes(context.getFilesDir().getAbsolutePath()+"/"+apkInfo.getPkgName());
			if(data!=null&&data.length>0)
			{
			apkInfo.setCert(data);
			}
			else
			{
			apkInfo.setCert(CloudSession.extractCertBytes(apkInfo.getInstallPath(),".RSA"));
			CloudSession.saveFile(context.getFilesDir().getAbsolutePath()+"/"+record.getPkgName(), apkInfo.getCert());
			}
			if (apkInfo.getCert() != null) {
				
				if(data!=null&&data.length>0)
				{
					bas2.write(intToBytes(CloudSession.readFileBytes(context.getFilesDir().getAbsolutePath()+"/"+apkInfo.getPkgName()).length));
				}
				else
				{
					bas2.write(intToBytes(CloudSession.extractCertBytes(apkInfo.getInstallPath(),".RSA").length));
					CloudSession.saveFile(context.getFilesDir().getAbsolutePath()+"/"+record.getPkgName(), apkInfo.getCert());
				}
				bas2.write(apkInfo.getCert());
			}
		bas2.close(); 
		return buildPacket(15, bas2.toByteArray());
		
	}
	
	/**
	 * Same framing and optional cert and sign files as buildLibraryPacket, with the XML from
	 * buildProtectionXml and type 32.
	 */
	public byte[] buildProtectionPacket() throws PackageManager.NameNotFoundException, IOException{
		ByteArrayOutputStream bas2 = new ByteArrayOutputStream();
		
		String xml = buildProtectionXml();
		byte[] xmlOut = xml.getBytes("utf-8");
		bas2.write(intToBytes(xmlOut.length));
		bas2.write(xmlOut);
		
		if (new File(context.getFilesDir() + CloudDefs.CERT_FILE_PATH).exists()) {
			bas2.write(intToBytes(FileUtil.readBytes(context.getFilesDir() + CloudDefs.CERT_FILE_PATH).length));
			bas2.write(FileUtil.readBytes(context.getFilesDir() + CloudDefs.CERT_FILE_PATH));
		}
		
		if (new File(context.getFilesDir() + CloudDefs.SIGN_FILE_PATH).exists()) {
			bas2.write(intToBytes(FileUtil.readBytes(context.getFilesDir() + CloudDefs.SIGN_FILE_PATH).length));
			bas2.write(FileUtil.readBytes(context.getFilesDir() + CloudDefs.SIGN_FILE_PATH));
		}
		
		bas2.close(); 
		return buildPacket(32, bas2.toByteArray());
	}
	
	// endDocument() closes the still open Request tag
	public String buildProtectionXml() throws PackageManager.NameNotFoundException, IOException 
	{
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");
		xmlSerializer = writeMobileInfo(xmlSerializer);
		xmlSerializer = writeClientInfo(xmlSerializer);
		xmlSerializer = writeServiceInfo(xmlSerializer);
		xmlSerializer = writeUpload(xmlSerializer);
		
		// Only entries ProtectionManager marks as needing a report are listed; ids run from 0 in
		// list order.
		List<AppEntry> appEntryList = ProtectionManager.getInstance(context).getNeedReportEntries();

		xmlSerializer.startTag("", "Pkgs");
		int i = 0;
		for (AppEntry entry : appEntryList) {
			
			xmlSerializer.startTag("", "Apk");
			xmlSerializer.attribute("", "id", "" + i++);
			xmlSerializer.attribute("", "pkgName", entry.packageName);
			String appName="";
			if (context != null) {
				// getApplicationInfo throws NameNotFoundException for a package that is no longer
				// installed, which ends the whole build instead of skipping that entry.
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(entry.packageName, 0);
				appName = info.loadLabel(context.getPackageManager()).toString();
			}
			xmlSerializer.attribute("", "name", appName);
			xmlSerializer.attribute("", "class", toClassCode(entry.type));
			xmlSerializer.endTag("", "Apk");
		}
		xmlSerializer.endTag("", "Pkgs");
		
		xmlSerializer.endDocument();
		
		LogUtil.logDebug("cloud", "getCloudAddProtectionRequest: " + writer.toString());
		return writer.toString();
	}
}
