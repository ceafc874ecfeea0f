package com.talverio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talverio.R;
import com.talverio.activities.HomeActivity;
import com.talverio.activities.ProductDetailList;
import com.talverio.adapter.OfferProductListAdapter;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.model.ProductModel;
import com.talverio.url.URLS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        recyclerView = view.findViewById(R.id.offerrecycler);
        nothing = view.findViewById(R.id.nothing);
        progressBar = view.findViewById(R.id.progressbar);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setNestedScrollingEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, URLS.OFFERPRODUCTS, response -> {
            progressBar.setVisibility(View.GONE);
            if (!isAdded()) return;
            try {
                JSONObject object = new JSONObject(response);
                JSONArray data = object.getJSONArray("data");
                List<ProductModel> list = new ArrayList<>();
                if (object.getString("success").equals("1")) {
                    for (int i = 0; i < data.length(); i++) list.add(FragmentHome.product(data.getJSONObject(i), sessionManager));
                }
                nothing.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setAdapter(new OfferProductListAdapter(list, context, FragmentOffers.this, item -> {
                    Intent intent = new Intent(context, ProductDetailList.class);
                    intent.putExtra("productid", item.getProductid());
                    intent.putExtra("type", sessionManager.getUserDetail().get("TYPE"));
                    startActivity(intent);
                }));
            } catch (JSONException e) {
                Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            if (!isAdded()) return;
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
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(), Base64.DEFAULT));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", sessionManager.getUserDetail().get("ID"));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        Volley.newRequestQueue(context).add(request);
    }

    public void addtocart(String productid, ProductModel productModel) {
        ((HomeActivity) requireActivity()).addtocart(productid, "1", this);
    }

    public void removefromcart(String productid, ProductModel productModel) {
        ((HomeActivity) requireActivity()).removefromcart(productid, "1", this);
    }
}
