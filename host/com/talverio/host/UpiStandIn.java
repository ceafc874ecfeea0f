package com.talverio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.standin.upi.UpiAppActivity;

import org.robolectric.shadows.ShadowPackageManager;

/** Makes the UPI app stand-in known to Robolectric's package manager as an installed app answering upi://pay. */
public final class UpiStandIn {
    private UpiStandIn() {
    }

    public static void register(Context context) {
        ComponentName app = new ComponentName("com.standin.upi", UpiAppActivity.class.getName());
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(app).nonLocalizedLabel = "UPI Stand-in";
        IntentFilter pay = new IntentFilter(Intent.ACTION_VIEW);
        // An implicit startActivity matches only filters that carry CATEGORY_DEFAULT.
        pay.addCategory(Intent.CATEGORY_DEFAULT);
        pay.addDataScheme("upi");
        pm.addIntentFilterForActivity(app, pay);
    }
}
