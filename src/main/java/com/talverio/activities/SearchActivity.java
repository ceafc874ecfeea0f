/*
 * Submitting a query trims it and posts it with the user's ID to URLS.SEARCH, but only while the
 * device is online. The reply's rows become ProductModel objects through FragmentHome.product and
 * fill a one-column list, or the empty-state image shows when none come back. Tapping a row opens
 * ProductDetailList with the product ID and the session's user type. The adapter from the last
 * search is kept in a field, so cart replies can redraw those same rows.
 */
package com.talverio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.adapter.SearchProductListAdapter;
import com.talverio.fragments.FragmentHome;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.ShopRequest;
import com.talverio.model.ProductModel;
import com.talverio.url.URLS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Searches the shop's products by name; the rows add to and remove from the cart here. */
public class SearchActivity extends AppCompatActivity {

    Context context = this;
    SessionManager sessionManager;
    RecyclerView recyclerView;
    ImageView nothing;
    ProgressBar progressBar;
    /**
     * Each search sets this anew, and cart() redraws through it, so the cart methods work only
     * after a search has filled the list.
     */
    SearchProductListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        sessionManager = new SessionManager(context);
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = findViewById(R.id.searchrecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        nothing = findViewById(R.id.nobusiness);
        progressBar = findViewById(R.id.progressbar);
        SearchView searchView = findViewById(R.id.searchview);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing focus takes the cursor out of the field, so the keyboard does not stay
                // over the results.
                searchView.clearFocus();
                if (new DD4YouConfig(context).isInternetConnectivity()) {
                    search(query.trim());
                } else {
                    Nointernet.callnointernet(context);
                }
                // Returning true marks the submit as handled, so SearchView does not start its own
                // search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default behaviour, so results change only
                // on submit and never while typing.
                return false;
            }
        });
    }

    private void search(String text) {
        // The second callback passed to ShopRequest.post below hides the bar again.
        progressBar.setVisibility(View.VISIBLE);
        ShopRequest.post(context, URLS.SEARCH, object -> {
            JSONArray data = object.getJSONArray("data");
            List<ProductModel> list = new ArrayList<>();
            // Any success value but "1" leaves the list empty, which shows the empty image and
            // sets an empty adapter, clearing earlier results.
            if (object.getString("success").equals("1")) {
                for (int i = 0; i < data.length(); i++) list.add(FragmentHome.product(data.getJSONObject(i), sessionManager));
            }
            nothing.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            // Each search builds a new adapter, which replaces the previous results instead of
            // adding to them.
            adapter = new SearchProductListAdapter(list, context, item -> {
                Intent intent = new Intent(context, ProductDetailList.class);
                intent.putExtra("productid", item.getProductid());
                intent.putExtra("type", sessionManager.getUserDetail().get("TYPE"));
                startActivity(intent);
            });
            recyclerView.setAdapter(adapter);
        }, () -> progressBar.setVisibility(View.GONE), "userid", sessionManager.getUserDetail().get("ID"), "search", text);
    }

    /**
     * Posts a quantity of 1; on a success reply cart() marks the model as in the cart with "1".
     */
    public void addtocart(String productid, ProductModel model) {
        ShopRequest.post(context, "Adding Cart Please Wait....", URLS.ADDTOCART, object -> cart(object, model, "1"),
                "userid", sessionManager.getUserDetail().get("ID"), "productid", productid, "quantity", "1");
    }

    /**
     * Sends no quantity; on a success reply cart() sets the model's cart flag to "0".
     */
    public void removefromcart(String productid, ProductModel model) {
        ShopRequest.post(context, "Removing Cart Please Wait....", URLS.DELETEFROMCART, object -> cart(object, model, "0"),
                "userid", sessionManager.getUserDetail().get("ID"), "productid", productid);
    }

    /**
     * On success the model the row holds changes, and notifyDataSetChanged redraws every row so
     * the cart state shows; on any other value the model stays as it was and only a toast appears.
     */
    private void cart(JSONObject object, ProductModel model, String cart) throws JSONException {
        if (object.getString("success").equals("1")) {
            model.setCart(cart);
            adapter.notifyDataSetChanged();
            Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Try Again!", Toast.LENGTH_LONG).show();
        }
    }
}
