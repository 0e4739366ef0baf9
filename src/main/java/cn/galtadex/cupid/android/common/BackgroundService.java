/*
 * Process-wide singleton that watches connectivity through NetStateReceiver and asks DataLoader to
 * load data whenever the network comes up. The constructor registers the listener and the
 * receiver; stop undoes both and clears the instance, so the next getInstance builds and registers
 * a fresh one. firstNetworkPending tells loadData whether this is the first connection since start
 * or since the last checkNetwork.
 */
package cn.galtadex.cupid.android.common;

import android.content.Context;

import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.NetworkUtils;

public class BackgroundService {

    private Context context;
    private boolean firstNetworkPending;

    private static BackgroundService instance;

    /**
     * networkListener is a field initializer and runs before this body, so it is non-null when
     * added.
     */
    private BackgroundService(Context context) {
        this.context = context;
        NetStateReceiver.addListener(networkListener);
        NetStateReceiver.register(this.context);
        firstNetworkPending = true;
        LogUtils.logMessage("后台服务-开始监听网络");
    }

    /**
     * The context is used only on first creation; later calls return the existing instance and
     * ignore it.
     */
    public static synchronized BackgroundService getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundService(context);
        }
        return instance;
    }

    public static synchronized void ensureStarted(Context context){
        if(instance == null){
            getInstance(context);
        } else {
            // An existing service re-checks connectivity at once and re-arms firstNetworkPending,
            // so a reachable network triggers loadData(true) again.
            getInstance(context).checkNetwork();
        }
    }

    private void checkNetwork() {
        firstNetworkPending = true;
        if (NetworkUtils.isNetworkAvailable(context)) {
            onNetworkAvailable();
        } else {
            onNetworkLost();
        }
    }


    private void onNetworkLost() {
    }

    public void stop(){
        NetStateReceiver.unregister(context);
        NetStateReceiver.removeListener(networkListener);
        instance = null;
        LogUtils.logMessage("后台服务-停止监听网络");
    }

    private void onNetworkAvailable() {
        DataLoader.getInstance().loadData(firstNetworkPending);
        if (firstNetworkPending) {
            firstNetworkPending = false;
            LogUtils.logMessage("后台服务-全局网络监听-有网");
        } else {
            LogUtils.logMessage("后台服务-全局网络监听-第二次有网");
        }
    }

    private NetStateReceiver.NetworkStateListener networkListener = new NetStateReceiver.NetworkStateListener() {

        @Override
        public void onNetworkDisconnected() {
            onNetworkLost();
        }

        @Override
        public void onNetworkConnected() {
            onNetworkAvailable();
        }
    };

}
