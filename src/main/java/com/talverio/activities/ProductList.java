/*
 * Shows the products of one category, or the deals list, in a one-column list that loads from the
 * server six at a time and adds the next page when the outer scroll view reaches its bottom.
 * initial() binds the views and listeners and requests page 0; it runs from onCreate, onResume,
 * swipe refresh and the clear-filter button. fetchall() posts each page request and, on reply,
 * rebuilds the adapter over the shared productlist. A filter screen returns a JSON object of price
 * or rating ranges, and onActivityResult applies it to the products already loaded, swapping the
 * filter button for a clear button. Search text narrows the same list by name or price, while
 * addtocart and removefromcart post cart changes and flip the cart flag on the given model before
 * the shown adapter redraws.
 */
package com.talverio.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talverio.R;
import com.talverio.adapter.ProductListAdapter;
import com.talverio.filter.FilterActivityNew;
import com.talverio.filter.FilterAdapterHomeActivity;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.model.ProductModel;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own SearchView listener in onCreateOptionsMenu, so typing in the toolbar
 * search calls onQueryTextChange below.
 */
public class ProductList extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Shared by fetchall, the filter and search. fetchall appends each page to it, and after a
     * filter result the field is repointed at the filtered list, so later pages append there.
     */
    List<ProductModel> productlist;
    ProductListAdapter productListAdapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ImageView nothing;
    Context context = this;
    SessionManager sessionManager;
    /**
     * page is the zero-based page index sent to the server and limit the number of products per
     * page; initial() resets both, so a reload always starts at page 0 with six per page.
     */
    int page = 0, limit = 6;
    DD4YouConfig dd4YouConfig;
    /**
     * catid and catname come from the launching intent's extras, each defaulting to an empty
     * string when absent; catid is sent with every page request and catname becomes the toolbar
     * title.
     */
    String catid, catname, offer;
    TextView title;
    FloatingActionButton filter, filterclear;
    /**
     * Set when a filter result is shown, so that the onResume which follows the return from the
     * filter screen skips its reload once; onResume clears it again.
     */
    boolean isfilter = false;
    NestedScrollView nestedScrollView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A value of "1" shows the title Deals instead of the category name. The value, "0" when the
     * extra is missing, is sent to the server as isdeal.
     */
    String isDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_user_productlist);

        // Both helpers are built before the connectivity check because onResume uses dd4YouConfig
        // and fetchall uses sessionManager, so they must exist even when initial() is skipped
        // here.
        dd4YouConfig = new DD4YouConfig(context);
        sessionManager = new SessionManager(context);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        catname = bundle.getString("catname", "");
        catid = bundle.getString("catid", "");
        isDeal = bundle.getString("isDeal", "0");
        // When offline, the views stay unbound here; onResume, which follows onCreate, checks
        // again and runs initial() once a connection is found.
        if (dd4YouConfig.isInternetConnectivity()) {
            initial();
        } else {
            Nointernet.callnointernet(context);
        }

    }

    /**
     * Rebuilds the screen's state from scratch: it resets paging, binds the views, gives
     * productlist a new empty list and requests page 0. Calling it again replaces every listener
     * and the list, so the refresh and clear-filter paths reuse it to drop any filter or search
     * result.
     */
    private void initial() {

        Log.d("isDeal", "initial: " + isDeal);

        page = 0;
        limit = 6;
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        // The toolbar's own title is hidden because the category name is shown in the separate
        // title view.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The back arrow goes through onBackPressed, which also finishes this activity.
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.progressbar);
        nestedScrollView = findViewById(R.id.nested);
        title = findViewById(R.id.title);
        filter = findViewById(R.id.filterfloating);
        swipeRefreshLayout = findViewById(R.id.swipe);
        // The filter button starts shown and the clear button hidden; they swap once a filter
        // result is applied.
        filter.setVisibility(View.VISIBLE);
        filterclear = findViewById(R.id.filterfloatingclear);
        filterclear.setVisibility(View.GONE);
        title.setText(catname);

        // The deal check runs after catname is set, so for deals the title ends up as Deals.
        if (isDeal.equals("1")) {
            title.setText("Deals");
        }

        recyclerView = findViewById(R.id.giftvendorrecyler);
        nothing = findViewById(R.id.nobusiness);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The swipe spinner is stopped at once; the progress bar shown by fetchall
                        // marks the reload instead.
                        swipeRefreshLayout.setRefreshing(false);
                        initial();
                    }
                });

        // A span count of 1 gives a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Scrolling is left to the surrounding NestedScrollView, whose scroll listener below
        // drives paging.
        recyclerView.setNestedScrollingEnabled(false);
        productlist = new ArrayList<>();
        // The recycler receives its adapter in fetchall's response, which builds one whose click
        // handler opens the product.
        productListAdapter = new ProductListAdapter(productlist, context, new ProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ProductModel item) {

            }
        });
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // load the next page once the user has scrolled to the bottom
            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                // The bottom test needs an exact match. With a content height of 2000 and a view
                // height of 800, only scrollY 1200 asks for the next page. page is advanced before
                // the request, and fetchall's error path steps it back.
                page = page + 1;
                fetchall(page, limit);
            }
        });
        fetchall(page, limit);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ProductList.this, FilterActivityNew.class);
                // Request code 2 is the one onActivityResult checks for the filter result.
                startActivityForResult(intent, 2);
            }
        });

        filterclear.setOnClickListener(v -> {
            // Clearing a filter reloads from page 0, which also shows the filter button again and
            // hides the clear button.
            initial();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {

            String extra = data.getStringExtra("ITEM_EXTRA");

            // With "no" the method does nothing further, so isfilter stays false and the following
            // onResume reloads page 0.
            if (!extra.equals("no")) {

                List<ProductModel> firstKeyMatches = new ArrayList<>();
                List<ProductModel> laterKeyMatches = new ArrayList<>();
                // check becomes true only when the object has a second key, and it decides which
                // list is shown below.
                boolean check = false;
                try {


                    JSONObject jsonobject = new JSONObject(extra);
                    Iterator<String> key = jsonobject.keys();
                    // Only the first key is tested against the full productlist. An empty object
                    // makes next() throw, the outer catch shows a toast, and the list ends up
                    // empty because firstKeyMatches is still empty.
                    String k = key.next();
                    // First pass: a product goes into firstKeyMatches once if a range of the first key holds
                    // its value. Products whose value does not parse are skipped by the inner
                    // catch.
                    for (ProductModel model : productlist) {

                        // The ranges are read again for each product. A key other than price or
                        // ratings matches nothing, so firstKeyMatches stays empty.
                        JSONArray arr = (JSONArray) jsonobject.get(k);
                        for (int i = 0; i < arr.length(); i++) {
                            String count = (String) arr.get(i);

                            if (k.equals("price")) {

                                try {
                                    String pr = model.getPrice(); //fetch product price
                                    // A range "100-500" splits into start 100 and end 500, so a
                                    // price of "250" is kept; both ends are inclusive. A range
                                    // like "500-" splits into a single part and is skipped by the
                                    // length check.
                                    String[] filterprice = count.split("-"); //split start and end price

                                    // Prices are compared as whole numbers, so a price such as
                                    // "99.50" fails to parse and the product is left out.
                                    int a = Integer.parseInt(pr);
                                    if (filterprice.length==2) {
                                        int start = Integer.parseInt(filterprice[0]);
                                        int end = Integer.parseInt(filterprice[1]);
                                        // The contains check stops a product from being added
                                        // twice when two ranges overlap, for example "0-300" and
                                        // "200-500" with a price of 250.
                                        if (a >= start && a <= end && !firstKeyMatches.contains(model)) {
                                            firstKeyMatches.add(model);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (k.equals("ratings")) {

                                try {
                                    String pr = model.getRatings(); //fetch product ratings
                                    String[] filterprice = count.split("-"); //split start and end rating

                                    // Ratings are compared as decimals. A range "3.5-5" splits at
                                    // the hyphen into 3.5 and 5, and a rating of "4.2" falls
                                    // inside it.
                                    double a = Double.parseDouble(pr);
                                    if (filterprice.length==2) {
                                        double start = Double.parseDouble(filterprice[0]);
                                        double end = Double.parseDouble(filterprice[1]);

                                        if (a >= start && a <= end && !firstKeyMatches.contains(model)) {
                                            firstKeyMatches.add(model);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    Log.i("filtered_product",firstKeyMatches.toString());

                    //more than one filter
                    while (key.hasNext()) {

                        check = true;
                        k = key.next();

                        // Each later key is tested against the first-key matches only, and every
                        // product that matches it is appended to laterKeyMatches. With three keys
                        // the list holds the second key's matches followed by the third key's.
                        for (ProductModel model : firstKeyMatches) {

                            JSONArray arr = (JSONArray) jsonobject.get(k);
                            // flag records whether any range of this key holds the product's
                            // value; it starts false for each product.
                            boolean flag = false;

                            for (int j = 0; j < arr.length(); j++) {
                                String count = (String) arr.get(j);

                                if (k.equals("price")) {
                                    try {

                                        String p = model.getPrice(); //fetch product price
                                        String[] filterprice = count.split("-"); //split start and end price
                                        // A parse failure here falls to the catch below, which
                                        // also shows the exception message as a toast, unlike the
                                        // first pass.
                                        int pi = Integer.parseInt(p);

                                        if (filterprice.length==2) {
                                            try {
                                                int start = Integer.parseInt(filterprice[0]);
                                                int end = Integer.parseInt(filterprice[1]);
                                                if (pi >= start && pi <= end) {
                                                    flag = true;
                                                }
                                            } catch (Exception e) {
                                                System.out.println("Price comparision error");
                                                e.printStackTrace();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }

                                } else if (k.equals("ratings")) {

                                    try {

                                        String p = model.getRatings(); //fetch product ratings
                                        String[] filterprice = count.split("-"); //split start and end rating

                                        double pi = Double.parseDouble(p);
                                        if (filterprice.length==2) {
                                            double start = Double.parseDouble(filterprice[0]);
                                            double end = Double.parseDouble(filterprice[1]);
                                            if (pi >= start && pi <= end) {
                                                flag = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            // Matching products are collected in laterKeyMatches. firstKeyMatches is not changed,
                            // which is why the sizes logged before and after are equal.
                            if (flag) {
                                Log.i("len_try_to_delete", String.valueOf(firstKeyMatches.size()));
                                laterKeyMatches.add(model);

                                Log.i("len_after_delete", String.valueOf(firstKeyMatches.size()));
                                Log.i("fil_pro",firstKeyMatches.toString());
                                flag = false;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Not able to Filter Products", Toast.LENGTH_LONG).show();
                }

                // With a single filter key the first-pass result is shown; with more than one key,
                // laterKeyMatches is shown.
                if (check) {
                    // clear() empties the list object productlist still points to before the field is
                    // repointed at the filtered list.
                    productlist.clear();
                    productlist = laterKeyMatches;
                } else {
                    productlist.clear();
                    productlist = firstKeyMatches;
                }

                Toast.makeText(this, "Products : " + String.valueOf(productlist.size()), Toast.LENGTH_LONG).show();
                // Only an empty result changes the empty-state image; otherwise its visibility
                // stays as it was.
                if (productlist.size() == 0) {
                    nothing.setVisibility(View.VISIBLE);
                }

                // The filter and clear buttons swap, and isfilter makes the next onResume keep
                // this result instead of reloading.
                filter.setVisibility(View.GONE);
                filterclear.setVisibility(View.VISIBLE);
                isfilter = true;
                // A fresh adapter over the filtered list. Its click handler opens the product
                // detail screen with the product ID and the user's TYPE from the session.
                recyclerView.setAdapter(new ProductListAdapter(productlist, context, new ProductListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ProductModel model) {

                        String productid = String.valueOf(model.getProductid());
                        Intent intent = new Intent(context, ProductDetailList.class);
                        intent.putExtra("productid", productid);
                        intent.putExtra("type", sessionManager.getUserDetail().get("TYPE"));
                        startActivity(intent);
                    }
                }));

                FilterAdapterHomeActivity.clear_filtered_procducts();

            }
        }
    }

    /**
     * Posts one page request and, on reply, fills productlist and sets a new adapter over it. The
     * page and limit parameters shadow the fields, so getParams and the error handler use the
     * values this call was made with, even if the field has changed since.
     */
    public void fetchall(int page, int limit) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.PRODUCTFETCH, new com.android.volley.Response.Listener<String>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The data array is read before the status is checked, so a reply without it
                    // lands in the catch and closes the screen even when success is "0".
                    String status = json.getString("success");
                    JSONArray jsonArray = json.getJSONArray("data");
                    if (status.equals("1")) {
                        // Page 0 replaces the list; later pages append to it.
                        if (page == 0) {
                            nothing.setVisibility(View.GONE);

                            productlist.clear();
                        }

                        Date date = null;
                        DateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            // A deal end date is built only when the session's DEAL is "1", from
                            // the stored DEALEND day with the time 23:59:59 appended. Every
                            // product on this page gets the same date, or null when DEAL is
                            // anything else or the text does not parse.
                            if ("1".equals(sessionManager.getUserDetail().get("DEAL"))) {
                                date = simpleDateFormat1.parse(Objects.requireNonNull(sessionManager.getUserDetail().get("DEALEND") + " 23:59:59"));

                            }
                        } catch (ParseException e) {
                            // an unparsable deal end leaves the date unset
                        }

                        // Each product in data must carry all twelve fields read here; a missing
                        // one throws JSONException and closes the screen. The logo value is
                        // trimmed before it is stored.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            productlist.add(new ProductModel(object.getString("product_id"),
                                    object.getString("name"), object.getString("logo").trim(),
                                    object.getString("price"), object.getString("ratings"),
                                    object.getString("rating_count"), object.getString("outofstock"),
                                    object.getString("cartas"), "0", object.getString("offer"),
                                    object.getString("full_price"), object.getString("newstatusupdate"), object.getString("isdeal")
                                    , sessionManager,
                                    date));

                        }
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter is set for every page, so the whole list is rebound after
                        // each append. This adapter's click opens the detail screen with the
                        // product ID only, unlike the search and filter adapters, which also pass
                        // TYPE.
                        productListAdapter = new ProductListAdapter(productlist, context, new ProductListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(ProductModel model) {
                                String productid = String.valueOf(model.getProductid());
                                Intent intent = new Intent(context, ProductDetailList.class);
                                intent.putExtra("productid", productid);
                                startActivity(intent);
                            }
                        });
                        recyclerView.setAdapter(productListAdapter);

                    }
                    // A status of "0" on page 0 means no products: the empty image shows over an
                    // empty adapter. On a later page it only hides the progress bar and leaves the
                    // loaded products in place.
                    if (status.equals("0")) {
                        if (page == 0) {

                            nothing.setVisibility(View.VISIBLE);
                            productlist.clear();
                            productListAdapter = new ProductListAdapter(productlist, context, new ProductListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(ProductModel item) {

                                }
                            });
                            recyclerView.setAdapter(productListAdapter);
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {

                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, "Try Again!" + e.toString(), Toast.LENGTH_LONG).show();
                    // A malformed response closes the screen.
                    onBackPressed();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressBar.setVisibility(View.GONE);
                // Other VolleyError kinds get no toast but still reach the page handling below.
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
                // An error on the first page closes the screen after the toast. On a later page the
                // loaded products stay, and the next scroll to the bottom asks for that page again.
                if (page == 0) {
                    onBackPressed();
                } else {
                    ProductList.this.page = page - 1;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // HTTP Basic authentication: the two URLS values are joined by a colon and
                // Base64-encoded, and NO_WRAP keeps line breaks out of the header value.
                String auth = URLS.baseu + ":" + URLS.baseup;
                String base64EncodedCredentials = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Basic " + base64EncodedCredentials);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields; the user ID comes from the session's ID entry.
                Map<String, String> map = new HashMap<>();
                map.put("userid", sessionManager.getUserDetail().get("ID"));
                map.put("catid", catid);
                map.put("page", String.valueOf(page));
                map.put("limit", String.valueOf(limit));
                map.put("isdeal", isDeal);
                return map;
            }
        };
        // The request uses a five-minute initial timeout (300000 ms) with the default retry count
        // and backoff. Caching is turned off and the queue's cache is cleared, so each page comes
        // from the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the search menu, shows the cart item and hooks up the search view. The title
        // view is hidden while the search view is opened and shown again when it closes.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.searchmenu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_searchcat);

        MenuItem cartitem = menu.findItem(R.id.action_cart);
        cartitem.setVisible(true);

        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                title.setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                title.setVisibility(View.VISIBLE);
                searchView.clearFocus();
                // Returning false lets the SearchView carry out its normal close after the title
                // is restored.
                return false;
            }
        });
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, because filtering
        // already happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Matches against productlist as it stands, whether filtered or fully loaded, ignoring
        // case in both the product name and the price text. For the query "25", a product priced
        // "250" matches. An empty query matches every product and shows the whole list again.
        List<ProductModel> searchResults = new ArrayList<>();
        for (ProductModel model : productlist) {
            if (model.getProductname().toLowerCase().contains(query.toLowerCase()) || model.getPrice().toString().toLowerCase().contains(query.toLowerCase())) {
                searchResults.add(model);
            }
        }
        if (searchResults.isEmpty()) {
            nothing.setVisibility(View.VISIBLE);
        }
        if (!searchResults.isEmpty()) {
            nothing.setVisibility(View.GONE);
        }
        // Search results get their own adapter; the cart methods redraw whichever adapter is
        // shown.
        ProductListAdapter adapter = new ProductListAdapter(searchResults, context, new ProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ProductModel model) {
                String productid = String.valueOf(model.getProductid());
                Intent intent = new Intent(context, ProductDetailList.class);
                intent.putExtra("productid", productid);
                intent.putExtra("type", sessionManager.getUserDetail().get("TYPE"));
                startActivity(intent);
            }
        });
        // The search adapter replaces whichever one was shown. productlist itself is not changed,
        // so clearing the query brings back the full list.
        recyclerView.setAdapter(adapter);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start initial() runs twice and page
        // 0 is requested twice. Every return to this screen reloads from page 0, except the one
        // right after a filter result, which would undo it.
        if (!dd4YouConfig.isInternetConnectivity()) {
            Nointernet.callnointernet(context);
        } else if (isfilter) {
            // The flag is used once; the next return to this screen reloads as usual.
            isfilter = false;
        } else {

            initial();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The cart item opens the cart screen; any other item falls through to the default
        // handling.
        if (id == R.id.action_cart) {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes only this screen, back to the one that opened it.
        finish();
    }

    //Method to remove from cart
    public void removefromcart(String productid, ProductModel model) {
        // Posts a cart removal for productid and, on success, clears the cart flag on the model
        // passed in. The dialog cannot be cancelled, so the screen stays blocked until a reply or
        // an error dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Removing Cart Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLS.DELETEFROMCART, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    String done = object.getString("success");

                    // Only "1" and "0" are handled. On success the model's cart flag becomes "0"
                    // and the adapter shown redraws.
                    if (done.equals("1")) {
                        model.setCart("0");
                        recyclerView.getAdapter().notifyDataSetChanged();
                        progressDialog.dismiss();

                    }

                    if (done.equals("0")) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Try Again", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // An error here only dismisses the dialog and shows a toast; the model and the
                // list are left unchanged.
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
                String auth = URLS.baseu + ":" + URLS.baseup;
                String base64EncodedCredentials = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Basic " + base64EncodedCredentials);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The product ID and the session's user ID are the only form fields.
                map.put("productid", productid);
                map.put("userid", sessionManager.getUserDetail().get("ID"));
                return map;
            }
        };
        // The same five-minute timeout, disabled caching and cleared queue cache as in fetchall.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(ProductList.this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    //Method to Add to cart
    public void addtocart(String productid, ProductModel model) {
        // Adds one unit of the product to the user's cart. On "1" the model's cart flag becomes
        // "1", the shown adapter redraws and a Success toast appears.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Adding Cart Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLS.ADDTOCART, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    String done = object.getString("success");

                    if (done.equals("1")) {
                        model.setCart("1");
                        recyclerView.getAdapter().notifyDataSetChanged();
                        progressDialog.dismiss();
                        Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();

                    }
                    if (done.equals("0")) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Try Again!", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Try Again!" + e.toString(), Toast.LENGTH_LONG).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                String auth = URLS.baseu + ":" + URLS.baseup;
                String base64EncodedCredentials = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Basic " + base64EncodedCredentials);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The user ID is read through a new SessionManager built from context rather than
                // through the field; the quantity is always 1.
                SessionManager sessionManager = new SessionManager(context);
                map.put("userid", sessionManager.getUserDetail().get("ID"));
                map.put("productid", productid);
                map.put("quantity", "1");
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(ProductList.this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

}
