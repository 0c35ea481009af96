/*
 * Receives a cloud scan's final result code, or an error code instead.
 */
package com.jallaren.antivirus.scan;

public interface CloudCallback {

	public void onCloudResult(int result) ;
	
	//network error etc
	public void onCloudError(int error);
	
}
