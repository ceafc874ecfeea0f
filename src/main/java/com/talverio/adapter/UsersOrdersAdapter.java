/*
 * Shows a customer's orders as cards, each filled by MyHolder.bind from one UsersOrdersModel. A
 * card shows the address name, status, product count, order time, total price, delivery time and
 * payment method, plus courier details for shipped orders. Row taps and the view-more button both
 * report the order to the OnItemClickListener. The payment button shows the payment reference in a
 * dialog, and the address button shows the full address with tappable phone numbers. The courier
 * fields open a tracking page chosen by courier id.
 */
package com.talverio.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.model.UsersOrdersModel;

import java.util.List;

public class UsersOrdersAdapter extends RecyclerView.Adapter<UsersOrdersAdapter.MyHolder> {
    /**
     * Held by reference, so getItemCount and binding read the caller's list directly.
     */
    List<UsersOrdersModel> listdata;
    Context mcontext;
    //initializing ref of the interface type
    private final OnItemClickListener listener;

    public UsersOrdersAdapter(List<UsersOrdersModel> list_item, Context context, OnItemClickListener listener) {
        listdata = list_item;
        mcontext = context;
        this.listener = listener;
    }

    //    to bind the model list to view
    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.modelusersorders, parent, false);
        return new MyHolder(listItem);
    }

    //    binding the data to a view
    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
        holder.bind(listdata.get(position), listener);
        // A non-recyclable holder is not reused for another order, so text colours and visibility
        // set only for some orders stay with that order.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Same Indian grouping as in the product list: commas are stripped, the last digit is set
     * aside, and a comma goes before every second digit counted leftward, except at the start.
     * Example "250000": the loop builds "2,50,00" from the first five digits, and appending the
     * last 0 gives "2,50,000". An empty total throws from charAt.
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

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView name, orderstatus, productcount, orderedat, delivery, price, cname, cid;
        Button viewmorebutton, method, viewaddress;

        MyHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.prodName);
            orderedat = itemView.findViewById(R.id.orderedat);
            orderstatus = itemView.findViewById(R.id.orderstatus);
            delivery = itemView.findViewById(R.id.deliveredat);
            productcount = itemView.findViewById(R.id.quantity);
            viewmorebutton = itemView.findViewById(R.id.viewmore);
            price = itemView.findViewById(R.id.total_price);
            cname = itemView.findViewById(R.id.couriername);
            cid = itemView.findViewById(R.id.courierno);
            viewaddress = itemView.findViewById(R.id.viewaddress);
            method = itemView.findViewById(R.id.viewpay);
        }

        public void bind(final UsersOrdersModel order, final OnItemClickListener listener) {
            name.setText(order.getAddressname());
            // The status is lowercased before the check, so "Delivered" in any case turns the
            // status text green; other statuses keep the layout's colour.
            if ((order.getOrderstatus().toLowerCase()).equals("delivered")) {
                orderstatus.setText("Order Status: " + order.getOrderstatus());
                orderstatus.setTextColor(mcontext.getResources().getColor(R.color.green));
            } else {
                orderstatus.setText("Order Status: " + order.getOrderstatus());
            }
            // The courier name and reference are made visible only here, for shipped orders.
            if ((order.getOrderstatus()).toLowerCase().equals("shipped")) {
                cname.setText("Courier Name : " + order.getCname());
                cid.setText("Ref.No : " + order.getCid());
                cname.setVisibility(View.VISIBLE);
                cid.setVisibility(View.VISIBLE);
            }
            productcount.setText("Total Products : " + order.getProductcount());
            orderedat.setText("Ordered At: " + order.getOrderdate() + " " + order.getOrdertime());
            price.setText("Total Price : RS." + rupeeFormat(order.getTotalamount()));
            // A delivery time of "0" or an empty one counts as none, and the field is left as the
            // layout has it.
            if (!order.getDelivery().equals("0") && !order.getDelivery().isEmpty()) {
                delivery.setVisibility(View.VISIBLE);
                delivery.setText("Delivered At: " + order.getDelivery());
            }
            // The payment id decides the label: a "SB" prefix gives "UPI", exactly "COD" gives
            // "COD", and anything else gives "Gateway". For COD the price line adds the extra
            // charges after a plus sign, e.g. "Total Price : RS.1,250 + 40".
            if (order.getPayid().startsWith("SB")) {
                method.setText("UPI");
            } else if (order.getPayid().equals("COD")) {
                method.setText("COD");
                price.setText("Total Price : RS." + rupeeFormat(order.getTotalamount()) + " + "+order.getCharges());
            } else {
                method.setText("Gateway");
            }
            method.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing for COD. Any other id is shown in a dialog that only its
                    // Close button dismisses.
                    if (!order.getPayid().equals("COD")) {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);
                        alert.setTitle("Payment Reference id");
                        alert.setMessage(order.getPayid());
                        alert.setCancelable(false);
                        alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        final AlertDialog dialog = alert.create();
                        dialog.show();
                    }
                }
            });
            // The row and the view-more button report the same order to the listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(order);
                }
            });
            viewmorebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(order);
                }
            });
            viewaddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);
                    alert.setTitle("Delivery Address");
                    SpannableString s = new SpannableString(order.getFulladdress());
                    // Phone numbers in the address become link spans.
                    Linkify.addLinks(s, Linkify.PHONE_NUMBERS);
                    alert.setMessage(s);
                    alert.setCancelable(false);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog dialog = alert.create();
                    dialog.show();
                    // The dialog's message view exists only once the dialog is shown, so the
                    // movement method is set after show. Without it the phone links would not
                    // respond to taps.
                    TextView textView = dialog.findViewById(android.R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            });
            // Courier ids "1" to "4" each open their own tracking page through an ACTION_VIEW
            // intent; any other id does nothing.
            cname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order.getCourierid().equals("1")) {
                        mcontext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.dtdc.in/tracking/shipment-tracking.asp")));
                    } else if (order.getCourierid().equals("2")) {
                        mcontext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.franchexpress.com/")));
                    } else if (order.getCourierid().equals("3")) {
                        mcontext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.erpstcourier.com/awb_tracking2.php")));
                    } else if (order.getCourierid().equals("4")) {
                        mcontext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.delhivery.com/")));
                    }
                }
            });
            // Uses the same id-to-page mapping as the courier name, so tapping either field opens
            // the same tracking page.
            cid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order.getCourierid().equals("1")) {
                        mcontext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.dtdc.in/tracking/shipment-tracking.asp")));
                    } else if (order.getCourierid().equals("2")) {
                        mcontext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.franchexpress.com/")));
                    } else if (order.getCourierid().equals("3")) {
                        mcontext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.erpstcourier.com/awb_tracking2.php")));
                    } else if (order.getCourierid().equals("4")) {
                        mcontext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.delhivery.com/")));
                    }
                }
            });

        }
    }

    /**
     * Receives the order of a tapped row or view-more button.
     */
    public interface OnItemClickListener {
        void onItemClick(UsersOrdersModel productModel);
    }
}
