/*
 * Shows a contact screen whose views open a chat link, an email composer or a direct phone call.
 * onCreate checks connectivity through DD4YouConfig and either hands off to Nointernet or runs
 * initial, so no view is found or wired when offline. initial sets up the toolbar, asks for the
 * phone-call permission through TedPermission and then attaches the click listeners; the listeners
 * are attached whether or not the permission is later granted. A denied permission shows a
 * non-cancelable dialog whose retry restarts this screen, which asks again.
 */
package com.talverio.authentication;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.talverio.R;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;

import java.util.List;
import java.util.Objects;

public class About_us extends AppCompatActivity {
    /**
     * These views are found only in initial, so they stay null when onCreate takes the offline
     * branch.
     */
    TextView call,title,email,chatText;
    ImageView chatIcon,callIcon;
    /**
     * Holds this activity as a Context; it is only passed on from onCreate onward, after the
     * activity is attached.
     */
    Context context = this;
    DD4YouConfig dd4YouConfig;
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_);
        dd4YouConfig = new DD4YouConfig(context);
        sessionManager = new SessionManager(context);
        if (!dd4YouConfig.isInternetConnectivity()){
            Nointernet.callnointernet(context);
        }else {
            initial();
        }
    }
    private void initial() {
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        // requireNonNull throws if there is no action bar; setSupportActionBar just above makes
        // the toolbar the action bar, so one is present here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
        call = findViewById(R.id.textView17);
        chatIcon = findViewById(R.id.imageView19);
        callIcon = findViewById(R.id.imageView10);
        chatText = findViewById(R.id.textView43);
        email = findViewById(R.id.textView20);

        // Granting needs no work because the click listeners below are attached in any case; only
        // denial is handled.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(About_us.this);
                builder.setTitle("Permission Needed!");
                builder.setMessage("To give permission press retry button");
                builder.setCancelable(false);
                // Retry starts a fresh instance of this screen and finishes the current one, so
                // the new onCreate runs the permission check again.
                builder.setPositiveButton("RETRY", (dialog, which) -> {
                    startActivity(new Intent(About_us.this, About_us.class));
                    finish();
                });
                AlertDialog me = builder.create();
                me.show();
            }
        };
        // CALL_PHONE is needed because call and callIcon use ACTION_CALL, which places the call
        // directly instead of opening the dialer.
        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setDeniedCloseButtonText("")
                .setGotoSettingButtonText("Goto Settings")
                .setDeniedMessage("If You reject permission, you can't use this Application.\n\nPlease Turn on permissions at Settings > Permissions")
                .setPermissions(Manifest.permission.CALL_PHONE)
                .check();

        chatIcon.setOnClickListener(v -> {
            // ACTION_VIEW lets the system pick a handler for the chat link; startActivity throws
            // when no app can handle it, and the catch turns that into a dialog.
            try {
                String text = "Hello";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://api.whatsapp.com/send?phone=" + "915550100123" + "&text=" + text));
                startActivity(intent);
            } catch(Exception e){
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle("No WhatsApp Installed");
                    builder.setMessage("Please Install  WhatsApp Message Business");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    androidx.appcompat.app.AlertDialog me = builder.create();
                    me.show();
            }
        });

        // chatText opens the same chat link as chatIcon.
        chatText.setOnClickListener(v -> {
            try {
                String text = "Hello";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://api.whatsapp.com/send?phone=" + "915550100123" + "&text=" + text));
                startActivity(intent);
            } catch(Exception e){
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle("No WhatsApp Installed");
                builder.setMessage("Please Install  WhatsApp Message Business");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                });
                androidx.appcompat.app.AlertDialog me = builder.create();
                me.show();
            }
        });

        email.setOnClickListener(v -> {
            Intent email_intent = new Intent(android.content.Intent.ACTION_SENDTO);
            // The recipient is taken from the email view's displayed text, so changing that text
            // in the layout changes the address. ACTION_SENDTO with a mailto URI limits the
            // chooser to email apps.
            email_intent.setData(Uri.parse("mailto:"+ email.getText().toString()));
            startActivity(Intent.createChooser(email_intent,"Contact"));
        });

        // callIcon and call dial the same number. They rely on CALL_PHONE from the check above;
        // ACTION_CALL here is not wrapped in a try.
        callIcon.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "5550100123"));
            startActivity(intent);
        });
        call.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "5550100123"));
            startActivity(intent);
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows super so this screen ends once back is pressed.
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
