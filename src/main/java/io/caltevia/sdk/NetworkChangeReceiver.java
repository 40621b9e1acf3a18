package io.caltevia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the device's connectivity: losing the network closes the chat connection, and getting
 * it back reconnects, unless the app itself disconnected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private boolean connected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        if (now == connected) {
            return;
        }
        connected = now;
        if (!now) {
            CalteVia.instance.transportManager.disconnectWithNotify();
        } else if (!CalteVia.instance.isReconnectBlocked()) {
            CalteVia.instance.transportManager.ensureConnected();
        }
    }

    boolean isConnected() {
        return connected;
    }
}
