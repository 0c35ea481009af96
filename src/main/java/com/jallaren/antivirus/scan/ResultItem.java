/*
 * Scan result that extends VirusItem with icon, cloud-verdict and leak fields; resultType marks it
 * as virus, risky or leak. The long constructor maps a level string onto EnumVirusEngine. equals
 * and hashCode key file results on fullPath and package results on packageName, which lets
 * hash-based collections deduplicate them. setVirusInfo copies the base VirusItem fields from
 * another item.
 */
package com.jallaren.antivirus.scan;

import android.graphics.drawable.Drawable;

import com.jallaren.antivirus.antiexploit.EnumAntiLeak;

public class ResultItem extends VirusItem {
    private static final long serialVersionUID = 1L;
    /**
     * Values for resultType; package results are equal only when their resultType also matches.
     */
    public static final int RESULTVIRUS = 0;
    public static final int RESULTRISKY = 1;
    public static final int RESULTLEAK = 2;
    public boolean isNativeEngineVirus = true;
    public boolean isDeleted = false;
    public Drawable icon;
    public int resultType = RESULTVIRUS;
    public String cloudServerId;
    public String cloudScore;
    public int cloudSecurity;
    public int cloudIconResId;
    public String cloudsecurityDesc;
    public EnumAntiLeak leakType;
    public int leakDeleteFlag = 0;
    
    public ResultItem() {
    }
    
    /**
     * sourceFile is stored as programName. vecLevel must be non-null, because toVirusEngine calls
     * a method on it.
     */
    public ResultItem(String packageName, String fullPath,
            String virusName, String category, String description, String desc, String cloudsecurityDesc, boolean isDeleted,int type, int resultType, boolean isNativeEngineVirus, String vecLevel, String sourceFile, long fileSize){
        this.packageName = packageName;
        this.fullPath = fullPath;
        this.virusName = virusName;
        this.category = category;
        this.description = description;
        this.desc = desc;
        this.cloudsecurityDesc = cloudsecurityDesc;
        this.isDeleted = isDeleted;
        this.type = type;
        this.resultType = resultType;
        this.isNativeEngineVirus = isNativeEngineVirus;
        this.classify = toVirusEngine(vecLevel);
        this.programName = sourceFile;
        this.fileSize = fileSize;
    }
    
    /**
     * Matches case-insensitively against each constant's toString(). Example: "PAYMENT" gives
     * payment, and an unrecognised "abc" falls through to other.
     */
    private EnumVirusEngine toVirusEngine(String vecLevel) {
        EnumVirusEngine ve;
        if(vecLevel.compareToIgnoreCase(EnumVirusEngine.other.toString())==0) {
            ve = EnumVirusEngine.other;
        } else if(vecLevel.compareToIgnoreCase(EnumVirusEngine.payment.toString())==0) {
            ve = EnumVirusEngine.payment;
        } else if(vecLevel.compareToIgnoreCase(EnumVirusEngine.privacy.toString())==0) {
            ve = EnumVirusEngine.privacy;
        } else if(vecLevel.compareToIgnoreCase(EnumVirusEngine.remote.toString())==0) {
            ve = EnumVirusEngine.remote;
        } else if(vecLevel.compareToIgnoreCase(EnumVirusEngine.spread.toString())==0) {
            ve = EnumVirusEngine.spread;
        } else if(vecLevel.compareToIgnoreCase(EnumVirusEngine.expense.toString())==0) {
            ve = EnumVirusEngine.expense;
        } else if(vecLevel.compareToIgnoreCase(EnumVirusEngine.system.toString())==0) {
            ve = EnumVirusEngine.system;
        } else if(vecLevel.compareToIgnoreCase(EnumVirusEngine.fraud.toString())==0) {
            ve = EnumVirusEngine.fraud;
        } else if(vecLevel.compareToIgnoreCase(EnumVirusEngine.rogue.toString())==0) {
           ve = EnumVirusEngine.rogue;
       } else if(vecLevel.compareToIgnoreCase(EnumVirusEngine.warning.toString())==0) {
           ve = EnumVirusEngine.warning;
       }else {
            ve = EnumVirusEngine.other;
        }
        return ve;
    }
    

    /**
     * File results need the same type and an equal non-null fullPath, with resultType ignored;
     * items of any other type, or of differing types, compare unequal.
     */
    public boolean equals(Object o) {
        if(o instanceof ResultItem){
            ResultItem rt = (ResultItem)o;
            if(this.type==VIRUS_FILE && this.type == rt.type) {
                return (fullPath != null && fullPath.equals(rt.fullPath));
            }
            // Type 2 items are equal when both are type 2 with the same resultType and an equal
            // packageName.
            if (this.type == VIRUS_PACKAGE && this.type == rt.type
                    && this.resultType == rt.resultType) {
                return (packageName != null && packageName.equals(rt.packageName));
            }
            
        }
        return false;
    }
    
    /**
     * Hashes the same key equals compares, so equal items share a hash; a null fullPath or
     * packageName throws NullPointerException.
     */
    public int hashCode(){
        return (type==VIRUS_FILE) ? fullPath.hashCode() : packageName.hashCode();
    }
    
    /**
     * Only VirusItem fields are copied; resultType, icon, cloud and leak fields keep their current
     * values.
     */
    public void setVirusInfo(VirusItem source){
        this.packageName = source.packageName;
        this.programName = source.programName;
        this.fileName = source.fileName;
        this.virusName = source.virusName;
        this.fullPath = source.fullPath;
        this.description = source.description;
        this.nickName = source.nickName;
        this.type = source.type;
        this.recognition = source.recognition;
        this.desc = source.desc;
        this.category = source.category;
        this.fileSize = source.fileSize;
        this.classify = source.classify;
    }
}
