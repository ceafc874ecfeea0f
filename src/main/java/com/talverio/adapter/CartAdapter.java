/*
 * Shows the cart's products and lets the user remove one, change its quantity or toggle its
 * install option, while the hosting CartActivity keeps the totals. bind fills each row and wires
 * its buttons; removal and the install switch go straight to CartActivity. The quantity button
 * opens a popup, and a checked value is POSTed with Basic authorization through the shared Volley
 * queue. On a success reply, the row's model takes the server's quantity, every row is redrawn,
 * and CartActivity recomputes its state. rupeeFormat groups price digits the Indian way for
 * display.
 */
package com.talverio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
import com.talverio.activities.CartActivity;
import com.talverio.helpers.SessionManager;
import com.talverio.model.ProductCartModel;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyHolder> {

    List<ProductCartModel> listdata;
    Context mcontext;
    Activity activity;

    /**
     * Holds the quantity popup opened most recently by any row, so the success handler can close
     * it; opening a popup on another row replaces it.
     */
    AlertDialog dialog;
    SessionManager sessionManager;


    private final OnItemClickListener listener;

    /**
     * mcontext is cast to CartActivity for removal, quantity updates and the install switch, so it
     * must be that activity.
     */
    public CartAdapter(List<ProductCartModel> listdata, Context mcontext,Activity activity, OnItemClickListener listener) {
        this.listdata = listdata;
        this.mcontext = mcontext;
        this.listener = listener;
        this.activity=activity;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.modelcartproduct,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bind(listdata.get(position), listener);
        // Each row stays out of the reuse pool, so the visibility changes made in bind never show
        // up on another product's row.
        holder.setIsRecyclable(false);

    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        ImageView logo;
        public TextView productname,category,seller,amount,quan;
        Button remove,updatequantity;
        LinearLayout cod;
        SwitchCompat switchCompat;

        MyHolder(View view) {

            super(view);
            // Writes the adapter-wide field rather than a holder field, so each new holder
            // replaces the previous SessionManager.
            sessionManager=new SessionManager(mcontext);
            logo=view.findViewById(R.id.productImage);
            productname=view.findViewById(R.id.prodName);
            category=view.findViewById(R.id.feat_or_desc);
            seller=view.findViewById(R.id.seller_name);
            amount=view.findViewById(R.id.price);
            remove=view.findViewById(R.id.removefromcart);
            quan=view.findViewById(R.id.quantity);
            updatequantity=view.findViewById(R.id.updatequantity);
            cod=view.findViewById(R.id.codnotavail);
            switchCompat=view.findViewById(R.id.switchbutton);
        }

        /**
         * Runs on every bind and sets fresh click and switch listeners, each capturing the model
         * of this row.
         */
        public void bind(final ProductCartModel productCartModel,final OnItemClickListener listener) {
            productname.setText(productCartModel.getProductname());
            category.setText(productCartModel.getProductcategory());
            seller.setText("Seller : "+productCartModel.getSellername());
            // getRupees must hold at least one character; with the grouping done in rupeeFormat,
            // "123456" shows as "₹1,23,456".
            amount.setText("₹"+rupeeFormat(productCartModel.getRupees()));
            quan.setText("Quantity : "+productCartModel.getQuantity());
            // The logo is loaded only for a non-null, non-empty value other than "0"; otherwise
            // the ImageView keeps its layout image. A failed load shows ic_profile.
            if (productCartModel.getProductlogo()!=null && !productCartModel.getProductlogo().isEmpty() && !productCartModel.getProductlogo().equals("0")) {
                Picasso.get()
                        .load(productCartModel.getProductlogo().trim())
                        .error(R.drawable.ic_profile)
                        .into(logo);
            }

            // An install value other than "1" or "0" leaves the switch in the state the layout
            // gives it; getInstall must not be null.
            if (productCartModel.getInstall().equals("1")){
                switchCompat.setChecked(true);
            }else if (productCartModel.getInstall().equals("0")){
                switchCompat.setChecked(false);
            }

            // The switch is made visible only for these two category ids; for any other id it
            // keeps the layout's visibility.
            if (productCartModel.getCatid().equals("35") || productCartModel.getCatid().equals("38") ){
                switchCompat.setVisibility(View.VISIBLE);
            }

            // The cash-on-delivery notice appears only when both codbar and codavail are "0".
            if(productCartModel.getCodbar().equals("0") && productCartModel.getCodavail().equals("0"))
            {
                cod.setVisibility(View.VISIBLE);
            }

            // Hands the product id and the model to CartActivity, which does the removal; the
            // adapter keeps no removal logic of its own.
            remove.setOnClickListener((v) -> {
                ((CartActivity)mcontext).removefromcart(productCartModel.getProductid(),productCartModel);
            });

            // A tap elsewhere on the row goes to the listener given to the constructor.
            itemView.setOnClickListener((v) -> {
                listener.onItemClick(productCartModel);
            });

            // Each tap inflates a new popup and builds a new AlertDialog. The submit handler is
            // registered before the dialog exists, but it can only run once the dialog is shown,
            // and by then the dialog field points to it.
            updatequantity.setOnClickListener((v) -> {
                View popupView = ((CartActivity) mcontext).getLayoutInflater().inflate(R.layout.modelpricepopup, null);
                final EditText quantityInput=popupView.findViewById(R.id.newprice);
                Button cancelbutton=popupView.findViewById(R.id.popupcancel);
                Button submitbutton=popupView.findViewById(R.id.popupsumbit);

                submitbutton.setOnClickListener((v1) -> {
                    // Accepted input is 1 to 100 inclusive. A "+", and any text parseInt cannot
                    // read as an int (more than nine digits, or not a number), is rejected before
                    // parseInt sees the text.
                    if (quantityInput.getText().toString().isEmpty())
                    {
                        quantityInput.setError("Please Enter Amount");
                    }else if (quantityInput.getText().toString().contains("+") || !quantityInput.getText().toString().matches("-?\\d{1,9}"))
                    {
                        quantityInput.setError("Please Enter Valid Amount");
                    }
                    else {

                        // Worked example: "-3" passes the pattern check, parses to -3, and is
                        // turned away here with the zero-quantity message. "150" reaches the next
                        // check and is refused as more than 100.
                        if ((Integer.parseInt(quantityInput.getText().toString())) < 1){
                            quantityInput.setError("Can't order 0 quantity");
                        }else if ((Integer.parseInt(quantityInput.getText().toString())) > 100){
                            quantityInput.setError("Can't Order More than 100");
                        }else {

                            // This local ProgressDialog shadows the dialog field inside this
                            // block, which is why the popup is reached as CartAdapter.this.dialog.
                            ProgressDialog  dialog = new ProgressDialog(mcontext);
                            dialog.setMessage("Updating Quantity Details.....");
                            dialog.setCancelable(false);
                            dialog.show();

                            // Volley delivers both listeners on the main thread, so they can touch
                            // dialogs, the model and toasts directly.
                            StringRequest stringRequest=new StringRequest(Request.Method.POST, URLS.UPDATEQUANTITY, (response) -> {
                                try {
                                    JSONObject obj=new JSONObject(response);
                                    String result = obj.getString("success");
                                    if (result.equals("1"))
                                    {
                                        dialog.dismiss();
                                        // Closes the quantity popup as well as the progress
                                        // dialog. On a "0" reply the popup stays open, so the user
                                        // can try another value.
                                        CartAdapter.this.dialog.dismiss();
                                        String quantity = obj.getString("cart");
                                        // The stored quantity comes from the server's "cart"
                                        // field, not from the typed text.
                                        productCartModel.setQuantity(quantity);
                                        // Rebinds every row so the new "Quantity : " text appears.
                                        // CartActivity then runs clearall, setTotal and validate,
                                        // in that order.
                                        notifyDataSetChanged();
                                        ((CartActivity)mcontext).clearall();
                                        ((CartActivity)mcontext).setTotal();
                                        ((CartActivity)mcontext).validate();
                                        Toast.makeText(mcontext, "Success", Toast.LENGTH_LONG).show();
                    
                                    }
                                    // A "0" reply only closes the progress dialog and asks the
                                    // user to retry.
                                    if (result.equals("0"))
                                    {
                                        dialog.dismiss();
                                        Toast.makeText(mcontext, "Try Again!", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not JSON or lacks "success" ends up here;
                                    // the exception text is appended to the toast.
                                    dialog.dismiss();
                                    Toast.makeText(mcontext, "Try Again!"+e.toString(), Toast.LENGTH_LONG).show();
                                }
                    
                            }, (error) -> {
                                // The progress dialog is closed for every error, but only the
                                // listed Volley error types get a toast. NoConnectionError is
                                // tested before the more general NetworkError, so it shares the
                                // timeout message.
                                dialog.dismiss();
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    Toast.makeText(mcontext, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    
                                }
                    
                                else if (error instanceof AuthFailureError) {
                                    Toast.makeText(mcontext, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    
                                }
                                else if (error instanceof ServerError) {
                                    Toast.makeText(mcontext, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    
                                }
                                else if (error instanceof NetworkError) {
                                    Toast.makeText(mcontext, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    
                                }
                                else if (error instanceof ParseError) {
                                    Toast.makeText(mcontext, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    
                                }
                            })
                            {
                    
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    // The credentials are user and password from URLS joined by a
                                    // colon, then Base64-encoded with NO_WRAP so no line break
                                    // ends up inside the header value.
                                    String credentials = URLS.baseu + ":" + URLS.baseup;
                                    String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("Authorization", auth);
                                    return headers;
                                }
                    
                    
                                @Override
                                protected Map<String, String> getParams() {
                                    // Sends the cart row id and the quantity text as typed, e.g.
                                    // "5".
                                    Map<String, String> params=new HashMap<>();
                                    params.put("cartid",productCartModel.getCartid());
                                    params.put("value",quantityInput.getText().toString());
                                    return  params;
                                }
                    
                    
                            };
                    
                            // The initial timeout is 5 * 60 * 1000 = 300000 ms, five minutes, with
                            // Volley's default retry count and backoff multiplier.
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000,
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            // Every request goes through the app-wide queue from ShopApplication
                            // rather than a new queue per click.
                            RequestQueue requestQueue=ShopApplication.queue(mcontext);
                            requestQueue.add(stringRequest);
                        }

                        }

                });

                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                builder.setView(popupView);
                // Being cancelable, the popup also closes on a tap outside it or on back, the same
                // as with the cancel button.
                builder.setCancelable(true);
                dialog = builder.create();
                dialog.show();
                cancelbutton.setOnClickListener((v2) -> {
                    dialog.dismiss();
                });

            });

            // The listener is attached after the stored install value is shown, so filling the
            // switch during bind sends nothing. Each user toggle then sends "1" for on or "0" for
            // off to CartActivity, together with the model.
            switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                String install;
                if (isChecked) {
                    install = "1";
                } else {
                    install = "0";
                }
                ((CartActivity)mcontext).updateinstall(install,productCartModel);
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ProductCartModel item);
    }

    /**
     * Drops any commas, sets the last digit aside, and groups the remaining digits in pairs from
     * the right. Trace for "123456": temp is '6', the loop over "12345" builds "1,23,45", and the
     * result is "1,23,456".
     */
    public static String rupeeFormat(String value){
        String newvalue = value.replace(",","");
        String result = "";
        // An empty value, or one made only of commas, makes this charAt(-1) throw
        // StringIndexOutOfBoundsException.
        char temp = newvalue.charAt(newvalue.length()-1);
        int a =newvalue.length()-1 -1;
        int noOfDigits = 0;
        for (int i = a; i >= 0; i--) {
            result = newvalue.charAt(i) + result;
            noOfDigits++;
            // A comma goes before every second digit taken, but never ahead of the first digit. So
            // "1234" becomes "1,234", "12" stays "12", and a single digit skips the loop entirely.
            if (noOfDigits % 2 == 0 && i > 0) {
                result = "," + result;
            }
        }
        return (result+temp);
    }
}
