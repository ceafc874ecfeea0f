/*
 * Shows categories from the server in a three-column grid, filters them by name as the user types
 * in the toolbar search, and opens ProductList for a tapped category. onCreate checks connectivity
 * first; initial() then sets up the toolbar and grid and calls volley(). volley() sends an
 * authenticated GET and fills subCategoryList once. onQueryTextChange only reads that list,
 * building a filtered copy and a fresh adapter on each change. A JSON failure or a network failure
 * dismisses the loading dialog and leaves through onBackPressed(), which finishes the activity.
 */
package com.talverio.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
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
import com.talverio.adapter.SubCatgAdapter;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.model.CategoryModel;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategory extends AppCompatActivity implements SearchView.OnQueryTextListener {
    Context context = this;
    String catname;
    DD4YouConfig dd4YouConfig;
    RecyclerView recyclerView;
    TextView title;
    /**
     * Empty-state image, shown when the server reports no data or when the search text matches no
     * category.
     */
    ImageView nothing;
    /**
     * Holds every category from the server and is never filtered in place. The search builds
     * separate lists from it, so clearing the query brings back the full grid.
     */
    List<CategoryModel> subCategoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        dd4YouConfig = new DD4YouConfig(this);
        // When offline, only the dialog appears: toolbar, views and list stay unset and no request
        // is sent.
        if (dd4YouConfig.isInternetConnectivity()) {
            initial();
        } else {
            callnointernet();
        }
    }

    private void initial() {
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        // requireNonNull throws if no action bar is set, so setSupportActionBar above must run
        // first. The default title is hidden so the TextView set below serves as the heading.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.subcategoryactivity);
        nothing = findViewById(R.id.nobusiness);
        title = findViewById(R.id.title);
        title.setText("Categories");
        // Three columns: for example, 7 categories fill rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        subCategoryList = new ArrayList<>();
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        volley();
    }

    /**
     * Shows a non-cancelable progress dialog, so the user stays blocked until one of the response
     * or error branches dismisses it.
     */
    public void volley() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Categories Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URLS.SUBCATFETCH, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both keys are read before success is tested. A response missing either one
                    // throws JSONException and goes to the catch block.
                    String success = jsonObject.getString("success");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The success flag is compared as a string. Only the exact values "1" and "0"
                    // are handled.
                    if (success.equals("1")) {
                        String catname = "";
                        // Each entry needs an integer "cat_id" plus "cate_name" and "image". One
                        // malformed entry sends the whole parse to the catch block, and entries
                        // added before it stay in subCategoryList.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int catid = object.getInt("cat_id");
                            catname = object.getString("cate_name");
                            String catimagepath = object.getString("image");
                            subCategoryList.add(new CategoryModel(catid, catname, catimagepath));
                        }
                        // The adapter is built only after the loop, so it receives the complete
                        // list.
                        SubCatgAdapter subCatgAdapter = new SubCatgAdapter(subCategoryList, SubCategory.this, new SubCatgAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(CategoryModel categoryModel) {
                                // The id goes out as a String extra, for example 12 becomes "12",
                                // together with the name under "catname".
                                String catid = String.valueOf(categoryModel.getSubcatid());
                                Intent intent = new Intent(SubCategory.this, ProductList.class);
                                intent.putExtra("catname", categoryModel.getSubcatname());
                                intent.putExtra("catid", catid);
                                startActivity(intent);
                            }
                        });
                        recyclerView.setAdapter(subCatgAdapter);
                        progressDialog.dismiss();
                    }
                    // Separate test rather than else: it shows the empty-state image and installs
                    // no adapter.
                    if (success.equals("0")) {
                        progressDialog.dismiss();
                        nothing.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(SubCategory.this, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                    // After a parse failure the screen closes instead of staying on an empty grid.
                    onBackPressed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // NoConnectionError is a subclass of NetworkError in Volley, so it is caught here
                // first and shown as a timeout. An error matching none of these types shows no
                // toast but still closes the screen.
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Toast.makeText(SubCategory.this, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();;
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(SubCategory.this, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();;
                } else if (error instanceof ServerError) {
                    Toast.makeText(SubCategory.this, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();;
                } else if (error instanceof NetworkError) {
                    Toast.makeText(SubCategory.this, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();;
                } else if (error instanceof ParseError) {
                    Toast.makeText(SubCategory.this, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();;
                }
                onBackPressed();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The two URLS values are joined with a colon and Base64-encoded as HTTP Basic
                // credentials. NO_WRAP keeps line breaks out of the header value.
                String credentials = URLS.baseu + ":" + URLS.baseup;
                String base64Encoded = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + base64Encoded);
                return headers;
            }

        };

        // Five-minute (300000 ms) initial timeout per attempt. Retry count and backoff use
        // Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The response is not stored, and clearing the cache of the queue from
        // ShopApplication.queue drops every entry in it, not only this URL's.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(SubCategory.this);
        Cache cache = requestQueue.getCache();
        cache.clear();
        requestQueue.add(stringRequest);
    }

    /**
     * Non-cancelable offline dialog. RETRY starts HomeActivity instead of retrying the request
     * here, and this activity is not finished.
     */
    private void callnointernet() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("No Internet Conncetion");
        builder.setMessage("Please Turn on Your MobileData or Connect to Wifi Network");
        builder.setCancelable(false);
        builder.setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SubCategory.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchmenu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_searchcat);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // The heading is hidden while the search field is open and restored when it closes.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setVisibility(View.GONE);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                title.setVisibility(View.VISIBLE);
                searchView.clearFocus();
                // Returning false lets the SearchView run its default close behavior after the
                // heading is restored.
                return false;
            }
        });
        // Each text change filters through onQueryTextChange below.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView default, since filtering already happens
        // on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Case-insensitive substring match over the full list. For example "ele" and "ELE" both
        // match "Electronics", and empty text matches every item, restoring the whole grid.
        List<CategoryModel> filtersubcatlist = new ArrayList<>();
        for (CategoryModel item : subCategoryList) {
            if (item.getSubcatname().toLowerCase().contains(newText.toLowerCase())) {
                filtersubcatlist.add(item);
            }
        }
        // Toggles the empty-state image to match whether anything survived the filter.
        if (filtersubcatlist.isEmpty()) {
            nothing.setVisibility(View.VISIBLE);
        }
        if (!filtersubcatlist.isEmpty()) {
            nothing.setVisibility(View.GONE);
        }
        // A new adapter is created for each change. Taps on filtered items send the same "catname"
        // and "catid" extras as the unfiltered grid.
        SubCatgAdapter subCatgAdapter = new SubCatgAdapter(filtersubcatlist, SubCategory.this, new SubCatgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CategoryModel categoryModel) {
                String catid = String.valueOf(categoryModel.getSubcatid());
                Intent intent = new Intent(SubCategory.this, ProductList.class);
                intent.putExtra("catname", categoryModel.getSubcatname());
                intent.putExtra("catid", catid);
                startActivity(intent);

            }
        });
        recyclerView.setAdapter(subCatgAdapter);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The toolbar arrow, the parse-failure path and the network-error path all come here, so
        // each of them closes this screen.
        super.onBackPressed();
        finish();
    }
}
