/*
 * Runnable that creates a fresh CloudScanController, registers the controller as its callback and
 * cloud-scans apkInfos. Any exception goes to the controller's listener as error 2.
 */
package com.jallaren.antivirus.scan;

class ScanTask implements Runnable {

	final ScanController controller;
	ScanTask(ScanController c){
		
		this.controller=c;
	}
	
	@Override
	public void run() {	
		
		   controller.cloudScanner=new CloudScanController(controller.context);
		   controller.cloudScanner.setListener(controller);
		   try {
			controller.cloudScanner.startCloudScan(controller.apkInfos); 
		} catch (Exception e) {
			if (controller.listener!=null){
				  controller.listener.onScanErr(2);	
			}
		}
		

	}

}
