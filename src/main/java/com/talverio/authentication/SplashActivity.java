/*
 * Shows an animated splash screen with the app's version, then checks the server's status before
 * opening the home screen. Without connectivity it hands off to Nointernet. On Android 13 and
 * above, the notification permission must be granted before callserver runs; otherwise callserver
 * runs right away. callserver sends an authenticated Volley GET. For each entry in the reply's
 * "data" array, it stores COD and deal settings in SessionManager, then either opens HomeActivity
 * or shows a maintenance dialog that cannot be dismissed. Network and JSON failures only show
 * toasts.
 */
package com.talverio.authentication;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talverio.R;
import com.talverio.activities.HomeActivity;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity
{
    ImageView imageView;
    /**
     * Set from PackageInfo.versionCode in onCreate; stays 0 if the package lookup fails.
     */
    int verCode;
    /**
     * Holds the activity itself, so the anonymous Volley listeners below can hand an activity
     * context to AlertDialog.Builder and Toast.
     */
    Context context = this ;
    TextView versionname ;

    String TAG = "SplashActivity" ;

    SessionManager sessionManager ;
    DD4YouConfig dd4YouConfig ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        imageView = findViewById(R.id.imageView);
        versionname = findViewById(R.id.version);
        Animation myanim = AnimationUtils.loadAnimation(this,R.anim.mytranition);
        imageView.startAnimation(myanim);

        sessionManager = new SessionManager(context);
        dd4YouConfig = new DD4YouConfig(context);

        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
             verCode = pInfo.versionCode;

            // For a versionName of "2.4" the label reads "v2.4".
            versionname.setText("v"+version);

        } catch (PackageManager.NameNotFoundException e) {
            // Version label stays empty
        }

        if(dd4YouConfig.isInternetConnectivity())
        {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); older
            // devices skip straight to the server call.
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.TIRAMISU)
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                {
                    callserver();

                } else {
                    // Here callserver is not called directly; it runs later from
                    // onRequestPermissionsResult once the user has answered.
                    requestNotificationPermission();
                }
            }else{

                callserver();
            }

        }else{
            Nointernet.callnointernet(context);
        }



    }
    /**
     * When Android reports that a rationale should be shown, this opens the app's system settings
     * page and still fires the permission request. The result arrives in
     * onRequestPermissionsResult.
     */
    private void requestNotificationPermission() {

        Log.i(TAG, "requestNotificationPermission: ");

        // Open the app's settings page when a rationale should be shown
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {

            Intent notificationIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Builds a "package:<this app>" URI so the settings screen opens on this app's
            // details.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            notificationIntent.setData(uri);
            startActivity(notificationIntent);
        }

        // Request the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                5555);
    }

    /**
     * Ignores requestCode and grantResults and re-checks the permission itself. A denial only
     * shows a toast, so the splash stays up with no server call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            callserver();
        } else {
            // Denied: show a message to the user
            Toast.makeText(this, "Must need nofitication permission to proceed ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With any intent extras present, it only toasts the "key" extra. Without extras, it queries
     * the server.
     */
    private void initial() {

        if(getIntent().getExtras() != null)
        {
            String key = getIntent().getExtras().getString("key");
            Toast.makeText(this,key , Toast.LENGTH_LONG).show();
        }else {
            callserver();
        }
    }

    /**
     * Builds and queues the status request. All navigation off the splash screen happens in its
     * response listener.
     */
    private void callserver() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URLS.SERVERSTATUS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // A non-JSON body, or a missing "success" or "data" field, throws
                    // JSONException. Because "data" is read before "success" is checked, a reply
                    // with success "0" but no data array reaches the catch instead of the
                    // maintenance dialog.
                    JSONObject object  = new JSONObject(response);
                    String success = object.getString("success");

                    JSONArray jsonArray = object.getJSONArray("data");

                    if(success.equals("1"))
                    {

                        // Every entry is handled in turn. Each one overwrites the stored COD
                        // settings and can open its own dialog or HomeActivity, so with several
                        // entries the last setCod call decides what the session holds.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            //Store COD settings in the session
                            sessionManager.setCod(jsonObject.getString("cod"),jsonObject.getString("codcharges"),jsonObject.getString("mincod"), jsonObject.getString("maxcod"),
                                    jsonObject.getString("codcharges2"), jsonObject.getString("mincod2"),jsonObject.getString("maxcod2"), jsonObject.getString("dualproducts"),
                                    jsonObject.getString("deal"),jsonObject.getString("dealend"),jsonObject.getString("popupstatus"),jsonObject.getString("popupimage"));

                            // Only "0" and "1" are acted on; any other status leaves the user on
                            // the splash screen.
                            if(jsonObject.getString("status").equals("0"))
                            {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setTitle("App Under Maintanence");
                                alertDialog.setMessage("Please Wait we are working into AppServer. Once it's completed we will notify or you may try again later. ");
                                alertDialog.setCancelable(false);
                                alertDialog.setPositiveButton("Okay", (dialog, which) -> {

                                    // finishAffinity finishes this activity and those below it in
                                    // the task that share its affinity, so "Okay" leaves rather
                                    // than retrying.
                                    finishAffinity();
                                });

                                alertDialog.create().show();

                            }else if(jsonObject.getString("status").equals("1"))
                            {
                                // HomeActivity starts 100 ms later. The splash activity is not
                                // finished here and stays beneath it in the back stack.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() { Intent i=new Intent(SplashActivity.this, HomeActivity.class);
                                        startActivity(i);
                                    }
                                }, 100);


                            }

                        }



                    }

                    // This is a separate if rather than an else. A success value other than "1" or
                    // "0" therefore shows nothing at all.
                    if(success.equals("0"))
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle("App Under Maintanence");
                        alertDialog.setMessage("Please Wait we are working into Appserver. Once it's completed we will notify or you may try again later. ");
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton("Okay", (dialog, which) -> {

                            finishAffinity();
                        });

                        alertDialog.create().show();
                    }

                } catch (JSONException e) {
                    // The exception text is appended to the toast, e.g.
                    // "Errororg.json.JSONException: ...".
                    Toast.makeText(context, "Error"+e.toString(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // NoConnectionError is a subclass of Volley's NetworkError, so it must be tested
                // before NetworkError to get the timeout message. Error types not listed here show
                // no message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    //TimeoutError or NoConnectionError
                    Toast.makeText(context, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError ) {
                    Toast.makeText(context, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {
                    Toast.makeText(context, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                }

            }
        }){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Basic auth uses the two URLS fields joined by a colon, e.g. "a:b" becomes "Basic
                // YTpi". NO_WRAP keeps Base64 from appending a newline, which would break the
                // header value.
                String credentials = URLS.baseu + ":" + URLS.baseup;
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }
        };



        // The first attempt waits up to 300000 ms (5 minutes) before timing out. With Volley's
        // defaults of one retry and a backoff multiplier of 1, the retry's timeout grows to 600000
        // ms.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        300000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        // Caching is off and the queue's cache is cleared on every call, so each call
        // reaches the server.
        stringRequest.setShouldCache(false);

        RequestQueue requestQueue = ShopApplication.queue(this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);

    }
}
