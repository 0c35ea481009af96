/*
 * A plain record of public fields describing one stored item, with no logic or validation.
 */
package com.nq.sdk.xp.model;

public final class DataEntry {
    public String itemKey;
    public int itemState;
    public String itemName;
    public String itemPath;
    public long sizeBytes;
    public int itemVersion;
    public int itemType;
    public String itemUrl;
}
