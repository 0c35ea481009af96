/*
 * Holds one app's cache entry for the list: its label, its package name and its size, already
 * formatted as text such as "1.50 MB".
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

public class CacheItem {
  private String label;
  private String size;
  String packageName;

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getSize() {
    return size;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }
}
