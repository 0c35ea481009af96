/*
 * Collects the text of a flat XML test-configuration document into string fields through SAX
 * callbacks, one field per recognised element name. startElement clears a shared buffer,
 * characters appends each text chunk the parser hands over, and endElement copies the buffered
 * text into the field whose name matches the closing tag, ignoring case, then clears the buffer
 * again. A field stays null until its element has been parsed. Private fields are read through
 * getters and public ones are read directly.
 */
package com.nq.sdk.common.test;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public final class ConfigXmlHandler extends DefaultHandler2 {

    /**
     * Holds the text of the element that is currently open. characters may be called several times
     * for one text node, so the pieces are joined here before endElement reads them.
     */
    private StringBuffer buffer = new StringBuffer();
    private String imsi;
    private String appId;

    private String imei;
    private String androidId;
    private String osVersion;
    private String wifiMacAddr;
    private String trackerId;
    private String platformId;
    private String versionName;

    // custom
    public String customCampaignId;
    public String customCampaignAppName;
    public String customCampaignPackageName;
    public String customCampaignUrl;

    public String krUrl;
    /**
     * Starts as true, so it stays true unless an authenticateEnabled element is parsed with the
     * text false.
     */
    public boolean authenticateEnabled = true;
    public String supportLanguage;


    @Override
    public void characters(char[] ch, int start, int length) {
        // Appends rather than assigns, since a parser may split one text node across several
        // calls.
        buffer.append(ch, start, length);
    }

    /**
     * @return the osVersion
     */
    public final String getOsVersion() {
        return osVersion;
    }

    /**
     * @return the wifiMacAddr
     */
    public final String getWifiMacAddr() {
        return wifiMacAddr;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Tags are matched on their local name, ignoring case. An unknown element falls through
        // every branch and its text is dropped. A repeated element overwrites the earlier value,
        // so the last one wins.
        if (localName.equalsIgnoreCase("imsi")) {
            imsi = buffer.toString();
        } else if (localName.equalsIgnoreCase("imei")) {
            imei = buffer.toString();
        } else if (localName.equalsIgnoreCase("androidId")) {
            androidId = buffer.toString();
        } else if (localName.equalsIgnoreCase("osVersion")) {
            osVersion = buffer.toString();
        } else if (localName.equalsIgnoreCase("wifiMacAddr")) {
            wifiMacAddr = buffer.toString();
        } else if (localName.equalsIgnoreCase("appId")) {
            appId = buffer.toString();
        } else if (localName.equalsIgnoreCase("trackerId")) {
            trackerId = buffer.toString();
        } else if (localName.equalsIgnoreCase("platformId")) {
            platformId = buffer.toString();
        } else if (localName.equalsIgnoreCase("versionName")) {
            versionName = buffer.toString();
        }

        ////////////// custom ///////////////////////
        else if (localName.equalsIgnoreCase("customCampaignId")) {
            customCampaignId = buffer.toString();
        } else if (localName.equalsIgnoreCase("customCampaignAppName")) {
            customCampaignAppName = buffer.toString();
        } else if (localName.equalsIgnoreCase("customCampaignPackageName")) {
            customCampaignPackageName = buffer.toString();
        } else if (localName.equalsIgnoreCase("customCampaignUrl")) {
            customCampaignUrl = buffer.toString();
        }

        //////////////////// kr ////////////////////////
        else if (localName.equalsIgnoreCase("krUrl")) {
            krUrl = buffer.toString();
        } else if (localName.equalsIgnoreCase("supportLanguage")) {
            supportLanguage = buffer.toString();
        } else if (localName.equalsIgnoreCase("authenticateEnabled")) {
            // Only the text false, in any letter case, turns this off. An empty element, true or
            // any other text turns it back on: "FALSE" gives false and "no" gives true.
            if ("false".equalsIgnoreCase(buffer.toString())) {
                authenticateEnabled = false;
            } else {
                authenticateEnabled = true;
            }
        }

        // Cleared after every closing tag, so the text of one element is not carried into the
        // value of the next.
        buffer.setLength(0);
    }

    /**
     * @return the imei
     */
    public final String getImei() {
        return imei;
    }

    /**
     * @return the androidId
     */
    public final String getAndroidId() {
        return androidId;
    }


    /**
     * @return the imsi
     */
    public final String getImsi() {
        return imsi;
    }

    /**
     * @return the appId
     */
    public final String getAppId() {
        return appId;
    }

    /**
     * @return the trackerId
     */
    public final String getTrackerId() {
        return trackerId;
    }

    /**
     * @return the platformId
     */
    public final String getPlatformId() {
        return platformId;
    }

    /**
     * @return the versionName
     */
    public final String getVersionName() {
        return versionName;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Clearing on start drops the whitespace between elements, so each value holds only the
        // text inside its own tags.
        buffer.setLength(0);
    }


}
