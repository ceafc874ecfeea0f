/*
 * Shows the notifications stored in the local database through DatabaseHelper, with an empty-state
 * image when there are none. A menu action clears them all after confirmation. initial builds the
 * toolbar and RecyclerView, reads every stored notification and binds a NotificationsAdapter.
 * clearNotifications deletes all rows, then reruns initial to rebuild the screen. Connectivity is
 * checked on create and on resume, and back returns to HomeActivity.
 */
package com.talverio.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.adapter.NotificationsAdapter;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.DatabaseHelper;
import com.talverio.helpers.Nointernet;
import com.talverio.model.NotificationsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class NotificationActivity extends AppCompatActivity {

    private static final String TAG = NotificationActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private ImageView noNotifications;
    private Object GlideImageLoadingService;
    TextView title;
    DividerItemDecoration mDividerItemDecoration;
    DatabaseHelper databaseHelper;
    DD4YouConfig dd4YouConfig;
    LinearLayoutManager layoutManager;
    ArrayList<NotificationsModel> notificationsModelList;
    Context context = this;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushnotification);

        dd4YouConfig = new DD4YouConfig(this);

        // Without connectivity, initial is skipped, so the toolbar and list are not set up and
        // only the no-internet helper runs.
        if (dd4YouConfig.isInternetConnectivity()) {
            initial();
        } else {
            Nointernet.callnointernet(context);
        }

    }

    public void initial() {
        Toolbar toolbar2 = findViewById(R.id.toolbar2);

        setSupportActionBar(toolbar2);
        toolbar2.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        noNotifications = findViewById(R.id.noNotifications);
        recyclerView = findViewById(R.id.recyclerViewNotifications);
        layoutManager = new LinearLayoutManager(context);
        // With reverse layout, adapter position 0 sits at the bottom. Combined with the
        // Collections.reverse below, rows appear top to bottom in the order getAllNotifications
        // returns them. For example, stored A, B, C becomes the list C, B, A and displays as A, B,
        // C.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        // One divider for the list; a rebuild after clearing keeps the one already added.
        if (mDividerItemDecoration == null) {
            mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
            recyclerView.addItemDecoration(mDividerItemDecoration);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
        }

        notificationsModelList = new ArrayList<>();
        databaseHelper = new DatabaseHelper(this);
        // The empty-state image is driven by the stored count, not by the list, so it is already
        // correct before the list is loaded.
        checkNoNotifications();

        // Replaces the empty list created above with the list read from the database.
        notificationsModelList = databaseHelper.getAllNotifications();
        Collections.reverse(notificationsModelList);
        adapter = new NotificationsAdapter(context, notificationsModelList);
        recyclerView.setAdapter(adapter);


    }


    public void clearNotifications() {

        // Rows are deleted before the rebuild, so initial reads an empty table and shows the
        // empty-state image.
        databaseHelper.deleteAll();
        initial();

    }

    private void checkNoNotifications() {
        if (databaseHelper.getnotificationcount() == 0) {
            noNotifications.setVisibility(View.VISIBLE);
        } else {
            noNotifications.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike onCreate, this does not rebuild the list; it only shows the no-internet screen
        // when offline.
        if (!dd4YouConfig.isInternetConnectivity()) {
            Nointernet.callnointernet(context);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.clearnotification:
                // The count is read again for each branch. The clear only happens later, on a
                // button tap, so at most one of the two dialogs opens per selection.
                if (databaseHelper.getnotificationcount() > 0) {
                    AlertDialog.Builder confirmationdialog = new AlertDialog.Builder(context);
                    confirmationdialog.setTitle("Confirm");
                    confirmationdialog.setMessage("Are you Want to Clear all Notifications!");
                    confirmationdialog.setCancelable(true);
                    // The positive button is labelled Cancel and only dismisses. The negative
                    // button, labelled Yes, performs the clear.
                    confirmationdialog.setPositiveButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    confirmationdialog.setNegativeButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    clearNotifications();
                                }
                            });

                    AlertDialog alertDialog = confirmationdialog.create();
                    alertDialog.show();

                }
                // With nothing stored, an informational dialog with a single Ok button is shown
                // instead.
                if (databaseHelper.getnotificationcount() == 0) {
                    AlertDialog.Builder confirmationdialog = new AlertDialog.Builder(context);
                    confirmationdialog.setTitle("No Notifications");
                    confirmationdialog.setMessage("No Need to Clear  Notifications!");
                    confirmationdialog.setCancelable(true);
                    confirmationdialog.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alertDialog = confirmationdialog.create();
                    alertDialog.show();

                }
                break;
            default:
                // Any other item id goes to the default handling, whose result is returned.
                return super.onOptionsItemSelected(item);
        }


        return true;
    }

}
