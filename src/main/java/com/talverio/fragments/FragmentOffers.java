/*
 * The session's user ID is posted to URLS.OFFERPRODUCTS, and the returned rows, built by
 * FragmentHome.product, fill a one-column list, or the empty image shows when none come back. Cart
 * actions leave the row's model untouched here and hand this fragment to HomeActivity, so the list
 * changes only when initial() fetches it again. Tapping a row opens ProductDetailList with the
 * product ID and the user type.
 */
package com.talverio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.activities.HomeActivity;
import com.talverio.activities.ProductDetailList;
import com.talverio.adapter.OfferProductListAdapter;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.ShopRequest;
import com.talverio.model.ProductModel;
import com.talverio.url.URLS;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers tab. Its rows add to and remove from the cart through HomeActivity, which then calls
 * initial() to reload the list.
 */
public class FragmentOffers extends Fragment {

    View view;
    Context context;
    SessionManager sessionManager;
    RecyclerView recyclerView;
    ImageView nothing;
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_offers, container, false);
        context = getActivity();
        requireActivity().setTitle("Offers");
        sessionManager = new SessionManager(context);
        if (!new DD4YouConfig(context).isInternetConnectivity()) {
            Nointernet.callnointernet(context);
        } else {
            initial();
        }
        return view;
    }

    /** Fetches the offer products again and shows them, or the empty image when there are none. */
    public void initial() {
        // The views are looked up on every call from the inflated view field, so initial() must
        // not run before onCreateView has set that field.
        recyclerView = view.findViewById(R.id.offerrecycler);
        nothing = view.findViewById(R.id.nothing);
        progressBar = view.findViewById(R.id.progressbar);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setNestedScrollingEnabled(false);
        // The second callback passed to ShopRequest.post hides the bar again.
        progressBar.setVisibility(View.VISIBLE);
        ShopRequest.post(context, this, URLS.OFFERPRODUCTS, object -> {
            JSONArray data = object.getJSONArray("data");
            List<ProductModel> list = new ArrayList<>();
            // A non-success reply shows the empty image and a fresh empty adapter, replacing any
            // offers shown before.
            if (object.getString("success").equals("1")) {
                for (int i = 0; i < data.length(); i++) list.add(FragmentHome.product(data.getJSONObject(i), sessionManager));
            }
            nothing.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            // The fragment itself goes to the adapter, so the rows can call addtocart and
            // removefromcart here.
            recyclerView.setAdapter(new OfferProductListAdapter(list, context, FragmentOffers.this, item -> {
                Intent intent = new Intent(context, ProductDetailList.class);
                intent.putExtra("productid", item.getProductid());
                intent.putExtra("type", sessionManager.getUserDetail().get("TYPE"));
                startActivity(intent);
            }));
        }, () -> progressBar.setVisibility(View.GONE), "userid", sessionManager.getUserDetail().get("ID"));
    }

    /**
     * The host must be HomeActivity, or the cast throws a ClassCastException; only the ID, "1" and
     * this fragment are passed on.
     */
    public void addtocart(String productid, ProductModel productModel) {
        ((HomeActivity) requireActivity()).addtocart(productid, "1", this);
    }

    /**
     * Hands the removal to HomeActivity in the same way, with the same rule on the host.
     */
    public void removefromcart(String productid, ProductModel productModel) {
        ((HomeActivity) requireActivity()).removefromcart(productid, "1", this);
    }
}
