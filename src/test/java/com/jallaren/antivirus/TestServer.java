/*
 * Holds one ProtocolServer for all tests, created by the first start call at the port of
 * AppConfig.SERVER's URI, and offers a polling wait for results of the app's threads.
 */
package com.jallaren.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallaren.antivirus.common.AppConfig;
import com.jallaren.antivirus.stubs.ProtocolServer;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;


/**
 * The stand-in protocol server (stubs/) of the tests, at the port of the "security.server" property
 * (the pom reserves a free port for it), and waiting for what the app does on its threads.
 */
public class TestServer {
	private static ProtocolServer server;

	public static synchronized ProtocolServer start() throws IOException {
		if (server == null) {
			// The port is read only on this first call; later starts return the running server.
			server = new ProtocolServer(URI.create(AppConfig.SERVER).getPort());
		}
		return server;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			// Cleared so the next start makes a new server.
			server = null;
		}
	}

	/** Runs the main looper until done holds; false after 20 s. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		// 1000 rounds of 20 ms sleep give the 20 s limit, not counting the time idle and done
		// take.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
