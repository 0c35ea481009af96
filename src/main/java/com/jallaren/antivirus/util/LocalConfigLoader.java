/*
 * Reads an XML test configuration from a fixed path under external storage and parses it with
 * ConfigXmlHandler.
 */
package com.jallaren.antivirus.util;

import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.SAXException;

public class LocalConfigLoader {
	private static LocalConfigLoader instance;
	private byte[] fileBytes = null;
	private ConfigXmlHandler handler = null;

	private LocalConfigLoader() {
	}

	/**
	 * Every call builds a new loader and reads the file again, replacing the static instance, so
	 * later edits to the file are picked up.
	 */
	public static LocalConfigLoader getInstance() {
		instance = new LocalConfigLoader();
		instance.load();
		return instance;
	}

	/**
	 * Read and parse errors are swallowed. When the file is absent or cannot be read, handler
	 * stays null.
	 */
	public synchronized void load() {
		File file;
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		file = new File(sdPath + "/nqtest/nqlocaldata.xml");

		if (file.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(file);

				fileBytes = new byte[(int) file.length()];
				inputStream.read(fileBytes);
				inputStream.close();

			} catch (FileNotFoundException e) {
				return;
			} catch (IOException el) {
				return;
			}
			try {
				handler = new ConfigXmlHandler();
				// The bytes are decoded with the platform default charset. When parsing stops with
				// a SAXException, the handler keeps the fields it had already filled.
				Xml.parse(new String(fileBytes), handler);
			} catch (SAXException el) {

			}
		}
	}
}
