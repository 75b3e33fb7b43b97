/*
 * Restarts BatteryRemoteService whenever this receiver gets any broadcast, starting it through the
 * application context.
 */
package com.privira.battery.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.privira.battery.service.BatteryRemoteService;

public class ServiceMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context ctx = context.getApplicationContext();
        // Without an application context there is nothing to start the service from, so the
        // broadcast is dropped.
        if(ctx == null)
        {
            return;
        }
        // From Android O on, the service is started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(new Intent(context, BatteryRemoteService.class));
        } else {
            ctx.startService(new Intent(context, BatteryRemoteService.class));
        }
    }
}
