/*
 * Starts and stops real-time monitoring from commands. A start builds an SWIManager that registers
 * package receivers and directory watchers, optionally posting a running notification. A stop
 * unregisters them and drops the manager. The static mIsRuning flag turns a repeated start or stop
 * into a no-op, and commands other than start and stop are ignored by the switch.
 */
package com.jallaren.antivirus.scan;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.notification.NotificationUtil;

public class MonitorHandler {
	public static final String COMMAND_PARAMETER = "MonitorCommand";
	public static final int COMMAND_START = 0x1;
	public static final int COMMAND_STOP = 0x2;
	public static final int COMMAND_MONITOR_STOREAPP = 0x3;
	public static final int COMMAND_DOWNLOAD_COMPLETE = 0x4;
    
    private static SWIManager mSwiManager = null;
	/**
	 * Set before startMonitor runs and cleared before stopMonitor, so it guards against double
	 * registration.
	 */
	private static Boolean mIsRuning = false;
	
	public static void handleRealTimeMonitorCommand(Context context, Intent intent) {
		// A missing extra defaults to COMMAND_START, and this path never shows the notification.
		handleRealTimeMonitorCommand(context, intent.getIntExtra(COMMAND_PARAMETER,COMMAND_START), false);
    }
	
	public static void handleRealTimeMonitorCommand(Context context, int command, boolean show_notification) {
		switch(command) {
		case COMMAND_START:
			if( mIsRuning == false ) {
				mIsRuning = true;
				startMonitor(context, show_notification );
			}
			break;
		case COMMAND_STOP:
			if( mIsRuning ) {
				mIsRuning = false;
				stopMonitor( context );
			}
			break;
		}
	}
	
	/**
	 * Only reached while mIsRuning is true, so mSwiManager was set by startMonitor.
	 */
	private static void stopMonitor( Context context ){
		mSwiManager.unregisterWatchers();
		mSwiManager = null;
	}
	
	private static void startMonitor(Context context, boolean show_notification ){

	    // The cast requires a ContextWrapper (for example a Service or Application), or it throws
	    // ClassCastException.
	    mSwiManager = new SWIManager((ContextWrapper)context, context);
		mSwiManager.registerWatchers();
		
        if( show_notification ){
            showRealTimeNotification( context );
        }
	}
	
	public static void showRealTimeNotification( Context context ){
	    String content = context.getResources().getString(R.string.notify_realtime_running);
        NotificationUtil.showNotification( context, content );
	}
	
	public static void handleCommand( Context context, int command ) {
    }
}
