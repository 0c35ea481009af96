/*
 * Checks the binary scan packet that CloudRequestBuilder builds for a list of ApkInfo. The packet
 * is a four-byte header followed by a compressed little-endian body. The body holds a
 * length-prefixed XML request and then each present certificate as a length and its bytes. The
 * helpers build the apps and device values, make the packet from a running CloudSession, strip the
 * header and decompress, then read the XML off the front of the body so each test can read what
 * follows.
 */
package com.jallaren.antivirus.cloud.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.jallaren.antivirus.cloud.transfer.ApkInfo;
import com.jallaren.antivirus.cloud.transfer.CloudSession;
import com.jallaren.tools.Compressor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class CloudRequestBuilderTest {

	/**
	 * An app with a fixed install path and time and an empty local verdict; cert may be null.
	 */
	static ApkInfo apk(String id, String packageName, byte[] cert) {
		ApkInfo apk = new ApkInfo();
		apk.setId(id);
		apk.setPkgName(packageName);
		apk.setName(packageName);
		apk.setInstallPath("/data/app/" + packageName + ".apk");
		apk.setInstallTime("0");
		apk.setLocalScanVirusName("");
		apk.setCert(cert);
		return apk;
	}

	/**
	 * The device values the builder reads: two ids and two flags, both false.
	 */
	static ContentValues device() {
		ContentValues device = new ContentValues();
		device.put("IMEI", "1");
		device.put("IMSI", "2");
		device.put("isRootPower", Boolean.FALSE);
		device.put("isAllowInstallOther", Boolean.FALSE);
		return device;
	}

	static ByteBuffer payload(byte[] packet) throws Exception {
		// Drops the four header bytes before decompressing; the lengths read later are
		// little-endian.
		return ByteBuffer.wrap(Compressor.decompress(Arrays.copyOfRange(packet, 4, packet.length)))
				.order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The scan packet of the apps, built as a running session's request task builds it. */
	static byte[] certPacket(ArrayList apps) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CloudSession session = CloudSession.create(context);
		// isRunning is set so the builder works as it does inside a running session.
		session.isRunning = true;
		return new CloudRequestBuilder(session, device(), apps, context).buildCertPacket();
	}

	static String xml(ByteBuffer payload) throws Exception {
		// The body's first int is the XML length in bytes; reading it leaves the buffer at the
		// first certificate.
		byte[] xml = new byte[payload.getInt()];
		payload.get(xml);
		return new String(xml, "UTF-8");
	}

	@Test
	public void scanPacketIsHeaderThenCompressedXmlAndCertificatesInRefOrder() throws Exception {
		ArrayList apps = new ArrayList();
		apps.add(apk("0", "com.example.a", new byte[] { 1, 2, 3 }));
		apps.add(apk("1", "com.example.b", null));
		apps.add(apk("2", "com.example.c", new byte[] { 9 }));
		byte[] packet = certPacket(apps);
		// The header is four fixed bytes that stay outside the compressed body.
		assertArrayEquals(new byte[] { 5, 1, 1, 31 }, Arrays.copyOf(packet, 4));
		ByteBuffer payload = payload(packet);
		String request = xml(payload);
		assertTrue(request, request.contains("pkgName=\"com.example.c\""));
		// Refs number the attached files; the request must name a cert.rsa at ref 1 and a testjson
		// file at ref 2.
		assertTrue(request, request.contains("name=\"cert.rsa\" ref=\"1\""));
		assertTrue(request, request.contains("name=\"testjson\" ref=\"2\""));
		// Only two certificates follow the XML, 3 bytes and then 1 byte; the null certificate adds
		// nothing, so the buffer ends right after the second.
		assertEquals(3, payload.getInt());
		byte[] cert = new byte[3];
		payload.get(cert);
		assertArrayEquals(new byte[] { 1, 2, 3 }, cert);
		assertEquals(1, payload.getInt());
		assertEquals(9, payload.get());
		assertEquals(0, payload.remaining());
	}

	@Test
	public void appWithoutLocalVerdictIsWrittenWholeWithItsCertificate() throws Exception {
		ArrayList apps = new ArrayList();
		ApkInfo unscanned = apk("0", "com.example.a", new byte[] { 1 });
		// The verdict is null rather than empty, and the app must still be written as a full Apk
		// element.
		unscanned.setLocalScanVirusName(null);
		apps.add(unscanned);
		apps.add(apk("1", "com.example.b", new byte[] { 2 }));

		ByteBuffer payload = payload(certPacket(apps));
		NodeList apks = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml(payload)))).getElementsByTagName("Apk");
		assertEquals(2, apks.getLength());
		// The second app's first File element refers to its certificate as ref 1.
		Element secondCert = (Element) ((Element) apks.item(1)).getElementsByTagName("File").item(0);
		assertEquals("1", secondCert.getAttribute("ref"));
	}
}
