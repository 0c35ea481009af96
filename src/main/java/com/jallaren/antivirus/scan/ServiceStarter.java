/*
 * Runnable that starts MainService with the command intent built for code 5, using the handler's
 * context.
 */
package com.jallaren.antivirus.scan;

import android.content.Intent;

import com.jallaren.antivirus.services.MainService;

class ServiceStarter  implements Runnable {
	final BackgroundScanHandler handler;
	ServiceStarter(BackgroundScanHandler handler )
	{
		this.handler=handler;
		
	}
	@Override
	public void run() {

		Intent command=MainService.createCommandIntent(this.handler.mContext, 5);
		this.handler.mContext.startService(command);
	}

}
