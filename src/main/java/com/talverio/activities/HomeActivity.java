/*
 * Hosts the main screen of a shopping app for a logged-in user: a side drawer, a bottom tab bar
 * and one fragment container whose content the tabs swap. onCreate routes by connectivity and by
 * the stored session. Unverified users go to OTP verification and logged-out users go to login.
 * Verified users get initial(), which wires the drawer and tabs, shows an optional daily popup,
 * starts an in-app update check and sends a profile check that can log the user out. The
 * SessionManager user map is the shared state read throughout, and cart add and remove requests
 * take the calling fragment so it can be reloaded when the reply arrives. Every server call is a
 * Volley POST with the same Basic Authorization header and reports failures by toast.
 */
package com.talverio.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.talverio.R;
import com.talverio.authentication.About_us;
import com.talverio.authentication.ActivityChangePass;
import com.talverio.authentication.CancelationPolicy;
import com.talverio.authentication.EditProfileActivity;
import com.talverio.authentication.LoginMobileVerify;
import com.talverio.authentication.OtpVerify;
import com.talverio.authentication.PrivacyPolicy;
import com.talverio.fragments.FragmentEnquiry;
import com.talverio.fragments.FragmentHome;
import com.talverio.fragments.FragmentNew;
import com.talverio.fragments.FragmentNewsFeed;
import com.talverio.fragments.FragmentOffers;
import com.talverio.helpers.CircleImageView;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.WebOpen;
import com.talverio.model.ProductModel;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;
import com.squareup.picasso.Picasso;

import eu.dkaratzas.android.inapp.update.Constants;
import eu.dkaratzas.android.inapp.update.InAppUpdateManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initial() as the drawer's item listener, so drawer taps reach
 * onNavigationItemSelected only after a verified user's setup has run.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate before any session branch, so onBackPressed can use it even when
     * initial() never runs; initial() looks up the same view again.
     */
    DrawerLayout drawer;
            NavigationView navigationView;
            /**
             * The field initialiser runs when the instance is built, so this refers to the
             * activity itself; it is dereferenced only from onCreate onward, for toasts, requests
             * and intents.
             */
            Context context = this;

            String TAG = "HomeActivity";
            TextView nameView, mobileView;

            List<ProductModel> productlist;
            RecyclerView recyclerView;
            BottomNavigationView bottomNavigationView;
            Bundle saved;
            /**
             * Used only for connectivity checks, in onCreate, onStart and onResume.
             */
            DD4YouConfig dd4YouConfig;
            /**
             * Source of the user map read all over this class. The keys used here are VERIFIED,
             * NAME, MOBILE, PHOTO, TYPE, ID, POPUP, POPUPCLICKED, POPUPCLICKEDDATE and POPUPURL.
             * Each is read as a string and compared with fixed values such as "0" or "1".
             */
            SessionManager sessionManager;
            /**
             * Profile picture in the drawer header, filled by initial() from the PHOTO value or
             * with the default profile icon.
             */
            CircleImageView circleImageView;
            AppUpdateManager appUpdateManager;

            @Override
            protected void onCreate(final Bundle saved) {
                super.onCreate(saved);
                setContentView(R.layout.activity_home);
                drawer = findViewById(R.id.drawer_layout);
                dd4YouConfig = new DD4YouConfig(context);
                sessionManager = new SessionManager(context);
                // Set before initial(), which reads it to tell a fresh start from a recreation.
                this.saved = saved;


                // There are three outcomes. Offline shows the no-internet handling, a logged-in
                // user is routed by verification state, and anyone else is sent to login. Only a
                // verified user gets initial(), so in every other case the drawer listener, the
                // tabs and the fragment container stay unwired.
                if (dd4YouConfig.isInternetConnectivity()) {

                    if (sessionManager.isLoggin()) {

                        // requireNonNull throws if no VERIFIED value is stored. "0" opens OTP
                        // verification with direct set to "0" and leaves this activity, unwired,
                        // underneath it. A value other than "0" or "1" matches neither branch, so
                        // the screen stays empty.
                        if(Objects.requireNonNull(sessionManager.getUserDetail().get("VERIFIED")).equals("0")){
                            Intent i = new Intent(HomeActivity.this, OtpVerify.class);
                            i.putExtra("direct","0");
                            startActivity(i);
                        }
                        else if(Objects.requireNonNull(sessionManager.getUserDetail().get("VERIFIED")).equals("1")){
                            initial();
                            // customer logged in activities
                        }

                    } else {
                        // customer registration activities
                        startActivity(new Intent(HomeActivity.this, LoginMobileVerify.class));
                    }

                } else
                    Nointernet.callnointernet(context);
            }

            private void initial() {
                // The user cannot dismiss this dialog. The Handler further down closes it after a
                // fixed 2000 ms, however far the fragment or the requests have got by then.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading Home Please Wait....");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // setSystemUiVisibility replaces the whole flag set, so only the light-status-bar
                // flag stays on. That gives dark status-bar icons over the primary colour set on
                // the next line.
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                this.getWindow().setStatusBarColor(ContextCompat.getColor(HomeActivity.this, R.color.primary));


                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                navigationView = findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(HomeActivity.this);
                // A null tint list shows the drawer icons in their own colours instead of one
                // shared tint.
                navigationView.setItemIconTintList(null);
                // Index 0 is the first header view of the drawer, which holds the name, mobile and
                // photo views looked up next.
                View headerView = navigationView.getHeaderView(0);




                drawer = findViewById(R.id.drawer_layout);
                HashMap<String, String> user = sessionManager.getUserDetail();

                nameView = headerView.findViewById(R.id.namediss);
                nameView.setText(user.get("NAME"));

                mobileView = headerView.findViewById(R.id.emaildiss);
                mobileView.setText(user.get("MOBILE"));

                circleImageView = headerView.findViewById(R.id.circleimage);

                // A non-null saved state means the fragment manager has already restored the shown
                // fragment. A new FragmentHome is therefore added, and the home item checked, only
                // on a fresh start.
                if (saved == null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentHome()).commit();
                    navigationView.setCheckedItem(R.id.nav_home);
                }
                // A null PHOTO and an empty one both fall back to the default icon. A non-empty
                // value is trimmed before loading, and the same icon stands in while Picasso loads
                // or if the load fails.
                if (user.get("PHOTO") != null && !(Objects.requireNonNull(user.get("PHOTO"))).isEmpty()) {
                    Picasso.get().load(user.get("PHOTO").trim()).placeholder(R.drawable.ic_profile).error(R.drawable.ic_profile).into(circleImageView);
                } else
                    circleImageView.setImageResource(R.drawable.ic_profile);

                // syncState aligns the toggle with the drawer's current state. With the drawer
                // indicator disabled, the toggle no longer opens the drawer itself. It passes
                // navigation-button taps to the listener set below, which opens or closes the
                // start drawer, and the custom menu icon takes the place of the usual indicator.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                toggle.syncState();
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toggle.setDrawerIndicatorEnabled(false);
                toggle.setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24);
                toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        } else {
                            drawer.openDrawer(GravityCompat.START);
                        }
            }
        });
                // nav_profile2 is made visible only when the stored TYPE is "developer", compared
                // case-insensitively; a missing TYPE throws here.
                if (sessionManager.getUserDetail().get("TYPE").toLowerCase().equals("developer")) {
                    navigationView.getMenu().findItem(R.id.nav_profile2).setVisible(true);
                }

                Date c = new Date();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                Calendar cal = Calendar.getInstance();
                String c1 = df.format(c);


                // The server receives today as yyyy-MM-dd and the expiry built below as
                // dd-MM-yyyy, both taken from the same current moment.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal1 = Calendar.getInstance();
                String today = sdf.format(c);

                // Calendar.add rolls over month and year ends, so expiry is the calendar day 30
                // days after today. For example, the 15th of a 31-day month gives the 14th of the
                // next month.
                cal.add(Calendar.DAY_OF_YEAR, 30);
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                String expiry = sdf1.format(cal.getTime());



                bottomNavigationView = findViewById(R.id.bottom);
                // Same as the drawer: with no tint list, each tab icon keeps its own colours.
                bottomNavigationView.setItemIconTintList(null);
                // Marks the home tab before the listener below is set, so it replaces nothing: the
                // container already holds the FragmentHome of a fresh start or the restored tab.
                bottomNavigationView.setSelectedItemId(R.id.action_home);
                bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Each tab closes an open drawer, puts a new instance of its fragment into
                        // the container and checks its own item, so a tab's earlier state is not
                        // kept when the user returns to it. Returning true lets the bar show the
                        // tapped item as selected; an id with no case also returns true.
                        switch (item.getItemId()) {
                            case R.id.enquiry: {




                                if (drawer.isDrawerOpen(GravityCompat.START)) {
                                    drawer.closeDrawer(GravityCompat.START);
                                }
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.fragment_container,
                                                new FragmentEnquiry()).commit();
                                bottomNavigationView.getMenu().findItem(R.id.enquiry).setChecked(true);
                                break;
                            }
                            case R.id.action_news: {
                                if (drawer.isDrawerOpen(GravityCompat.START)) {
                                    drawer.closeDrawer(GravityCompat.START);
                                }
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.fragment_container,
                                                new FragmentNewsFeed()).commit();
                                bottomNavigationView.getMenu().findItem(R.id.action_news).setChecked(true);
                                break;
                            }
                            case R.id.action_home: {
                                if (drawer.isDrawerOpen(GravityCompat.START)) {
                                    drawer.closeDrawer(GravityCompat.START);
                                }
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.fragment_container,
                                                new FragmentHome()).commit();
                                // Only the home tab also checks nav_home in the drawer, which
                                // keeps both menus pointing at home.
                                navigationView.setCheckedItem(R.id.nav_home);
                                bottomNavigationView.getMenu().findItem(R.id.action_home).setChecked(true);

                                break;
                            }
                            case R.id.action_offers: {
                                if (drawer.isDrawerOpen(GravityCompat.START)) {
                                    drawer.closeDrawer(GravityCompat.START);
                                }
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.fragment_container,
                                                new FragmentOffers()).commit();
                                bottomNavigationView.getMenu().findItem(R.id.action_offers).setChecked(true);
                                break;
                            }
                            case R.id.action_newarrivals: {
                                if (drawer.isDrawerOpen(GravityCompat.START)) {
                                    drawer.closeDrawer(GravityCompat.START);
                                }
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.fragment_container,
                                                new FragmentNew()).commit();
                                bottomNavigationView.getMenu().findItem(R.id.action_newarrivals).setChecked(true);
                                break;
                            }
                        }

                        return true;
                    }
                });

                // Runs on every initial() call and sends the stored ID with the two dates built
                // above; the reply can log the user out.
                check(user.get("ID"),expiry,today);
                // This check also runs on each onResume while online.
                checkForUpdate();
                // Handler() binds to the looper of the current thread, which is the main thread in
                // onCreate, so the dismiss runs on the UI thread 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // When finished
                    }
                }, 2000);

                // POPUP "1" turns the popup on and any other value skips it. Every popup key must
                // be stored, since equals is called on each value directly.
                if (sessionManager.getUserDetail().get("POPUP").equals("1")) {

                    Date now = new Date();
                    SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar cal2 = Calendar.getInstance();
                    String todayText = df1.format(now);
                    // show the popup once per day after it was closed, or until it is closed the first time
                    if (sessionManager.getUserDetail().get("POPUPCLICKED").equals("1") && !(sessionManager.getUserDetail().get("POPUPCLICKEDDATE").equals(todayText))) {
                        // The comparison uses the same dd-MM-yyyy text that the close button in
                        // showpopup saves. A close made today therefore hides the popup until the
                        // date text changes.
                        showpopup(sessionManager.getUserDetail().get("POPUPURL"));
                    } else if (sessionManager.getUserDetail().get("POPUPCLICKED").equals("0")) {
                        // POPUPCLICKED "0" means the popup has never been closed. A value other
                        // than "0" or "1" shows nothing.
                        showpopup(sessionManager.getUserDetail().get("POPUPURL"));
                    }


                }

            }

            /**
             * Builds a cancelable dialog holding the image at url. A url of exactly "0" means no
             * popup: the dialog is built but never shown. Only the close button records the click.
             * Dismissing with back or by tapping outside saves nothing, so the popup comes back on
             * the next initial().
             */
            private void showpopup(String url) {
                // Inflated with no parent because setView on the dialog builder supplies the
                // container.
                View view = getLayoutInflater().inflate(R.layout.layoutpop, null);
                ImageView imageView = view.findViewById(R.id.pager);
                Picasso.get()
                        .load((url).trim())
                        .error(R.drawable.ic_profile).placeholder(R.drawable.progressbarcutsom).into(imageView);
                Button button = view.findViewById(R.id.btnIvClose);
                AlertDialog.Builder ad = new AlertDialog.Builder(HomeActivity.this);
                ad.setView(view);
                ad.setCancelable(true);
                AlertDialog dialog = ad.create();

                if (!url.equals("0")) {
                    dialog.show();
                }


                // Saves "1" together with today's date as dd-MM-yyyy, the pair that initial()
                // checks before showing the popup again.
                button.setOnClickListener(view1 -> {
                    Date c = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar cal = Calendar.getInstance();
                    String c1 = df.format(c);
                    sessionManager.setpopupclicked("1", c1);
                    dialog.dismiss();
                });
            }

            /**
             * The second Builder argument, 5, is the request code that onActivityResult checks to
             * ask again after a cancelled update. Immediate mode runs the update as a blocking
             * full-screen flow, and resumeUpdates picks up an update already under way.
             */
            private void checkForUpdate() {
                InAppUpdateManager inAppUpdateManager = InAppUpdateManager.Builder(this, 5)
                        .resumeUpdates(true) // Resume the update, if the update was stalled
                        .mode(Constants.UpdateMode.IMMEDIATE);
                inAppUpdateManager.checkForAppUpdate();
            }

            // verifies the stored profile with the server and logs out on a changed, blocked or missing user
            public void check(final String id,final String expiry,final String today) {

                // The reply must hold "success" and a "data" array. "data" is read before success
                // is checked, so a reply without it goes to the JSONException handler even when
                // success is "0" or "3".
                StringRequest stringRequest = new StringRequest(Request.Method.POST,  URLS.VERIFYPROFILE, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // org.json getString also turns a number into text, so a reply with
                            // {"success":1} still matches "1".
                            String success = object.getString("success");
                            JSONArray jsonArray = object.getJSONArray("data");
                            // For "1", the usertype of the first data entry must equal the stored
                            // TYPE exactly, case included, or the user is logged out. A success
                            // value other than "0", "1" or "3" leaves the session as it is.
                            if (success.equals("1")) {
                                JSONObject profile = jsonArray.getJSONObject(0);

                                HashMap<String, String> user = sessionManager.getUserDetail();
                                if (!profile.getString("usertype").equals(user.get("TYPE"))) {
                                    sessionManager.logout();
                                    Toast.makeText(HomeActivity.this, "User Type Changed Please Login Again", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            if (success.equals("3")) {
                                sessionManager.logout();
                                Toast.makeText(HomeActivity.this, "User Blocked Please Contact customer support", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (success.equals("0")) {
                                sessionManager.logout();
                                Toast.makeText(HomeActivity.this, "User Not Exist!", Toast.LENGTH_LONG).show();
                                return;
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The exception text is appended to the toast.
                            Toast.makeText(HomeActivity.this, "Try Again!"+e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // In Volley, NoConnectionError is a subclass of NetworkError, so testing
                        // it first gives it the timeout message. Error types not listed here show
                        // no toast.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(HomeActivity.this, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(HomeActivity.this, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                        } else if (error instanceof ServerError) {
                            Toast.makeText(HomeActivity.this, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                        } else if (error instanceof NetworkError) {
                            Toast.makeText(HomeActivity.this, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();


                        } else if (error instanceof ParseError) {

                            Toast.makeText(HomeActivity.this, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();


                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("id",id);
                        map.put("expiry",expiry);
                        map.put("today",today);
                        map.put("verify",(sessionManager.getUserDetail().get("VERIFIED")));
                        PackageInfo pInfo = null;
                        try {
                            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            map.put("v",pInfo.versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        return map;
                    }
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Joins the two URLS values as "user:password" and Base64-encodes the
                        // result with NO_WRAP, so no newline ends up inside the header value.
                        // getBytes uses the platform default charset.
                        String creds = String.format("%s:%s", URLS.baseu, URLS.baseup);
                        String auth = "Basic" + " " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                        HashMap<String, String> headerMap = new HashMap<String, String>();
                        headerMap.put("Authorization", auth);
                        return headerMap;
                    }
                };
                // Uses the queue returned by ShopApplication.queue instead of creating a new one
                // for each call.
                RequestQueue requestQueue = ShopApplication.queue(this);
                requestQueue.add(stringRequest);
            }


            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // 5 matches the request code given to the update builder in checkForUpdate.
                if (requestCode == 5 && resultCode == RESULT_CANCELED) {
                    // ask again when the update was cancelled
                    this.checkForUpdate();
                }
                super.onActivityResult(requestCode, resultCode, data);

                // Every result is also passed, with its request code unchanged, to each fragment
                // held by the support fragment manager, so fragments that rely on the activity's
                // result see it too.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            public void onBackPressed() {
                // Back first closes an open drawer. With the drawer closed, an empty back stack in
                // getFragmentManager() leads to the exit dialog, and otherwise one entry is
                // popped. Tab switches are never added to a back stack.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        exit();
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
            }

            public void exit() {
                // Confirming calls finishAffinity, which finishes this activity and every activity
                // below it in the task that shares its affinity. Cancel only closes the dialog.
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Confirm Exit")
                        .setConfirmText("Exit")
                        .setContentText("Are You want to exit  " + getResources().getString(R.string.app_name))
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            this.finishAffinity();
                        })
                        .showCancelButton(true)
                        .setCancelText("Cancel");

                pDialog.show();
            }

            /**
             * Static, so any Context can open the store page. It tries the market scheme first.
             * When no app handles it, startActivity throws ActivityNotFoundException and the same
             * package is opened through the Play web address instead.
             */
            public static void rating(Context context) {
                final Uri uri = Uri.parse(("market://details?id=") + context.getPackageName());
                final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of history once the user leaves it.
                // NEW_DOCUMENT with MULTIPLE_TASK opens the page in a task of its own.
                rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    context.startActivity(rateAppIntent);
                }
                catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                            (("http://play.google.com/store/apps/details?id=") + context.getPackageName())));
                }
            }

            /**
             * Shares the store link for this package as plain text through a chooser, so the user
             * picks the target app each time. EXTRA_SUBJECT is read by targets that have a subject
             * line, such as mail apps.
             */
            public void sharing() {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "This is Our App Please Download it from the PlayStore. \n http://play.google.com/store/apps/details?id=" + context.getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }

            @Override
            protected void onStart() {
                super.onStart();
                // Checks connectivity again every time the activity becomes visible, including on
                // return from other screens.
                if (!dd4YouConfig.isInternetConnectivity()) {
                    Nointernet.callnointernet(context);
                }
            }

            @Override
            protected void onResume() {
                super.onResume();
                if (dd4YouConfig.isInternetConnectivity()) {
                    // Looks the drawer up again by id into a local variable instead of using the
                    // field. A drawer left open when another screen was launched is closed on
                    // return.
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    }
                    // Each resume while online repeats the update check, including when the update
                    // flow itself returns.
                    checkForUpdate();
                } else {
                    Nointernet.callnointernet(context);
                }

            }

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Most items close an open drawer and then start another screen. The close after
                // the switch runs for every item, including ids that match no case.
                switch (item.getItemId()) {

                    case R.id.orders:
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        // A new SessionManager is created and kept in the field before TYPE is
                        // read. TYPE "admin", compared case-insensitively, opens the admin order
                        // history, and any other type opens the user order history.
                        sessionManager = new SessionManager(context);

                        if (sessionManager.getUserDetail().get("TYPE").toLowerCase().equals("admin")) {
                            startActivity(new Intent(HomeActivity.this, UserOrdersHistory.class));
                        } else {
                            startActivity(new Intent(HomeActivity.this, NewUsersOrdersHistory.class));
                        }
                        break;

                    case R.id.track:
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        startActivity(new Intent(HomeActivity.this, NewUsersOrdersHistoryOrder.class));
                        break;

                    case R.id.myaddress:
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        startActivity(new Intent(HomeActivity.this, MyAddressChoose.class));
                        break;
                    case R.id.cart: {
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        startActivity(new Intent(HomeActivity.this, CartActivity.class));

                        break;
                    }
                    case R.id.rating:
                        // Rating and share call closeDrawer without first checking whether the
                        // drawer is open.
                        drawer.closeDrawer(GravityCompat.START);
                        rating(context);
                        break;
                    case R.id.share:
                        drawer.closeDrawer(GravityCompat.START);
                        sharing();
                        break;

                    case R.id.privacypolicy:
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        startActivity(new Intent(HomeActivity.this, PrivacyPolicy.class));
                        break;
                    case R.id.action_aboutus: {
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        startActivity(new Intent(HomeActivity.this, About_us.class));
                        break;
                    }
                    case R.id.visitweb: {
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        // Opens the site through a static helper that is given no context from
                        // here.
                        WebOpen.GoToURL();
                        break;
                    }
                    case R.id.nav_profile: {
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        startActivity(new Intent(HomeActivity.this, EditProfileActivity.class));
                        break;
                    }
                    // Home only closes the drawer. The container is not replaced, so it keeps
                    // whichever tab fragment is showing.
                    case R.id.nav_home: {
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        break;
                    }
                    case R.id.nav_profile2: {
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        // This item is shown only to developers by initial(). It calls
                        // logoutAndClear, whereas nav_logout calls logout and also ends the task.
                        sessionManager.logoutAndClear();
                        break;
                    }
                    case R.id.nav_logout:
                        sessionManager.logout();
                        // finishAndRemoveTask finishes this activity and removes its task from the
                        // recent apps list.
                        finishAndRemoveTask();
                        break;
                    case R.id.nav_pass:
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        startActivity(new Intent(HomeActivity.this, ActivityChangePass.class));
                        break;
                    case R.id.nav_cat:
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        startActivity(new Intent(HomeActivity.this, SubCategory.class));
                        break;

                    case R.id.nav_cancelation:
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        startActivity(new Intent(HomeActivity.this, CancelationPolicy.class));
                        break;

                }
                drawer.closeDrawer(GravityCompat.START);
                // Returning true shows the tapped item as selected in the drawer.
                return true;
            }

            @Override
            public boolean onCreateOptionsMenu(Menu menu) {
                getMenuInflater().inflate(R.menu.main_menu, menu);
                // The notify, cart and whatsapp icons are each wrapped and tinted white.
                // DrawableCompat.wrap makes tinting work on older API levels, and the tint shows
                // only because the wrapped drawable is set back on the item.
                Drawable drawable = menu.findItem(R.id.notify).getIcon();
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.white));
                menu.findItem(R.id.notify).setIcon(drawable);
                Drawable drawable2 = menu.findItem(R.id.cart).getIcon();
                drawable2 = DrawableCompat.wrap(drawable2);
                DrawableCompat.setTint(drawable2, ContextCompat.getColor(this, R.color.white));
                menu.findItem(R.id.cart).setIcon(drawable2);
                Drawable drawable3 = menu.findItem(R.id.whatsapp).getIcon();
                drawable3 = DrawableCompat.wrap(drawable3);
                DrawableCompat.setTint(drawable3, ContextCompat.getColor(this, R.color.white));
                menu.findItem(R.id.whatsapp).setIcon(drawable3);
                return true;
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // The cart id is also a drawer item id, and both paths open CartActivity. Any
                // other id falls through and still returns true.
                int id = item.getItemId();
                switch (id) {
                    case R.id.cart: {
                        startActivity(new Intent(HomeActivity.this, CartActivity.class));
                        break;
                    }
                    case R.id.notify: {
                        startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
                        break;
                    }
                    case R.id.whatsapp: {
                        String number = "915550100000";
                        String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + "Hello";
                        // ACTION_VIEW on the https link opens it in whichever app handles it.
                        // startActivity throws only when no app does, and the catch then shows a
                        // dialog that asks the user to install WhatsApp Business.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception e) {

                            // The androidx AlertDialog is used here, unlike the framework one in
                            // showpopup. setCancelable(false) makes OK the only way to close it.
                            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(HomeActivity.this);
                            alertDialog.setTitle("No WhatsApp Installed");
                            alertDialog.setMessage("Please Install  WhatsApp Message Business");
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            androidx.appcompat.app.AlertDialog noWhatsAppDialog = alertDialog.create();
                            noWhatsAppDialog.show();
                        }
                    }
                }
                return true;
            }

            /**
             * Posts the product and the stored user ID to the remove endpoint behind a progress
             * dialog the user cannot dismiss. offerornot decides how the passed fragment is
             * reloaded on success: "1" needs a FragmentOffers and any other value a FragmentNew,
             * or the cast throws ClassCastException.
             */
            public void removefromcart(final String productid, final String offerornot, final Fragment fragment) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Removing Cart Please Wait....");
                progressDialog.setCancelable(false);
                progressDialog.show();
                StringRequest request = new StringRequest(Request.Method.POST, URLS.DELETEFROMCART, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            String success = object.getString("success");
                            if (success.equals("1")) {
                                progressDialog.dismiss();
                                // Reloading through the fragment's own initial() makes its list
                                // reflect the cart after the removal.
                                if (offerornot.equals("1")) {
                                    ((FragmentOffers) fragment).initial();
                                } else {
                                    ((FragmentNew) fragment).initial();
                                }
                            }
                            if (success.equals("0")) {
                                progressDialog.dismiss();
                                Toast.makeText(context, "Try Again", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every error type dismisses the dialog first, so the screen is released
                        // even when no toast branch matches.
                        progressDialog.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(context, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(context, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                        } else if (error instanceof ServerError) {
                            Toast.makeText(context, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                        } else if (error instanceof NetworkError) {
                            Toast.makeText(context, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();


                        } else if (error instanceof ParseError) {

                            Toast.makeText(context, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();


                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        String creds = String.format("%s:%s", URLS.baseu, URLS.baseup);
                        String auth = "Basic" + " " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                        HashMap<String, String> headerMap = new HashMap<String, String>();
                        headerMap.put("Authorization", auth);
                        return headerMap;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("productid", productid);
                        // The user ID is read from the session when Volley builds the body, not
                        // when the method is called.
                        params.put("userid", sessionManager.getUserDetail().get("ID"));
                        return params;
                    }
                };
                // Each attempt waits up to 5 * 60 * 1000 = 300000 ms. Volley's default policy
                // allows one retry and multiplies by 1, so the retry's timeout grows to 300000 +
                // 300000 = 600000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Caching is off and the queue's cache is cleared, so no stored cart reply is
                // reused.
                request.setShouldCache(false);
                RequestQueue requestQueue = ShopApplication.queue(this);
                // Clearing empties every cached reply of the shared queue, not only the cart
                // replies.
                requestQueue.getCache().clear();
                requestQueue.add(request);
            }

            /**
             * Works like removefromcart against the add endpoint, with the same offerornot rule
             * for the fragment cast, and shows a "Success" toast before reloading. quantity is
             * always "1", so each call asks for one unit of productid.
             */
            public void addtocart(final String productid, final String offerornot, final Fragment fragment) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Adding Cart Please Wait....");
                progressDialog.setCancelable(false);
                progressDialog.show();
                StringRequest request = new StringRequest(Request.Method.POST, URLS.ADDTOCART, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            String success = object.getString("success");
                            if (success.equals("1")) {
                                progressDialog.dismiss();
                                Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();
                                if (offerornot.equals("1")) {
                                    ((FragmentOffers) fragment).initial();
                                } else {
                                    ((FragmentNew) fragment).initial();
                                }
                            }
                            if (success.equals("0")) {
                                progressDialog.dismiss();
                                Toast.makeText(context, "Try Again!", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            // A reply that cannot be parsed closes the dialog and shows the
                            // exception text in the toast.
                            Toast.makeText(context, "Try Again!"+e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // As in removefromcart, the dialog is dismissed before any toast is
                        // chosen, so an unlisted error type still releases the screen.
                        progressDialog.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(context, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(context, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                        } else if (error instanceof ServerError) {
                            Toast.makeText(context, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                        } else if (error instanceof NetworkError) {
                            Toast.makeText(context, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();


                        } else if (error instanceof ParseError) {

                            Toast.makeText(context, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();


                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        String creds = String.format("%s:%s", URLS.baseu, URLS.baseup);
                        String auth = "Basic" + " " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                        HashMap<String, String> headerMap = new HashMap<String, String>();
                        headerMap.put("Authorization", auth);
                        return headerMap;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The user ID comes from a new SessionManager built at send time instead
                        // of from the field.
                        params.put("userid", new SessionManager(context).getUserDetail().get("ID"));
                        params.put("productid", productid);
                        params.put("quantity", "1");
                        return params;
                    }
                };
                // Uses the same five-minute timeout, the same single retry and the same cache
                // clearing as removefromcart, so an add reply is never served from the cache.
                request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                request.setShouldCache(false);
                RequestQueue requestQueue = ShopApplication.queue(this);
                requestQueue.getCache().clear();
                requestQueue.add(request);
            }
}
