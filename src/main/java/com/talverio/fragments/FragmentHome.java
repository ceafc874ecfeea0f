/*
 * initial() starts five requests together, each through post(), which runs its handler only on a
 * success reply and counts open requests in pending so that one progress bar covers them all. The
 * two slider replies become image lists through images(), the marquee shows the first text row,
 * and categories fill a three-column grid whose tiles open ProductList. The newest products fill a
 * two-column grid through products(). SearchActivity and FragmentOffers also call product() for
 * their rows, so a change to the fields it reads affects all three lists.
 */
package com.talverio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talverio.R;
import com.talverio.activities.ProductDetailList;
import com.talverio.activities.ProductList;
import com.talverio.activities.SearchActivity;
import com.talverio.adapter.BusinessSliderAdapter;
import com.talverio.adapter.CatgAdapter;
import com.talverio.adapter.MainSliderAdapter;
import com.talverio.adapter.PicassoImageLoadingService;
import com.talverio.adapter.ProductAdapter;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.ShopRequest;
import com.talverio.model.Category;
import com.talverio.model.ProductModel;
import com.talverio.url.URLS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ss.com.bannerslider.Slider;

/**
 * The first tab: banner sliders, marquee, category tiles, the newest products and a way to search.
 */
public class FragmentHome extends Fragment {

    View view;
    Context context;
    SessionManager sessionManager;
    ProgressBar progressBar;
    /**
     * post() raises this count and each finish callback lowers it, and the bar hides when it
     * returns to zero.
     */
    int pending = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getActivity();
        requireActivity().setTitle("Home");
        sessionManager = new SessionManager(context);
        if (!new DD4YouConfig(context).isInternetConnectivity()) {
            Nointernet.callnointernet(context);
        } else {
            initial();
        }
        return view;
    }

    private void initial() {
        progressBar = view.findViewById(R.id.progressbar);
        // Slider.init runs before any request starts, so the image loader is in place when the
        // slider adapters arrive.
        Slider.init(new PicassoImageLoadingService(context));
        view.findViewById(R.id.homesearch).setOnClickListener(v -> startActivity(new Intent(context, SearchActivity.class)));
        post(URLS.SLIDERSFETCH, o -> ((Slider) view.findViewById(R.id.mainslider)).setAdapter(new MainSliderAdapter(images(o))));
        post(URLS.HOMEOFFERS, o -> ((Slider) view.findViewById(R.id.offerslider)).setAdapter(new BusinessSliderAdapter(images(o))));
        post(URLS.MARQUE, o -> {
            JSONArray data = o.getJSONArray("data");
            // An empty array leaves the marquee as laid out, and only the first row's text is ever
            // shown.
            if (data.length() > 0) {
                TextView marquee = view.findViewById(R.id.marquee);
                marquee.setText(data.getJSONObject(0).getString("text"));
                // a marquee scrolls only while selected
                marquee.setSelected(true);
            }
        });
        post(URLS.NEWCATFETCH, o -> {
            JSONArray data = o.getJSONArray("data");
            List<Category> categories = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                // A category row missing cat_id, cate_name or image makes getString throw a
                // JSONException, and then no grid is set.
                categories.add(new Category(c.getString("cat_id"), c.getString("cate_name"), c.getString("image")));
            }
            RecyclerView recyclerView = view.findViewById(R.id.catrecycler);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(new CatgAdapter(categories, context, item -> {
                Intent intent = new Intent(context, ProductList.class);
                intent.putExtra("catname", item.getCatname());
                intent.putExtra("catid", item.getCatid());
                startActivity(intent);
            }));
        });
        post(URLS.NEWPRODUCTS, this::products, "userid", sessionManager.getUserDetail().get("ID"));
    }

    /**
     * Collects the image field of every row in order; an empty data array gives an empty list and
     * so an empty slider.
     */
    private ArrayList<String> images(JSONObject object) throws JSONException {
        JSONArray data = object.getJSONArray("data");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) list.add(data.getJSONObject(i).getString("image"));
        return list;
    }

    /** The newest products, led by the deals tile while a deal runs and closed by the "View All" tile. */
    private void products(JSONObject object) throws JSONException {
        JSONArray data = object.getJSONArray("data");
        List<ProductModel> list = new ArrayList<>();
        String dealLogo = null;
        for (int i = 0; i < data.length(); i++) {
            ProductModel model = product(data.getJSONObject(i), sessionManager);
            // Only the first deal product supplies the tile's logo; with deals at rows 2 and 4,
            // row 2's logo is used.
            if (dealLogo == null && model.getDeal().equals("1")) dealLogo = model.getLogoimage();
            list.add(model);
        }
        if (dealLogo != null) {
            // The deals tile goes in at index 0, so four products become Deals, the four products,
            // then View All, six tiles in all.
            list.add(0, new ProductModel("", "Deals", dealLogo, "0", "0", "0", "0", "0", "0", "0", "0", "1", "2", sessionManager, null));
        }
        list.add(new ProductModel("0", "View All", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1", "0", sessionManager, null));
        RecyclerView recyclerView = view.findViewById(R.id.productrecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new ProductAdapter(list, context, item -> {
            // The View All tile carries product ID "0", so a tap on it switches the bottom
            // navigation to new arrivals instead of opening a detail screen.
            if (item.getProductid().equals("0")) {
                BottomNavigationView bottom = requireActivity().findViewById(R.id.bottom);
                bottom.setSelectedItemId(R.id.action_newarrivals);
                return;
            }
            Intent intent = new Intent(context, ProductDetailList.class);
            intent.putExtra("productid", item.getProductid());
            intent.putExtra("type", sessionManager.getUserDetail().get("TYPE"));
            startActivity(intent);
        }));
    }

    /**
     * A product row of the shop's lists, read as ProductList reads PRODUCTFETCH rows. A deal counts
     * only while the session's deal runs, since the adapters count down to its end.
     */
    public static ProductModel product(JSONObject o, SessionManager sessionManager) throws JSONException {
        Date end = null;
        try {
            // The deal runs only when the session's DEAL is "1", and otherwise end stays null.
            if ("1".equals(sessionManager.getUserDetail().get("DEAL"))) {
                // Appends 23:59:59 to the session's DEALEND value before parsing it into the end
                // time.
                end = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(sessionManager.getUserDetail().get("DEALEND") + " 23:59:59");
            }
        } catch (ParseException e) {
            // an unparsable deal end leaves the deal off
        }
        // The logo is trimmed, and isdeal becomes "0" whenever end is null, so a row the server
        // marks as a deal shows as a normal product when no deal runs.
        return new ProductModel(o.getString("product_id"), o.getString("name"), o.getString("logo").trim(),
                o.getString("price"), o.getString("ratings"), o.getString("rating_count"), o.getString("outofstock"),
                o.getString("cartas"), o.getString("cate_name"), o.getString("offer"), o.getString("full_price"),
                o.getString("newstatusupdate"), end == null ? "0" : o.getString("isdeal"), sessionManager, end);
    }

    /** Posts the key/value pairs; a "success" other than "1" leaves that part of the screen empty. */
    private void post(String url, ShopRequest.Reply reply, String... params) {
        // For example, initial() makes five calls here, so pending reaches 5 and the bar hides
        // only after the fifth finish callback.
        pending++;
        progressBar.setVisibility(View.VISIBLE);
        ShopRequest.post(context, this, url, object -> {
            // Any success value but "1" skips the handler, so that section of the screen stays as
            // laid out.
            if (object.getString("success").equals("1")) reply.on(object);
        }, () -> {
            if (--pending == 0) progressBar.setVisibility(View.GONE);
        }, params);
    }
}
