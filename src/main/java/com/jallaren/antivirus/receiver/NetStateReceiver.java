/*
 * Starts MainService with command 1 on any broadcast, at most once per process. The start happens
 * only while the ShowFirstPage flag is false and the product is not registered.
 */
package com.jallaren.antivirus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.ProductUtil;

public class NetStateReceiver extends BroadcastReceiver {

    /**
     * Process-wide flag that nothing here resets, so after one start later broadcasts do nothing
     * until the process restarts.
     */
    private static boolean serviceStarted = false;

    public void onReceive(Context context, Intent intent)
    {
        startMainService(context, intent);
    }

    /**
     * Static so other code can trigger the same guarded start; the intent argument is not read.
     */
    public static void startMainService(Context context, Intent intent){
        if(!serviceStarted
                && !IMConfigStore.getBoolean(context, NQSPFManager.EnumIMConfig.ShowFirstPage)
                && !ProductUtil.isProductRegistered(context)){

            serviceStarted = true;
            context.startService(MainService.createCommandIntent(context, 1));
        }
    }

}
