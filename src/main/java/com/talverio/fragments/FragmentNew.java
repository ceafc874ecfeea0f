/*
 * Shows a paged list of new products fetched from a POST endpoint, and lets the user add or remove
 * each product from the cart. onCreateView checks connectivity, then initial() binds the views,
 * resets paging and requests page 0. Scrolling the NestedScrollView to the bottom requests pages 1
 * to 3, and a swipe to refresh runs initial() again. Each successful fetch adds to the shared
 * productlist and sets a new NewProductListAdapter over it; the cart methods later notify that
 * adapter field after changing a ProductModel's cart flag. All three requests send the same Basic
 * Authorization header, a five-minute timeout and caching turned off.
 */
package com.talverio.fragments;

import android.app.ProgressDialog;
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talverio.R;
import com.talverio.activities.ProductDetailList;
import com.talverio.adapter.NewProductListAdapter;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.model.ProductModel;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNew extends Fragment {

    View view;
    /**
     * Shared list of loaded products. initial() replaces it, page-0 responses clear it and later
     * pages append to it, and each adapter built in this class wraps this same instance.
     */
    List<ProductModel> productlist;
    RecyclerView productrecyclerview;
    NewProductListAdapter adapter;
    ImageView nothing;
    SwipeRefreshLayout swipeRefreshLayout;
    NestedScrollView nestedScrollView;
    /**
     * Zero-based page index. initial() resets it to 0 and each scroll to the bottom adds 1, but
     * only values 1 to 3 start a fetch, so at most four pages are requested per refresh.
     */
    int page = 0;
    /**
     * Page size sent as limit. With four pages of 5 the list reaches at most 20 products, unless
     * the server returns more than limit per page.
     */
    int limit = 5;
    DD4YouConfig dd4YouConfig;
    SessionManager sessionManager;
    ProgressBar progressBar;


    public FragmentNew() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragmentnew, container, false);
        dd4YouConfig = new DD4YouConfig(getActivity());
        sessionManager = new SessionManager(getActivity());
        // When offline only the no-internet handler runs and initial() is skipped, so the list,
        // the view fields and the listeners are not set up for this view.
        if (!dd4YouConfig.isInternetConnectivity()) {
            Nointernet.callnointernet(getActivity());
        } else {
            initial();
        }
        return view;
    }

    public void initial() {
        // Resetting paging and making a new list is what lets a swipe refresh start over from page
        // 0 instead of appending to the old rows.
        page = 0;
        limit = 5;
        productlist = new ArrayList<>();
        productrecyclerview = view.findViewById(R.id.productrecyclerview);
        nothing = view.findViewById(R.id.nothing);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        progressBar = view.findViewById(R.id.progressbar);
        nestedScrollView = view.findViewById(R.id.nested);
        // The refresh spinner is stopped at once and the progress bar shown by fetch signals
        // loading instead; initial() then binds every view and listener again and requests page 0.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                initial();

            }
        });


        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        productrecyclerview.setLayoutManager(manager);
        productrecyclerview.setNestedScrollingEnabled(false);
        // The adapter field is replaced by the one built in each successful response, which
        // carries the real click handler and is the one set on the RecyclerView.
        adapter = new NewProductListAdapter(productlist, getActivity(),FragmentNew.this, new NewProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ProductModel productModel) {
            }
        });
        fetch(page, limit);

        // The bottom is reached when scrollY equals the content height minus the viewport height,
        // for example 3000 - 1200 = 1800. Each exact hit raises page even past 3, where no more
        // fetches are made until initial() resets it.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // on scroll change we are checking when users scroll as bottom.
            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                page = page + 1;
                if (page < 4) {
                    fetch(page, limit);
                }
            }
        });


    }

    /**
     * The page and limit parameters shadow the fields. The response listener and getParams capture
     * these arguments, so each request keeps the page it was made for even after the field moves
     * on.
     */
    public void fetch(int page, int limit) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.HOMENEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // getJSONArray throws when data is absent, so a reply without that key goes to
                    // the catch block whatever its success value is.
                    JSONObject object = new JSONObject(response);
                    String success = object.getString("success");
                    JSONArray jsonArray = object.getJSONArray("data");
                    if (success.equals("1")) {
                        // Only the first page clears the list, so a refresh drops the old rows
                        // while pages 1 to 3 append after them.
                        if (page == 0) {
                            productlist.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject productobject = jsonArray.getJSONObject(i);
                            // Every field is read with getString, so a missing key ends the parse
                            // in the catch block, and the products added before it stay in the
                            // list.
                            productlist.add(new ProductModel(productobject.getString("product_id"), productobject.getString("name"), productobject.getString("logo").trim(), productobject.getString("price"), productobject.getString("ratings"), productobject.getString("rating_count"), productobject.getString("outofstock"), productobject.getString("cartas"), "0", "0", productobject.getString("full_price"), productobject.getString("newstatusupdate"),"0",sessionManager,new Date()));

                        }
                        productrecyclerview.setVisibility(View.VISIBLE);
                        // A new adapter over the whole accumulated list is built and set on every
                        // successful page. Its click handler opens ProductDetailList with the
                        // product id and the session's TYPE value.
                        adapter = new NewProductListAdapter(productlist, getActivity(), FragmentNew.this,new NewProductListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(ProductModel productModel) {
                                String id = String.valueOf(productModel.getProductid());
                                Intent intent = new Intent(getActivity(), ProductDetailList.class);
                                intent.putExtra("productid", id);
                                intent.putExtra("type", sessionManager.getUserDetail().get("TYPE"));
                                startActivity(intent);
                            }
                        });
                        productrecyclerview.setAdapter(adapter);
                        progressBar.setVisibility(View.GONE);

                    }
                    if (success.equals("0")) {
                        // An empty result swaps the list for the nothing image only on page 0; on
                        // later pages the rows already shown stay.
                        if (page == 0) {
                            productrecyclerview.setVisibility(View.GONE);
                            nothing.setVisibility(View.VISIBLE);
                        }

                        progressBar.setVisibility(View.GONE);

                    }


                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Error" + e.toString(), Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The user may have left the screen while the request was out; a toast then has
                // no context to be built with.
                if (getActivity() == null) return;
                // NoConnectionError is a subclass of Volley's NetworkError, so testing it first
                // gives it the timeout message. Errors that match no branch show no toast but
                // still hide the progress bar.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getActivity(), "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {
                    Toast.makeText(getActivity(), "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {
                    Toast.makeText(getActivity(), "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                }
                progressBar.setVisibility(View.GONE);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The two URLS values are joined with a colon and Base64 encoded without line
                // breaks into an HTTP Basic Authorization header, the same in all three requests.
                String credentials = URLS.baseu + ":" + URLS.baseup;
                byte[] credentialsBytes = credentials.getBytes();
                String auth = "Basic " + Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);
                Map<String, String> returnHeaders = new HashMap<>();
                returnHeaders.put("Authorization", auth);
                return returnHeaders;
            }

            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // userid comes from the session's ID entry, and page and limit are sent as decimal
                // strings; for example, page 2 and limit 5 become "2" and "5".
                params.put("userid", sessionManager.getUserDetail().get("ID"));
                params.put("page", String.valueOf(page));
                params.put("limit", String.valueOf(limit));
                return params;
            }
        };
        // The initial timeout is 5 * 60000 = 300000 ms, which is five minutes, with Volley's
        // default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is not cached, and the queue's cache is cleared before the request is added,
        // so each page comes from the network.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(getActivity());
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Sets the host activity's title each time the fragment's activity is created, before
        // calling super.
        getActivity().setTitle("New Products");
        super.onActivityCreated(savedInstanceState);
    }



    /**
     * Sends a delete request for productid with the session user id while a non-cancelable dialog
     * is shown. The dialog is dismissed on a success value of 1 or 0, on a JSON parse failure and
     * on any Volley error.
     */
    public void removefromcart(String productid, ProductModel productModel) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Removing Cart Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.DELETEFROMCART, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    if (success.equals("1")) {
                        progressDialog.dismiss();
                        // The change is made on the passed model, and notifyDataSetChanged on the
                        // current adapter makes every visible row bind again, so the cart state
                        // shown follows the flag.
                        productModel.setCart("0");
                       adapter.notifyDataSetChanged();
                    }
                    if (success.equals("0")) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Error" + e.toString(), Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getActivity(), "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {
                    Toast.makeText(getActivity(), "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {
                    Toast.makeText(getActivity(), "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String credentials = URLS.baseu + ":" + URLS.baseup;
                byte[] credentialsBytes = credentials.getBytes();
                String auth = "Basic " + Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);
                Map<String, String> returnHeaders = new HashMap<>();
                returnHeaders.put("Authorization", auth);
                return returnHeaders;
            }

            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("productid", productid);
                params.put("userid", sessionManager.getUserDetail().get("ID"));
                return params;
            }
        };
        // Same five-minute timeout, disabled caching and cache clearing as in fetch.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(getActivity());
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    /**
     * The product id is sent with a fixed quantity of 1. The dialog closes on the same
     * outcomes as in removefromcart.
     */
    public void addtocart(String productid, ProductModel productModel) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Adding Cart Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.ADDTOCART, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    // On success the model's cart flag becomes "1" and all rows bind again, as in
                    // removefromcart but with the opposite value.
                    if (success.equals("1")) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                        productModel.setCart("1");
                       adapter.notifyDataSetChanged();
                    }
                    if (success.equals("0")) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Try Again!", Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Try Again!" + e.toString(), Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissing before the error type is checked closes the dialog for every error,
                // including types that have no matching toast.
                progressDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getActivity(), "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {
                    Toast.makeText(getActivity(), "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {
                    Toast.makeText(getActivity(), "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String credentials = URLS.baseu + ":" + URLS.baseup;
                byte[] credentialsBytes = credentials.getBytes();
                String auth = "Basic " + Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);
                Map<String, String> returnHeaders = new HashMap<>();
                returnHeaders.put("Authorization", auth);
                return returnHeaders;
            }

            @Nullable
            @Override
            protected Map<String, String> getParams() {
                // A new SessionManager is built from the current activity here instead of using
                // the field, and the user id is read from its ID entry in the same way.
                SessionManager sessionManager = new SessionManager(getActivity());
                Map<String, String> params = new HashMap<>();
                params.put("userid", sessionManager.getUserDetail().get("ID"));
                params.put("productid", productid);
                params.put("quantity", "1");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(getActivity());
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

}
