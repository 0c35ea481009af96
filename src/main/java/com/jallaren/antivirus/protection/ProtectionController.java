/*
 * Runs app protection as a singleton. start registers with TopActivityMonitor and starts a
 * ProtectWorkThread, each top-app change is passed to that worker, and stop unregisters and
 * destroys it. handleCommand maps the BlockCommand extra, which defaults to 1, to start (1), stop
 * (2) or resume (4); other values do nothing. stop keeps the handler, so a later resume reuses it,
 * while start always makes a new one.
 */
package com.jallaren.antivirus.protection;

import android.content.Context;
import android.content.Intent;

import com.jallaren.antivirus.services.TopActivityMonitor;
import com.jallaren.antivirus.services.TopAppListener;

public class ProtectionController implements TopAppListener
{
	private static ProtectionController instance;
	Context context;

	private ProtectWorkThread worker = null;
	private boolean running = false;
	
	private ProtectionHandler handler = null;
	
	private ProtectionController(Context context)
	{
		this.context = context;
	}

	/**
	 * The context from the first call is kept, and later contexts are ignored.
	 */
	public static synchronized ProtectionController getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ProtectionController(context);
		}

		return instance;
	}
	
	public static void handleCommand(Context context, Intent intent)
	{
		int blockCommand = intent.getIntExtra("BlockCommand", 1);

		if (blockCommand == 1)
		{
			getInstance(context).start();
		}
		else if (blockCommand == 2)
		{
			getInstance(context).stop();
		}
		else if (blockCommand == 4)
		{
			getInstance(context).resume();
		}
	}

	public void start()
	{
		// The running flag keeps a second start from adding the listener and a worker twice.
		if(running)
		{
			return;
		}

		running = true;
		
		TopActivityMonitor.getInstance(context).addListener(this);
		
		handler = new ProtectionHandler(this);
		
		worker = new ProtectWorkThread(context, handler);
		worker.start();
	}

	@Override
	public void onTopAppChanged(String appName)
	{
		if(worker != null) 
		{
			worker.checkPackage(appName);
		}
	}

	public void stop()
	{		
		TopActivityMonitor.getInstance(context).removeListener(this);
		
		if(worker != null)
		{
			worker.destroy();
			worker = null;
		}

		running = false;
	}

	/**
	 * Refreshes payment URLs on a live worker, or starts a new one and registers with
	 * TopActivityMonitor as start() does.
	 */
	public void resume()
	{
		if (worker != null)
		{
			worker.refreshPaymentUrls();
		}
		else
		{
			if(handler == null) {
				handler = new ProtectionHandler(this);
			}
			
			worker = new ProtectWorkThread(context, handler);
			worker.start();
			running = true;
			TopActivityMonitor.getInstance(context).addListener(this);
		}
	}

	@Override
	public int getPriority()
	{
		return 100;
	}
}
