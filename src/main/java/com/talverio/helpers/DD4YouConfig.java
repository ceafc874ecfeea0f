/*
 * Reports whether the device has a connected network by asking the system's connectivity service
 * on every call, with no cached answer.
 */
package com.talverio.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a connected network. */
public class DD4YouConfig {

    private final Context context;

    public DD4YouConfig(Context context) {
        this.context = context;
    }

    public boolean isInternetConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end as false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
