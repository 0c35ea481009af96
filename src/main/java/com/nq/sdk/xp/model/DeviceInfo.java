/*
 * Builds a single JSON object of device and locale identifiers taken from DeviceInfoProvider, plus
 * a flag for whether the package com.android.vending is installed. If any put throws, the
 * exception is printed and the partly filled object is returned, so keys after the failing one are
 * missing. A new object is built on every call, and nothing is cached or stored.
 */
package com.nq.sdk.xp.model;

import android.content.Context;

import com.nq.sdk.common.device.DeviceInfoProvider;
import com.nq.sdk.xp.common.util.CommonUtil;

import org.json.JSONObject;

public final class DeviceInfo {

    public DeviceInfo() {
    }

    public static JSONObject buildDeviceJson(Context context) {
        JSONObject deviceObj = new JSONObject();
        try {
            deviceObj.put("androidId", DeviceInfoProvider.getAndroidId(context));
            deviceObj.put("mac", DeviceInfoProvider.getMacAddress(context));
            deviceObj.put("imei", DeviceInfoProvider.getImei(context));
            deviceObj.put("imsi", DeviceInfoProvider.getImsi(context));
            deviceObj.put("model", DeviceInfoProvider.getModel());
            deviceObj.put("osVersion", DeviceInfoProvider.getOsVersion());
            deviceObj.put("osSdkInt", DeviceInfoProvider.getOsSdkInt());
            deviceObj.put("language", DeviceInfoProvider.getLanguage());
            deviceObj.put("publisherLanguage", DeviceInfoProvider.getPublisherLanguage(context));
            // hasGP is stored as the string "1" or "0", not as a number or boolean.
            deviceObj.put("hasGP", (CommonUtil.isPackageInstalled(context,
                    "com.android.vending") ? 1 : 0) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceObj;
    }
}
