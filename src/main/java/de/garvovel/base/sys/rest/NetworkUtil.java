/*
 * Reports whether any Wi-Fi or mobile network is connected, using a ConnectivityManager looked up
 * once from the application. Any exception during the check is logged as a warning and reported as
 * no network.
 */
package de.garvovel.base.sys.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.sys.util.Logger;

public final class NetworkUtil {

    private static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
    private static final int TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE;

    /**
     * Cached after the first successful lookup; if the service is not a ConnectivityManager, it
     * stays null and the lookup is retried on the next call.
     */
    private static ConnectivityManager manager;

    public static boolean isNetworkAvailable() {

        ConnectivityManager manager = getConnectivityManager();
        if (manager != null) {

            try {
                // Every known network is checked first, and the active network info is consulted
                // only as a fallback when none of them matched.
                for (Network network : manager.getAllNetworks()) {
                    if (isConnected(manager.getNetworkInfo(network))) {
                        return true;
                    }
                }
                return isConnected(manager.getActiveNetworkInfo());

            } catch (Exception e) {
                final String error = e.getMessage();
                Logger.warn(NetworkUtil.class, "unable to check network connectivity: " + error);
            }
        }
        return false;
    }

    public static boolean isConnected(final NetworkInfo info) {

        // Network types other than mobile and Wi-Fi count as not connected here.
        return info != null && (info.getType() == TYPE_MOBILE || info.getType() == TYPE_WIFI) && info.isConnected();
    }

    private static ConnectivityManager getConnectivityManager() {

        if (manager == null) {

            Object service = BaseApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (service instanceof ConnectivityManager) {
                manager = (ConnectivityManager) service;
            }
        }
        return manager;
    }
}
