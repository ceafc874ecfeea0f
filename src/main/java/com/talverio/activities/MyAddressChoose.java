/*
 * Fetches the session user's saved addresses and shows an empty-state image when there are none.
 * The add button starts AddAdressActivity with request code 524536, and its return triggers a
 * refetch. delete posts the user and address id, then refetches on success. The user id is read
 * from SessionManager at each request rather than stored.
 */
package com.talverio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.adapter.MyAddressAdapter;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.ShopRequest;
import com.talverio.model.AddressModel;
import com.talverio.url.URLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/** The signed-in user's saved addresses (drawer "my address"): add one, delete one. */
public class MyAddressChoose extends AppCompatActivity {
    Context context = this;
    RecyclerView recyclerView;
    ImageView nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address_choose);
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        recyclerView = findViewById(R.id.addressrecyler);
        // Empty-state image, shown only when the fetch returns no rows.
        nothing = findViewById(R.id.nobusiness);
        // A span count of 1 gives a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        findViewById(R.id.addnewaddress).setOnClickListener(view ->
                startActivityForResult(new Intent(context, AddAdressActivity.class), 524536));
        volley();
    }

    private void volley() {
        ShopRequest.post(context, "Fetching Address Details.....", URLS.ADDRESSFETCH, jsonObject -> {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            List<AddressModel> addresslist = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                // verify "3": MyAddressAdapter hides "choose", as nothing is chosen here.
                addresslist.add(new AddressModel(row.getString("address_id"), row.getString("name"), row.getString("street"),
                        row.getString("city"), row.getString("pincode"), row.getString("mobile"), "3"));
            }
            nothing.setVisibility(addresslist.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setAdapter(new MyAddressAdapter(addresslist, context, item -> {
            }));
        }, "userid", userid());
    }

    /**
     * Public so that code holding this activity can call it. A failure only shows a toast and
     * leaves the list unchanged.
     */
    public void delete(String addid) {
        ShopRequest.post(context, "Deleting  Address .....", URLS.DELETEADDRESS, jsonObject -> {
            if (jsonObject.getString("success").equals("1")) {
                volley();
            } else {
                Toast.makeText(context, "Delete Failed", Toast.LENGTH_LONG).show();
            }
        }, "userid", userid(), "addid", addid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored on purpose. AddAdressActivity finishes without setResult, so
        // even a saved address returns RESULT_CANCELED, and a back press also refetches.
        if (requestCode == 524536) {
            volley();
        }
    }

    private String userid() {
        return new SessionManager(context).getUserDetail().get("ID");
    }
}
