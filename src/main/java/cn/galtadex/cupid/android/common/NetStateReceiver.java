/*
 * Keeps a static list of listeners and at most one registered receiver for the connectivity
 * broadcast. register and unregister each act only when the receiver's current presence allows it,
 * so repeated calls change nothing. Each broadcast checks availability again through NetworkUtils
 * and calls exactly one of the two listener methods on every listener.
 */
package cn.galtadex.cupid.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.galtadex.cupid.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the connectivity broadcast while registered and tells every listener whether the
 * network is now connected.
 */
public class NetStateReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances. Every access locks on the class.
     */
    private static final List<NetworkStateListener> listeners = new ArrayList<>();
    private static NetStateReceiver receiver;

    public static synchronized void addListener(NetworkStateListener listener) {
        // A listener added twice is still told only once per broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registers one receiver for the connectivity broadcast; a second call does nothing.
     */
    public static synchronized void register(Context context) {
        if (receiver == null) {
            receiver = new NetStateReceiver();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void unregister(Context context) {
        if (receiver != null) {
            // unregisterReceiver throws for a receiver that this context never registered, so pass
            // the same context used in register.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read fresh each time and no previous value is kept, so the same state can
        // be reported twice in a row.
        boolean connected = NetworkUtils.isNetworkAvailable(context);
        // A copy, so a listener may remove itself while being told.
        List<NetworkStateListener> copy;
        synchronized (NetStateReceiver.class) {
            copy = new ArrayList<>(listeners);
        }
        for (NetworkStateListener listener : copy) {
            if (connected) {
                listener.onNetworkConnected();
            } else {
                listener.onNetworkDisconnected();
            }
        }
    }

    public interface NetworkStateListener {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }
}
