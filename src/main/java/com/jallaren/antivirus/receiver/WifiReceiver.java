/*
 * On a Wi-Fi network-state broadcast that reports a connected network, starts MainService with
 * command 3 if a non-empty upload_info.txt exists in the app's files directory. Nothing happens
 * while the ShowFirstPage flag is set, the product is registered, or AppHelper says the first page
 * should be shown.
 */
package com.jallaren.antivirus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.ProductUtil;

import java.io.File;

public class WifiReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        // A null action returns before the gating checks, which read prefs.
        if(action == null)
        {
            return;
        }
        
		if(IMConfigStore.getBoolean(context, NQSPFManager.EnumIMConfig.ShowFirstPage)
				|| ProductUtil.isProductRegistered(context)
				|| AppHelper.shouldShowFirstPage(context)
				) {
			return;
		}
        
        if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        {
            NetworkInfo networkInfo = intent
                    .getParcelableExtra( WifiManager.EXTRA_NETWORK_INFO );

            // Disconnect and connecting states carry a NetworkInfo that is not connected, so only
            // the connected transition acts.
            if(networkInfo != null && networkInfo.isConnected())
            {
                // retry a pending upload once connected
                File f = new File(context.getFilesDir() + "/upload_info.txt");
                // A missing or zero-length file means nothing is pending, so the service is not
                // started.
                if(f.exists() && f.length() > 0){
                    context.startService(MainService.createCommandIntent(context, 3));
            	}
            }
        }        
    }
}
