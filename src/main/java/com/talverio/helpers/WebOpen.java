package com.talverio.helpers;

import android.content.Intent;
import android.net.Uri;

import com.talverio.url.URLS;

/** Opens the shop's web site in the browser. */
public class WebOpen {

    public static void GoToURL() {
        ShopApplication.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLS.baseupc))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
