/*
 * onCreate binds the views and wires the cart and rating buttons, then calls load when online.
 * load sends three independent requests: product details, all reviews, and the user's own rating.
 * Each uses the progress-bar form of post, so they share one bar counted by pending. Cart changes
 * update only the buttons locally through showCart, while rating changes call load again because
 * they alter the totals and reviews. available is set from the details reply, and showCart uses
 * it.
 */
package com.talverio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talverio.R;
import com.talverio.adapter.ProductAdapter;
import com.talverio.adapter.ReviewAdapter;
import com.talverio.adapter.SlidingImage_Adapter;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.ShopRequest;
import com.talverio.model.ReviewModel;
import com.talverio.url.URLS;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One product ("productid"): its images, price, stock and cart state, its reviews, and the signed-in
 * user's own rating, which can be saved or deleted here.
 */
public class ProductDetailList extends AppCompatActivity {

    Context context = this;
    SessionManager sessionManager;
    String productid, userid;
    /**
     * True only when the product is neither launching soon nor out of stock.
     */
    boolean available;
    /**
     * Number of progress-bar requests still running; the bar is hidden only when this returns to
     * 0.
     */
    int pending = 0;
    ProgressBar progressBar;
    ViewPager pager;
    TextView name, price, fullprice, ratings, stock, description;
    RatingBar ratingBar, ownrating;
    EditText owncomment;
    View addcart, removecart, ratingdelete;
    RecyclerView reviews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_list);
        sessionManager = new SessionManager(context);
        productid = getIntent().getStringExtra("productid");
        userid = sessionManager.getUserDetail().get("ID");
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        progressBar = findViewById(R.id.progressbar);
        pager = findViewById(R.id.productpager);
        name = findViewById(R.id.detailname);
        price = findViewById(R.id.detailprice);
        fullprice = findViewById(R.id.detailfullprice);
        // OR keeps the view's existing paint flags and adds the strike-through.
        fullprice.setPaintFlags(fullprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ratingBar = findViewById(R.id.detailratingbar);
        ratings = findViewById(R.id.detailratings);
        stock = findViewById(R.id.detailstock);
        description = findViewById(R.id.detaildesc);
        addcart = findViewById(R.id.detailaddcart);
        removecart = findViewById(R.id.detailremovecart);
        ownrating = findViewById(R.id.ownrating);
        owncomment = findViewById(R.id.owncomment);
        ratingdelete = findViewById(R.id.ratingdelete);
        reviews = findViewById(R.id.reviewrecycler);
        reviews.setLayoutManager(new LinearLayoutManager(context));
        // Stops the reviews list from taking part in nested scrolling with its parent.
        reviews.setNestedScrollingEnabled(false);

        // On success, cart(o, "1") switches to the remove button.
        addcart.setOnClickListener(v -> post("Adding Cart Please Wait....", URLS.ADDTOCART, o -> cart(o, "1"),
                "userid", userid, "productid", productid, "quantity", "1"));
        removecart.setOnClickListener(v -> post("Removing Cart Please Wait....", URLS.DELETEFROMCART, o -> cart(o, "0"),
                "userid", userid, "productid", productid));
        findViewById(R.id.detailgotocart).setOnClickListener(v -> startActivity(new Intent(context, CartActivity.class)));
        findViewById(R.id.ratingsave).setOnClickListener(v -> {
            // A rating of 0 means no star is chosen, so nothing is posted.
            if (ownrating.getRating() == 0) {
                Toast.makeText(context, "Please Give Rating", Toast.LENGTH_LONG).show();
                return;
            }
            // The cast truncates, so 3.5 stars is sent as "3".
            post("Saving Rating Please Wait....", URLS.RATINGSAVE, this::rated, "productid", productid, "userid", userid,
                    "rating", String.valueOf((int) ownrating.getRating()), "comment", owncomment.getText().toString().trim());
        });
        ratingdelete.setOnClickListener(v -> post("Deleting Rating Please Wait....", URLS.RATINGDELETE, this::rated,
                "productid", productid, "userid", userid));

        if (new DD4YouConfig(context).isInternetConnectivity()) {
            load();
        } else {
            Nointernet.callnointernet(context);
        }
    }

    /** Fetches the product, its reviews and the user's own rating. */
    private void load() {
        // A null wait selects the progress-bar path in post.
        post(null, URLS.NEWPRODUCTDETAILS, o -> {
            if (!o.getString("success").equals("1")) {
                Toast.makeText(context, "Product Not Found", Toast.LENGTH_LONG).show();
                return;
            }
            // Only the first entry of data is read.
            JSONObject p = o.getJSONArray("data").getJSONObject(0);
            name.setText(p.getString("name"));
            price.setText("Rs." + ProductAdapter.rupeeFormat(p.getString("price")));
            fullprice.setText("Rs." + ProductAdapter.rupeeFormat(p.getString("full_price")));
            // Compared as strings, so "100" and "100.00" still show the struck-through price.
            fullprice.setVisibility(p.getString("full_price").equals(p.getString("price")) ? View.GONE : View.VISIBLE);
            ratingBar.setRating(Float.parseFloat(p.getString("ratings")));
            ratings.setText(p.getString("ratings") + " (" + p.getString("rating_count") + " ratings)");
            // "Launching Soon" wins when both flags are set.
            boolean soon = p.getString("newstatusupdate").equals("2"), out = p.getString("outofstock").equals("1");
            stock.setText(soon ? "Launching Soon" : out ? "Out of Stock" : "In Stock");
            available = !soon && !out;
            // "1" shows the remove button and "0" shows add; any other value hides both.
            showCart(p.getString("cartas"));
            description.setText(p.getString("description"));
            JSONArray array = p.getJSONArray("images");
            ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) images.add(array.getString(i));
            pager.setAdapter(new SlidingImage_Adapter(context, images));
            CirclePageIndicator indicator = findViewById(R.id.productindicator);
            indicator.setViewPager(pager);
            // 5 dp in pixels: at density 2.0 the radius is 10 px.
            indicator.setRadius(5 * getResources().getDisplayMetrics().density);
        }, "productid", productid, "userid", userid);
        post(null, URLS.ALLREVIEWFETCH, o -> {
            JSONArray data = o.getJSONArray("data");
            List<ReviewModel> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject r = data.getJSONObject(i);
                list.add(new ReviewModel(r.getString("name"), r.getString("date"), r.getString("comment"), r.getString("rating"), r.getString("image")));
            }
            reviews.setAdapter(new ReviewAdapter(list, context, item -> {
            }));
        }, "productid", productid);
        // A success of "1" means the user has a rating. Otherwise the bar resets to 0, the comment
        // is cleared and delete is hidden, which is also how a deletion shows after the reload.
        post(null, URLS.OWNRATINGFETCH, o -> {
            boolean rated = o.getString("success").equals("1");
            JSONObject own = rated ? o.getJSONArray("data").getJSONObject(0) : null;
            ownrating.setRating(rated ? Float.parseFloat(own.getString("rating")) : 0);
            owncomment.setText(rated ? own.getString("comment") : "");
            ratingdelete.setVisibility(rated ? View.VISIBLE : View.GONE);
        }, "productid", productid, "userid", userid);
    }

    private void showCart(String cart) {
        addcart.setVisibility(available && cart.equals("0") ? View.VISIBLE : View.GONE);
        removecart.setVisibility(available && cart.equals("1") ? View.VISIBLE : View.GONE);
    }

    /**
     * cart is the state to show after success, not a value from the reply.
     */
    private void cart(JSONObject object, String cart) throws JSONException {
        if (object.getString("success").equals("1")) {
            showCart(cart);
            Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Try Again!", Toast.LENGTH_LONG).show();
        }
    }

    /** A saved or deleted rating changes the product's ratings and reviews, so all is fetched again. */
    private void rated(JSONObject object) throws JSONException {
        if (object.getString("success").equals("1")) {
            Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();
            load();
        } else {
            Toast.makeText(context, "Try Again!", Toast.LENGTH_LONG).show();
        }
    }

    /** Posts the key/value pairs behind a dialog saying wait, or behind the progress bar when wait is null. */
    private void post(String wait, String url, ShopRequest.Reply reply, String... params) {
        // The dialog form leaves pending and the progress bar alone.
        if (wait != null) {
            ShopRequest.post(context, wait, url, reply, params);
            return;
        }
        // Incremented before posting. After load, pending is 3, the bar stays at 1 and hides only
        // after the third completion brings it to 0.
        pending++;
        progressBar.setVisibility(View.VISIBLE);
        ShopRequest.post(context, url, reply, () -> {
            if (--pending == 0) progressBar.setVisibility(View.GONE);
        }, params);
    }
}
