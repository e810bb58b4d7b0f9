/*
 * Wraps LocalBroadcastManager so a screen can listen for named actions inside the app and any code
 * can send them. A subclass supplies onReceive, the constructor fixes the filter, and register and
 * unregister attach and detach this object. The static send methods broadcast an intent to every
 * registered receiver whose filter holds its action.
 */
package com.fenlario.mangabaseng.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A receiver for one or several actions, sent and received within the app only.
 */
public abstract class ActionReceiver extends BroadcastReceiver {

    private LocalBroadcastManager manager;
    private IntentFilter filter = new IntentFilter();

    public ActionReceiver(Context context, String action) {
        this(context, new String[]{action});
    }

    public ActionReceiver(Context context, String[] actions) {
        manager = LocalBroadcastManager.getInstance(context);
        // All actions share one filter, so onReceive must tell them apart by the intent's action.
        for (String action : actions)
            filter.addAction(action);
    }

    public void register() {
        manager.registerReceiver(this, filter);
    }

    /**
     * Does nothing when the receiver is not registered.
     */
    public void unregister() {
        manager.unregisterReceiver(this);
    }

    /**
     * extras may be null.
     */
    public static void send(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null)
            intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void send(Context context, String action, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(key, value);
        send(context, action, extras);
    }
}
