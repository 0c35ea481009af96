/*
 * Turns worker messages whose what is 2001 into user alerts, and drops other messages. Types 1, 2,
 * 5 and 6 all show the same account_notify tip. Type 7 passes its ArrayList of viruses to
 * ScanHelper.reportVirusesToUser. Any other type does nothing.
 */
package com.jallaren.antivirus.protection;

import android.os.Handler;
import android.os.Message;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.ScanHelper;
import com.jallaren.antivirus.notify.TipNotifier;
import com.jallaren.antivirus.util.LogUtil;

import java.util.ArrayList;

class ProtectionHandler extends Handler
{
	final ProtectionController controller;
	
	ProtectionHandler(ProtectionController _controller)
	{
		// The no-argument Handler constructor binds to the looper of the constructing thread, the
		// one running ProtectionController.start or resume, so alerts are handled on that thread.
		super();
		
		this.controller = _controller;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		if(msg == null || msg.what != 2001)
		{
			return;
		}
		int type = msg.arg1;
		if (type == 1)
		{
			LogUtil.logDebug("ProtectionHandler", "type == ACCOUNT_PROTECTION_FLOAT");
			String message = controller.context.getResources().getString(R.string.account_notify);
			TipNotifier.show(controller.context, message);
		}
		else if (type == 5)
		{
			String message = controller.context.getResources().getString(R.string.account_notify);
			TipNotifier.show(controller.context, message);
		}
		else if (type == 2)
		{
			String message = controller.context.getResources().getString(R.string.account_notify);
			TipNotifier.show(controller.context, message);
		}
		else if (type == 6)
		{
			String message = controller.context.getResources().getString(R.string.account_notify);
			TipNotifier.show(controller.context, message);
		}
		else if (type == 7)
		{
			LogUtil.logDebug("ProtectionHandler", "handleMessage ProtectWorkThread.SHOW_VIRUS_APP_RUNNING");

			ArrayList virusList = (ArrayList) msg.obj; 
			if(virusList != null)
			{
				ScanHelper.reportVirusesToUser(controller.context, virusList);
			}
		}
	}
}
