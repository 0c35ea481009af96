/*
 * Lazily builds one shared loader and, on first use, parses a test XML file from external storage
 * into a ConfigXmlHandler. It then serves single values from that handler by TestDataType.
 * getInstance does all the file reading under a class-level lock, and getTestData only reads the
 * fields the handler filled. If the file is absent or parsing fails, the fields set before the
 * failure are kept and the unset ones come back as null.
 */
package com.nq.sdk.common.test;

import android.os.Environment;
import android.util.Xml;

import com.nq.sdk.CommonDefine;
import com.nq.sdk.xp.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class TestDataLoader {

    private ConfigXmlHandler config = null;

    private static TestDataLoader instance = null;

    private TestDataLoader() {
    }

    public static synchronized TestDataLoader getInstance() {
        if (instance == null) {
            instance = new TestDataLoader();
            instance.config = new ConfigXmlHandler();
            // The path is fixed under the external storage root. No permission check happens here,
            // so a denied read ends in the catch below.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xpkr-sdk-test/xpkr-sdk-test.xml";
            Logger.log("Test file path:" + path);
            File f = new File(path);
            if (f.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(f);
                    // The whole file is read into one array sized from its length. The next line
                    // decodes it with the platform default charset.
                    byte[] buffer = new byte[(int) f.length()];
                    fis.read(buffer);
                    Xml.parse(new String(buffer), instance.config);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        }
        return instance;
    }

    public final String getTestData(TestDataType type) {
        String result = null;
        // With the flag off, every type yields an empty string. With the flag on, an unset value
        // or an unmatched type yields null, so callers must handle both results.
        if (CommonDefine.ENABLE_EXTRA_TEST_FILE) {
            if (config != null) {
                switch (type) {
                    case IMSI:
                        result = config.getImsi();
                        break;
                    case APP_ID:
                        result = config.getAppId();
                        break;
                    case IMEI:
                        result = config.getImei();
                        break;
                    case ANDROID_ID:
                        result = config.getAndroidId();
                        break;

                    case OS_VERSION:
                        result = config.getOsVersion();
                        break;
                    case PLATFORM_ID:
                        result = config.getPlatformId();
                        break;
                    case TRACKER_ID:
                        result = config.getTrackerId();
                        break;
                    case VERSION_NAME:
                        result = config.getVersionName();
                        break;
                    case WIFI_MAC:
                        result = config.getWifiMacAddr();
                        break;
                    default:
                        break;
                }
            }
        } else {
            result = "";
        }
        return result;
    }

    public final ConfigXmlHandler getConfig() {
        return config;
    }
}
