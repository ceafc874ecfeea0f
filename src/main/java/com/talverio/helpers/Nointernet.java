/*
 * Shows an alert asking the user to turn on mobile data or Wi-Fi. Its only button starts
 * HomeActivity.
 */
package com.talverio.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.talverio.activities.HomeActivity;

/** The dialog shown without a network; RETRY goes to the home screen. */
public class Nointernet {

    public static void callnointernet(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Internet Conncetion");
        builder.setMessage("Please Turn on Your MobileData or Connect to Wifi Network");
        // Back and taps outside cannot dismiss it, so RETRY is the only way out, and it starts
        // HomeActivity whatever the network state.
        builder.setCancelable(false);
        builder.setPositiveButton("RETRY", (dialog, which) -> context.startActivity(new Intent(context, HomeActivity.class)));
        builder.create().show();
    }
}
