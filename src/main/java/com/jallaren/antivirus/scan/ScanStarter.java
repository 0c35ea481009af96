/*
 * Runnable that tells the handler to start scanning only if ScanController.getState() returns 0
 * when it runs.
 */
package com.jallaren.antivirus.scan;

class ScanStarter  implements Runnable  {
	final BackgroundScanHandler handler;
	ScanStarter ( BackgroundScanHandler handler)
	{   this.handler=handler;
	}
	@Override
	public void run() {
		
		if (ScanController.getState() ==0)
    	{   
		  handler.startScan();

    	}
		
		
	}

}
