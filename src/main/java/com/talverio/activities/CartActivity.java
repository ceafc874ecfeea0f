/*
 * Shows the signed-in user's cart from the server, lets the user pick a delivery method and a
 * payment method, and passes the cart on to AddressChoose as intent extras. Whenever onCreate or
 * onResume finds a connection, initial() binds the views and listeners, and volley() fetches the
 * cart. On success volley() fills productlist and then runs setTotal, cancod and validate in that
 * order. productlist, totalvalue and charges are shared state: setTotal writes the base total that
 * every cash-on-delivery check and the checkout click parse, and setcod stores the fee sent on as
 * "charges". Limits and flags come from SessionManager's user-detail map.
 */
package com.talverio.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.talverio.R;
import com.talverio.adapter.CartAdapter;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.SessionManager;
import com.talverio.model.ProductCartModel;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {
    /**
     * Cart lines from the last fetch. initial() replaces this with a new empty list, volley()
     * clears and refills it, and the adapter built in volley() holds this same list, so setTotal,
     * validate and the checkout click all read what is on screen.
     */
    List<ProductCartModel> productlist;
    RecyclerView recyclerView;
    CartAdapter cartAdapter;
    ImageView nothing;
    SessionManager sessionManager;
    CardView bottomcart;
    Button continuetoaddress;
    RadioGroup radioGroup;
    TextView codevi;
    AppCompatRadioButton codradio,paygateradio,upi;
    RadioGroup radioGroup2;
    AppCompatRadioButton local,ecom;
    /**
     * Sum of price times quantity as a decimal string, written only by setTotal and null until the
     * first successful fetch. Every limit check parses it with Integer.parseInt, and it never
     * includes the cash-on-delivery fee.
     */
    String totalvalue;
    /**
     * Cash-on-delivery fee sent as the "charges" extra. setcod sets it from CODCHARGES or
     * CODCHARGES2, and each path that rules out cash on delivery puts it back to "0".
     */
    String charges="0";
    NestedScrollView nestedScrollView;
    Context context = this;
    TextView totalamount;
    /**
     * Set in onCreateOptionsMenu and null until then, so each place that toggles the gotodown item
     * checks it first.
     */
    Menu optionsMenu;
    DD4YouConfig dd4YouConfig;
    SwipeRefreshLayout swipeRefreshLayout;
    Context mcontext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cart);
        dd4YouConfig = new DD4YouConfig(context);
        sessionManager = new SessionManager(context);
        // Without a connection only the blocking dialog is shown, and no view is bound or listener
        // set.
        if (dd4YouConfig.isInternetConnectivity()){
            initial();
        }else
        {
            callnointernet();
        }
    }

    /**
     * Binds views and listeners and starts the fetch. It runs again on swipe-to-refresh, on resume
     * and after a removal, so each call replaces productlist and the listeners and hides the
     * bottom card until the fetch shows it.
     */
    private void initial() {
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        radioGroup2 = findViewById(R.id.radioGroup2);
        local = findViewById(R.id.localcourier);
        ecom = findViewById(R.id.ecommercecourier);
        recyclerView = findViewById(R.id.load_prod);
        nothing = findViewById(R.id.nobusiness);
        nestedScrollView = findViewById(R.id.nested);
        swipeRefreshLayout = findViewById(R.id.swipe);
        bottomcart = findViewById(R.id.cardbottomcart);
        // Stays hidden until volley() or validate() makes it visible.
        bottomcart.setVisibility(View.GONE);
        totalamount = findViewById(R.id.total_price);
        continuetoaddress = findViewById(R.id.btnnext2);
        codevi = findViewById(R.id.codtext);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        productlist = new ArrayList<>();
        // Placeholder adapter with an empty click handler. It is not attached to the RecyclerView,
        // which only gets the adapter built in volley() on success.
        cartAdapter = new CartAdapter(productlist, context, CartActivity.this, productListModel -> {
        });
        codradio = findViewById(R.id.radiocod);
        // When the COD detail is not "1" the cash-on-delivery option is hidden, and the COD checks
        // in cancod, setcod and setTotal are all skipped.
        if (!Objects.equals(sessionManager.getUserDetail().get("COD"), "1")) {
            codradio.setVisibility(View.GONE);
        }
        paygateradio = findViewById(R.id.radiopaymentgateway);
        upi = findViewById(R.id.upipay);
        radioGroup = findViewById(R.id.radioGroup);
        // Delivery choice: clearall() runs first, which drops the payment choice and recomputes
        // the total, and its setTotal call disables cash on delivery when the first child (local
        // courier) is checked. An info dialog follows for index 0 or 1. Indices come from child
        // position, so reordering the layout changes which dialog appears.
        radioGroup2.setOnCheckedChangeListener((group, checkedId) -> {
            clearall();
            View checkedRadioButton = group.findViewById(checkedId);
            int idx = group.indexOfChild(checkedRadioButton);
            switch (idx) {
                case 0:
                    new SweetAlertDialog(CartActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("Local Courier Info !")
                            .setConfirmText("OK").setContentText("You Have to Collect it from NearBy Courier Office. Fast Delivery and Manual Tracking Only Available. Couriers like FranchExpress, ST Courier etc...")
                            .setConfirmClickListener(Dialog::dismiss).show();
                    break;
                case 1:
                    new SweetAlertDialog(CartActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("Ecommerce Courier Info !")
                            .setConfirmText("OK").setContentText("Delivery agent will delivery at Your Home or nearbylocation. 3-5 days Delivery and Online Tracking Available. Couriers like Delhivery, Amazon etc...")
                            .setConfirmClickListener(Dialog::dismiss).show();
                    break;
                default:
                    break;
            }
        });
        // Payment choice, dispatched by child position: indices 0 and 1 run cancod, which clears
        // any COD fee, and index 2 runs setcod, which applies it. A clearCheck reports id -1,
        // whose index is -1, so it falls to default.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            View checkedRadioButton = radioGroup.findViewById(checkedId);
            int idx = radioGroup.indexOfChild(checkedRadioButton);

            switch (idx) {
                case 0:
                    cancod();
                    break;
                case 1:
                    cancod();
                    break;
                case 2:
                    setcod();
                    break;
                default:
                    break;
            }
        });
        volley();
        // Stops the swipe spinner at once and rebuilds the screen; volley() shows its own progress
        // dialog.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            initial();
        });
        // Checks run in this order: a base total of 500000 or more, no delivery method, no payment
        // method, then UPI with a total of 25000 or more. The intent is built only when none of
        // them applies. For example, a 30000 total with UPI checked stops at the last check, while
        // the same total with the gateway proceeds.
        continuetoaddress.setOnClickListener(v -> {
            if (Integer.parseInt(totalvalue)>=500000){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Limit Exceeded");
                builder.setMessage("We are Not able to Accept Payments More than 4,99,999. Please Modify the Products to be less than 5,00,000");
                builder.setCancelable(false);
                builder.setPositiveButton("Cancel", (dialog, which) -> dialog.dismiss());
                AlertDialog about = builder.create();
                about.show();
            }else if (radioGroup2.getCheckedRadioButtonId() == -1){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select Delivery Method");
                builder.setMessage("Please select delivery method to continue ...");
                builder.setCancelable(false);
                builder.setPositiveButton("Okay", (dialog, which) -> dialog.dismiss());
                AlertDialog about = builder.create();
                about.show();
            } else if (radioGroup.getCheckedRadioButtonId() == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select Payment Method");
                builder.setMessage("Please Select Atleast One Payment Method to Continue");
                builder.setCancelable(false);
                builder.setPositiveButton("Okay", (dialog, which) -> dialog.dismiss());
                AlertDialog about = builder.create();
                about.show();
            } else {
                if (Integer.parseInt(totalvalue)>=25000 && upi.isChecked()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Limit Exceeded");
                    builder.setMessage("We are Not able to Accept Payments More than 24,999 on UPI method . Please Use Payment Gateway to Proceed");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Cancel", (dialog, which) -> dialog.dismiss());
                    AlertDialog about = builder.create();
                    about.show();

                }
                else {
                    // Lines go out under 1-based keys. With two lines the extras are product1,
                    // product1q, product1i, product2, product2q and product2i, and totalproducts
                    // is 2 so the receiver knows how many to read.
                    Intent i = new Intent(context, AddressChoose.class);
                    for (int count = 0; count < productlist.size(); count++) {
                        String   productKey = "product" + (count + 1);
                        String   quantityKey = "product" + (count + 1) + "q";
                        String   installKey = "product" + (count + 1) + "i";

                        String   productid = productlist.get(count).getProductid();
                        String   quantity = productlist.get(count).getQuantity();
                        String   install = productlist.get(count).getInstall();
                        i.putExtra(productKey, productid);
                        i.putExtra(quantityKey, quantity);
                        i.putExtra(installKey, install);

                    }
                    // Payment codes are "1" for UPI, "2" for the payment gateway and "3" for cash
                    // on delivery. UPI and gateway reset charges to "0"; cash on delivery keeps
                    // the fee that setcod stored.
                    String payment = "";
                    if (upi.isChecked()){
                        payment = "1";
                        charges="0";

                    }else if (paygateradio.isChecked()){
                        payment = "2";
                        charges="0";
                    }else if (codradio.isChecked()){
                        payment = "3";
                    }
                    // Delivery codes are "1" for local courier and "2" for e-commerce courier; an
                    // empty string cannot reach here because the delivery check above stops first.
                    String comode ="";
                    if (local.isChecked()){
                        comode = "1";
                    }else if (ecom.isChecked()){
                        comode = "2";
                    }
                    // amount is the base total without any fee; the fee travels separately as
                    // charges.
                    i.putExtra("amount", totalvalue);
                    i.putExtra("charges", charges);
                    i.putExtra("comode", comode);
                    i.putExtra("totalproducts", productlist.size());
                    i.putExtra("payment", payment);
                    startActivity(i);
                }

            }
        });
    }


    /**
     * Requires at least two units in total across the product ids listed in the comma-separated
     * PRODUCTS detail. With PRODUCTS "12,15", one unit of 12 plus one of 15 gives 2 and passes. A
     * single unit of 12 alone gives 1, which hides the bottom card and the gotodown item. A cart
     * with none of those ids gives 0 and passes. PRODUCTS must be present, or requireNonNull
     * throws.
     */
    public void validate() {
        Map<String,String> map = sessionManager.getUserDetail();
        List<String> minTwoProductIds = Arrays.asList(Objects.requireNonNull(map.get("PRODUCTS")).split(","));
        int quan = 0;
        for (int count =0;count<productlist.size();count++){
            if (minTwoProductIds.contains(productlist.get(count).getProductid())){
                quan += Integer.parseInt(productlist.get(count).getQuantity());
            }
        }
        if (quan==1){
            bottomcart.setVisibility(View.GONE);
            if (optionsMenu != null) optionsMenu.findItem(R.id.gotodown).setVisible(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Quantity Issue");
            builder.setMessage("Please Buy Minimum 2 Quantities On DC Bulps. Change Quantity or Add another DC bulp to cart to proceed");
            builder.setCancelable(false);
            builder.setPositiveButton("Okay", (dialog, which) -> dialog.dismiss());
            AlertDialog about = builder.create();
            about.show();
        }
        else if (productlist.size()>0){
            if (optionsMenu != null) optionsMenu.findItem(R.id.gotodown).setVisible(true);
            bottomcart.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches the cart for the session ID with a Basic Authorization header and rebuilds the list.
     * The progress dialog cannot be cancelled by the user and is dismissed on success "1", success
     * "0", a JSON failure and every network error.
     */
    @SuppressLint("SetTextI18n")
    public void volley() {
        final ProgressDialog progressDialog = new ProgressDialog(CartActivity.this);
        progressDialog.setMessage("Fetching Cart Details.....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest cartRequest = new StringRequest(Request.Method.POST, URLS.CARTFETCH, response -> {
            try {
                JSONObject object = new JSONObject(response);
                String suc = object.getString("success");
                // data is read before success is tested, so the server must send it even for an
                // empty cart. A missing key lands in the catch block, which closes the screen.
                JSONArray array = object.getJSONArray("data");
                // Cleared before filling so that a refresh does not add to the old lines.
                productlist.clear();
                if (suc.equals("1")) {

                    for (int count = 0; count < array.length(); count++) {
                        JSONObject object2 = array.getJSONObject(count);
                        // All thirteen keys must be present on each element, or getString throws
                        // and the catch block closes the screen.
                        ProductCartModel cartProduct = new ProductCartModel(object2.getString("cart_id"), object2.getString("ggg"), object2.getString("cate_name"), object2.getString("name"), object2.getString("price"), object2.getString("logo"), object2.getString("quantity"), object2.getString("product_id"), object2.getString("brand_name"), object2.getString("cateid"), object2.getString("install"), object2.getString("codavail"), object2.getString("codbar"));
                        productlist.add(cartProduct);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    bottomcart.setVisibility(View.VISIBLE);
                    nothing.setVisibility(View.GONE);
                    // Tapping a line opens ProductDetailList with that line's product id and the
                    // session TYPE.
                    cartAdapter = new CartAdapter(productlist, context, CartActivity.this, productListModel -> {
                        String productuid = String.valueOf(productListModel.getProductid());
                        Intent i = new Intent(CartActivity.this, ProductDetailList.class);
                        i.putExtra("productid", productuid);
                        i.putExtra("type", sessionManager.getUserDetail().get("TYPE"));
                        startActivity(i);
                    });
                    recyclerView.setAdapter(cartAdapter);
                    // setTotal has to run first because cancod and validate parse the totalvalue
                    // it writes.
                    setTotal();
                    cancod();
                    progressDialog.dismiss();
                    if (optionsMenu != null) optionsMenu.findItem(R.id.gotodown).setVisible(true);
                    validate();
                }
                // Empty cart: hides the list, the bottom card and the gotodown item, and shows the
                // placeholder image.
                if (suc.equals("0")) {
                    if (optionsMenu != null) optionsMenu.findItem(R.id.gotodown).setVisible(false);
                    recyclerView.setVisibility(View.GONE);
                    nothing.setVisibility(View.VISIBLE);
                    bottomcart.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }, error -> {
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

            onBackPressed();

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Credentials from URLS are joined as user:password and Base64-encoded with
                // NO_WRAP, so the header value contains no line breaks.
                String credentials = URLS.baseu + ":" + URLS.baseup;
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                {
                    map.put("userid", sessionManager.getUserDetail().get("ID"));
                }
                return map;
            }
        };

        // 300000 ms gives each attempt a five-minute timeout, with Volley's default retry count
        // and backoff.
        cartRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, and each call empties the shared queue's cache, so the cart is
        // always fetched from the server.
        cartRequest.setShouldCache(false);
        RequestQueue requestQueue;
        requestQueue = ShopApplication.queue(CartActivity.this);
        Cache cache = requestQueue.getCache();
        cache.clear();
        requestQueue.add(cartRequest);
    }

    /**
     * Resets the fee; runs on a non-COD payment choice and after each fetch. The limit branches
     * set the note text, but the steps after them re-enable COD and hide the note unconditionally.
     * The closing setTotal then re-applies the limits and product flags, so setTotal decides the
     * final state.
     */
    public void cancod() {
        charges="0";
        if (Objects.equals(sessionManager.getUserDetail().get("COD"), "1")) {
            if (Integer.parseInt(totalvalue) < Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("MINCOD")))) {
                codradio.setEnabled(false);
                codradio.setSelected(false);
                codevi.setText("COD Not Avail Less than Rs." + sessionManager.getUserDetail().get("MINCOD") + " order value");
            }
            else if ((Integer.parseInt(totalvalue) > Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("MAXCOD2"))))) {
                codradio.setEnabled(false);
                codradio.setSelected(false);
                codevi.setText("COD Not Avail More than Rs." + sessionManager.getUserDetail().get("MAXCOD2") + " order value");
            }
            // When COD is checked, as after a reload, the whole payment group is cleared, so the
            // user picks again and setcod recomputes the fee.
            if (codradio.isChecked()) radioGroup.clearCheck();
            codevi.setVisibility(View.GONE);
            codradio.setEnabled(true);
            setTotal();
        }
    }
    /**
     * Runs on every delivery change. It drops the payment choice so any COD fee leaves the
     * displayed total, then lets setTotal recompute the total and decide whether COD stays
     * enabled.
     */
    public void clearall(){
        radioGroup.clearCheck();
        codradio.setEnabled(true);
        codevi.setVisibility(View.GONE);
        setTotal();

    }

    @SuppressLint("SetTextI18n")
    private void setcod() {
        if (Objects.equals(sessionManager.getUserDetail().get("COD"), "1")) {
            if (Integer.parseInt(totalvalue) < Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("MINCOD")))) {
                codradio.setEnabled(false);
                codradio.setChecked(false);
                charges = "0";
                codevi.setText("COD Not Avail Less than Rs." + sessionManager.getUserDetail().get("MINCOD") + " order value");
                codevi.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(totalvalue) >= Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("MINCOD"))) && Integer.parseInt(totalvalue) <= Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("MAXCOD")))) {
                codradio.setEnabled(true);
                codevi.setText("COD Charges Rs." + sessionManager.getUserDetail().get("CODCHARGES") + " for less than Rs." + sessionManager.getUserDetail().get("MAXCOD") + " order value");
                // Only the shown total includes the fee; totalvalue stays the base amount.
                int totalWithFee = Integer.parseInt(totalvalue) + Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("CODCHARGES")));
                totalamount.setText("Total : \u20B9" + rupeeFormat(String.valueOf(totalWithFee)));
                charges = sessionManager.getUserDetail().get("CODCHARGES");
                codevi.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(totalvalue) >= Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("MINCOD2"))) && Integer.parseInt(totalvalue) <= Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("MAXCOD2")))) {
                codradio.setEnabled(true);
                codevi.setText("COD Charges Rs." + sessionManager.getUserDetail().get("CODCHARGES2") + " for less than Rs." + sessionManager.getUserDetail().get("MAXCOD2") + " order value");
                int totalWithFee = Integer.parseInt(totalvalue) + Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("CODCHARGES2")));
                totalamount.setText("Total : \u20B9" + rupeeFormat(String.valueOf(totalWithFee)));
                charges = sessionManager.getUserDetail().get("CODCHARGES2");
                codevi.setVisibility(View.VISIBLE);
            }
            // Any line with codavail "0" blocks COD for the whole cart and clears the fee.
            for (int count = 0; count < productlist.size(); count++) {
                if (productlist.get(count).getCodavail().equals("0")) {
                    codradio.setChecked(false);
                    codradio.setEnabled(false);
                    charges = "0";
                    codevi.setText("Due to Some Products COD Not Available ");
                    codevi.setVisibility(View.VISIBLE);
                }
            }
            // Runs after the codavail loop, so when both apply the blocked-account note is the one
            // left showing.
            for (int count = 0; count < productlist.size(); count++) {
                if (productlist.get(count).getCodbar().equals("1")) {
                    codradio.setChecked(false);
                    codradio.setEnabled(false);
                    charges = "0";
                    codevi.setText("Your Account Blocked for Cash On Delivery ");
                    codevi.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    public void setTotal() {
        int num = 0;
        for (int count = 0; count < productlist.size(); count++) {
            // Price and quantity must be whole-number strings, or parseInt throws
            // NumberFormatException.
            int rupees = (Integer.parseInt(productlist.get(count).getRupees()));
            int quan = Integer.parseInt(productlist.get(count).getQuantity());
            int amount = rupees * quan;
            num += amount;
        }
        totalvalue = String.valueOf(num);
        totalamount.setText("Total : \u20B9" + rupeeFormat(totalvalue));
        if (Objects.equals(sessionManager.getUserDetail().get("COD"), "1")) {
            // Outside MINCOD to MAXCOD2, COD is unchecked and disabled and the fee is dropped.
            // Only the outer limits are tested here, while setcod charges by band.
            if (Integer.parseInt(totalvalue) < Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("MINCOD")))) {
                codradio.setChecked(false);
                codradio.setEnabled(false);
                charges = "0";
                codevi.setText("COD Not Avail Less than Rs." + sessionManager.getUserDetail().get("MINCOD") + " order value");
                codevi.setVisibility(View.VISIBLE);
            }
            else if((Integer.parseInt(totalvalue) > Integer.parseInt(Objects.requireNonNull(sessionManager.getUserDetail().get("MAXCOD2"))))) {
                codradio.setChecked(false);
                codradio.setEnabled(false);
                charges = "0";
                codevi.setText("COD Not Avail more than Rs." + sessionManager.getUserDetail().get("MAXCOD2") + " order value");
                codevi.setVisibility(View.VISIBLE);
            }
            for (int count = 0; count < productlist.size(); count++) {
                if (productlist.get(count).getCodavail().equals("0")) {
                    codradio.setChecked(false);
                    codradio.setEnabled(false);
                    charges = "0";
                    codevi.setText("Due to Some Products COD Not Available ");
                    codevi.setVisibility(View.VISIBLE);
                }
            }
            for (int count = 0; count < productlist.size(); count++) {
                if (productlist.get(count).getCodbar().equals("1")) {
                    codradio.setChecked(false);
                    codradio.setEnabled(false);
                    charges = "0";
                    codevi.setText("Your Account Blocked for Cash On Delivery ");
                    codevi.setVisibility(View.VISIBLE);
                }
            }
        }

        // With no delivery choice the checked id is -1, findViewById returns null and indexOfChild
        // gives -1. So only a checked local courier (index 0) forces COD off.
        View checkedRadioButton = radioGroup2.findViewById(radioGroup2.getCheckedRadioButtonId());
        int idx = radioGroup2.indexOfChild(checkedRadioButton);

        switch (idx) {
            case 0:
                codradio.setChecked(false);
                codradio.setEnabled(false);
                break;
            default:
                break;
        }

    }

    /**
     * Groups digits the Indian way: the last three together, then pairs. Commas are stripped, the
     * last digit is set aside, and the rest is walked right to left with a comma before every
     * second digit except at the front. For "1234567" the rest, "123456", becomes "12,34,56" and
     * the result is "12,34,567". "2100" gives "2,100", and a single digit comes back as is. An
     * empty string throws, since charAt(-1) is out of range.
     */
    public static String rupeeFormat(String value) {
        value = value.replace(",", "");
        char lastDigit = value.charAt(value.length() - 1);
        String result = "";
        int len = value.length() - 1;
        int nDigits = 0;

        for (int i = len - 1; i >= 0; i--) {
            result = value.charAt(i) + result;
            nDigits++;
            if (((nDigits % 2) == 0) && (i > 0)) {
                result = "," + result;
            }
        }

        return (result + lastDigit);
    }


    /**
     * Posts the cart id and the new install value. On "1" it updates the model in place and
     * redraws the list without refetching, so the total is not recomputed. Failures only show a
     * toast and the screen stays open, unlike a failed fetch.
     */
    public void updateinstall(String install, ProductCartModel cartProduct) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Updating Installation Please Wait...");
        progressDialog.show();
        StringRequest installRequest = new StringRequest(Request.Method.POST, URLS.UPDATEINSTALL, response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                String success = jsonObject.getString("success");
                if (success.equals("1")) {
                    progressDialog.dismiss();
                    cartProduct.setInstall(install);
                    cartAdapter.notifyDataSetChanged();
                    Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();

                }
                if (success.equals("0")) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Try Again", Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                progressDialog.dismiss();

                Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();


            }


        }, error -> {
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


        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                String credentials = URLS.baseu + ":" + URLS.baseup;
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                {
                    map.put("cartid", cartProduct.getCartid());
                    map.put("install", install);

                }
                return map;
            }
        };

        installRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        installRequest.setShouldCache(false);
        RequestQueue requestQueue;
        requestQueue = ShopApplication.queue(CartActivity.this);
        Cache cache = requestQueue.getCache();
        cache.clear();
        requestQueue.add(installRequest);
    }

    /**
     * Deletes by product id and the session ID rather than by cart id. On "1" it calls initial(),
     * which rebuilds the listeners and refetches, so the total and all checks run afresh.
     */
    public void removefromcart(String productid,ProductCartModel productCartModel) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Removing from Cart Please Wait...");
        progressDialog.show();
        StringRequest removeRequest = new StringRequest(Request.Method.POST, URLS.DELETEFROMCART, response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                String success = jsonObject.getString("success");
                if (success.equals("1")) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();
                    initial();

                }
                if (success.equals("0")) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Try Again", Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                progressDialog.dismiss();

                Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();


            }


        }, error -> {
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


        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                String credentials = URLS.baseu + ":" + URLS.baseup;
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                {
                    map.put("productid", productid );
                    map.put("userid", sessionManager.getUserDetail().get("ID"));


                }
                return map;
            }
        };

        removeRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        removeRequest.setShouldCache(false);
        RequestQueue requestQueue;
        requestQueue = ShopApplication.queue(CartActivity.this);
        Cache cache = requestQueue.getCache();
        cache.clear();
        requestQueue.add(removeRequest);
    }

    /**
     * Back and outside taps cannot dismiss this dialog. RETRY starts HomeActivity without
     * finishing this activity.
     */
    private void callnointernet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Internet Conncetion");
        builder.setMessage("Please Turn on Your MobileData or Connect to Wifi Network");
        builder.setCancelable(false);
        builder.setPositiveButton("RETRY", (dialog, which) -> {
            Intent i = new Intent(context, HomeActivity.class);
            startActivity(i);
        });

        AlertDialog about = builder.create();
        about.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats onCreate's check, so initial() also runs on each resume, first launch included.
        // The cart is refetched whenever the screen returns, such as after AddressChoose.
        if (dd4YouConfig.isInternetConnectivity()){
            initial();
        }else
        {
            callnointernet();
        }
    }
    @Override
    public void onBackPressed() {
            super.onBackPressed();
            // Finishes this screen only. The error paths call this, so a failed load closes the
            // cart screen.
            finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Once stored, the menu lets validate() and volley() show or hide the gotodown item.
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_down, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.gotodown){
            // Scrolls by the height of the scroll view's first child, which reaches the end of the
            // content.
            nestedScrollView.smoothScrollTo(0, nestedScrollView.getChildAt(0).getHeight());
        }
        return super.onOptionsItemSelected(item);
    }

}
