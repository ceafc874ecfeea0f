/*
 * Fills a RecyclerView of product tiles from a list of ProductModel items, each inflated from
 * modelproduct and set up by MyHolder.bind. The bind call picks one of three tile kinds: a
 * deal-list entry (deal "2") that opens ProductList itself, a "View All" entry (product id "0"),
 * or a normal product with its offer badge, rating, stock overlay and rupee price. Products with
 * deal "1" also get a per-second countdown, stored in the holder's DealCountdown. Clicks on the
 * last two kinds go to the OnItemClickListener given at construction, and rupeeFormat builds every
 * price text.
 */
package com.talverio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.activities.ProductList;
import com.talverio.model.ProductModel;
import com.talverio.helpers.DealCountdown;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyHolder> {
    /**
     * The adapter keeps the caller's list itself, so getItemCount and onBindViewHolder see later
     * changes only once the adapter is notified.
     */
    private List<ProductModel> listdata;
    private Context mcontext;

    public ProductAdapter(List<ProductModel> listdata, Context mcontext, OnItemClickListener listener) {
        this.listdata = listdata;
        this.mcontext = mcontext;
        this.listener = listener;
    }

    /**
     * Gets the clicked ProductModel from View All and product tiles; the deal-list tile returns
     * before this listener is attached.
     */
    private final OnItemClickListener listener;

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // To inflate the layout and return the MyHolder
        // (Inner Class created below)-> object
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.modelproduct, parent, false);
        return new MyHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
        // Assign values to the views we created in the
        // model layout file
        // based on the position of the recycler view

        holder.bind(listdata.get(position), listener);
        // Keeps the holder out of RecyclerView's reuse pool, so a tile, with any countdown it
        // runs, is not handed to another position.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        // Count of items/images in recycler view
        return listdata.size();
    }

    /**
     * Groups a whole number the Indian way: the last three characters stay together, then a comma
     * goes between every two characters to their left. Existing commas are removed first, so
     * already formatted input is regrouped. Example "1234567": '7' is held aside, the loop
     * prepends 6, 5, 4, 3, 2, 1 and adds a comma after every second one while i > 0, giving
     * "12,34,56" plus '7', that is "12,34,567". Every character counts toward the grouping, and an
     * empty value throws StringIndexOutOfBoundsException at charAt(-1).
     */
    public static String rupeeFormat(String value) {
        String beforeDecimal = "";

        value = value.replace(",", "");
        // Keeping the last character out of the loop and appending it at the end makes the
        // rightmost group three characters long instead of two.
        char getLastBeforeDecimal = value.charAt(value.length() - 1);
        int ii = 0;
        for (int i = value.length() - 1 - 1; i >= 0; i--) {
            beforeDecimal = (value.charAt(i)) + beforeDecimal;
            ii += 1;
            if ((ii % 2) == 0) {
                // The i > 0 check keeps a comma off the front, e.g. "23456" gives "23,456" rather
                // than ",23,456".
                if (i > 0) {
                    beforeDecimal = ',' + beforeDecimal;
                }
            }
        }
        value = beforeDecimal + getLastBeforeDecimal;
        return value;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView businessname, address, ratings, ratingcount, countdown, offertext;
        ImageView logo, outofstock;
        RatingBar ratingBar;
        public TextView offerLabel;
        public CoordinatorLayout coordinatorLayout;
        RelativeLayout offerrel;
        DealCountdown dealCountdown;

        MyHolder(View itemView) {
            super(itemView);

            businessname = itemView.findViewById(R.id.businessname);
            address = itemView.findViewById(R.id.address);
            coordinatorLayout = itemView.findViewById(R.id.coordincate);
            logo = itemView.findViewById(R.id.logo_imge);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            ratings = itemView.findViewById(R.id.ratingtext);
            ratingcount = itemView.findViewById(R.id.ratingcount);
            outofstock = itemView.findViewById(R.id.outofstock);
            offertext = itemView.findViewById(R.id.offertext);
            offerLabel = itemView.findViewById(R.id.textView36);
            offerrel = itemView.findViewById(R.id.off);
            countdown = itemView.findViewById(R.id.address2);
            // stopped when the tile leaves the window
            dealCountdown = new DealCountdown(itemView);

        }

        /**
         * offer and productid must be non-null, since they are dereferenced without a check; for a
         * product tile so must ratings, outofstock and price, and also fullprice when offer is "1"
         * and dealEnd when deal is "1".
         */
        public void bind(final ProductModel productModel, final OnItemClickListener listener) {
            // A rebound tile stops the countdown of what it showed before.
            dealCountdown.cancel();

            // Because this branch returns early, none of the offer, rating or price steps below
            // run for it, and it never gets the listener click set at the end.
            if (Objects.equals(productModel.getDeal(), "2")) {
                // tile that opens the deal list; like a normal tile, it loads no null, blank, "0"
                // or "null" logo
                if (productModel.getLogoimage() != null && !productModel.getLogoimage().trim().isEmpty()
                        && !productModel.getLogoimage().equals("0") && !productModel.getLogoimage().equals("null")) {
                    Picasso.get().load(productModel.getLogoimage().trim())
                            .error(R.drawable.ic_profile).into(logo);
                }
                businessname.setText(productModel.getProductname());
                businessname.setGravity(Gravity.CENTER);
                outofstock.setVisibility(View.GONE);
                offerrel.setVisibility(View.INVISIBLE);
                ratingBar.setVisibility(View.GONE);
                ratings.setVisibility(View.GONE);
                address.setVisibility(View.GONE);
                offertext.setVisibility(View.GONE);
                itemView.setOnClickListener(view -> {
                    Intent intent = new Intent(mcontext, ProductList.class);
                    intent.putExtra("isDeal", "1");
                    // Lets the start work when mcontext is not an Activity, such as an application
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mcontext.startActivity(intent);
                });
                return;
            } else {


                // Offer "0" marks the product New and hides the price label, "1" shows the full
                // price in offertext, and "2" marks it Top on a blue background.
                if (productModel.getOffer().equals("0")) {
                    offertext.setVisibility(View.GONE);
                    offerLabel.setText("  New  ");
                }
                if (productModel.getOffer().equals("1")) {
                    // Shows the full price next to the selling price set further down, e.g.
                    // fullprice "12500" becomes "Rs.12,500".
                    String price = "Rs." + rupeeFormat(productModel.getFullprice());
                    offertext.setText(price);

                }
                if (productModel.getOffer().equals("2")) {
                    offertext.setVisibility(View.GONE);
                    offerrel.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.chat_blue));
                    offerLabel.setText("   Top  ");
                }
                // This check comes after the offer cases, so a deal's green background and "Deal"
                // text replace whatever the offer set. A null deal is no deal.
                if (Objects.equals(productModel.getDeal(), "1")) {
                    offertext.setVisibility(View.GONE);
                    offerrel.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.chat_green));
                    offerLabel.setText("   Deal   ");
                    // The timer length of 1,000,000,000 ms (about 11.6 days) only limits how long
                    // ticks run. The shown time is recomputed every second from getDealEnd(), not
                    // from millisUntilFinished, and the countdown stops at zero when the deal ends.
                    dealCountdown.timer = new CountDownTimer(1000000000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            long diff = (productModel.getDealEnd().getTime() - new Date().getTime());
                            // A cancelled CountDownTimer does not call onFinish itself, so it is
                            // called here to show the zero text once the deal has ended.
                            if (diff <= 0) {
                                cancel();
                                onFinish();
                                return;
                            }

                            NumberFormat f = new DecimalFormat("00");
                            NumberFormat f1 = new DecimalFormat("0");
                            // Example: diff 90,061,000 ms is 86,400,000 for one day plus
                            // 3,661,000, so d=1, h=1, m=1, s=1 and the text reads "1D 01:01:01";
                            // the day count is not reduced by a modulo and can exceed one digit.
                            long d = (diff / (24 * 60 * 60 * 1000));
                            long h = ((diff / (60 * 60 * 1000)) % 24);
                            long m = ((diff / (60 * 1000)) % 60);
                            long s = (diff / 1000 % 60);

                            countdown.setText(f1.format(d) + "D " + f.format(h) + ":" + f.format(m) + ":" + f.format(s));
                            countdown.setVisibility(View.VISIBLE);
                        }

                        public void onFinish() {
                            // Runs when the deal's end time is reached, or after the full
                            // 1,000,000,000 ms.
                            countdown.setText("00:00:00:00");
                            countdown.setVisibility(View.VISIBLE);
                        }
                    }.start();

                }


                businessname.setText(productModel.getProductname());

                // A failed load puts ic_profile in place; a skipped logo leaves the image view as
                // it was.
                if (productModel.getLogoimage() != null && !productModel.getLogoimage().trim().isEmpty()
                        && !productModel.getLogoimage().equals("0") && !productModel.getLogoimage().equals("null")) {
                    Picasso.get().load(productModel.getLogoimage().trim())
                            .error(R.drawable.ic_profile).into(logo);
                }

                // Product id "0" is the "View All" tile: name, rating text, count and stars are
                // hidden but keep their space, and the address line shows centered black "View
                // All" instead of a price.
                if (productModel.getProductid().equals("0")) {
                    businessname.setVisibility(View.INVISIBLE);
                    ratingcount.setVisibility(View.INVISIBLE);
                    ratings.setVisibility(View.INVISIBLE);
                    ratingBar.setVisibility(View.INVISIBLE);
                    address.setText("View All");
                    address.setTextColor(mcontext.getResources().getColor(R.color.black));
                    address.setGravity(Gravity.CENTER_HORIZONTAL);
                    offertext.setVisibility(View.GONE);

                } else {

                    ratingcount.setText(productModel.getRatingscount() + " ratings");
                    // The rating text always has a decimal part: "4" becomes "4.0", "4.5" stays,
                    // and an empty or "0" value shows "0.0".
                    if (!productModel.getRatings().toString().isEmpty() && !productModel.getRatings().equals("0")) {
                        if (productModel.getRatings().toString().contains(".")) {
                            ratings.setText(productModel.getRatings().toString());
                        }
                        if (!productModel.getRatings().toString().contains(".")) {
                            ratings.setText(productModel.getRatings() + ".0");
                        }
                    } else {
                        ratings.setText("0.0");
                    }

                    // An empty rating fills no stars, as its "0.0" text says; any other must parse
                    // as a float, or this throws NumberFormatException.
                    ratingBar.setRating(productModel.getRatings().toString().isEmpty() ? 0 : Float.parseFloat(productModel.getRatings().toString()));

                    if (productModel.getOutofstock().equals("1")) {
                        outofstock.setVisibility(View.VISIBLE);
                    } else outofstock.setVisibility(View.GONE);


                    // The address line carries the selling price, e.g. "150000" becomes
                    // "Rs.1,50,000".
                    String text = "Rs." + rupeeFormat(productModel.getPrice());
                    address.setText(text);

                }
            }
            itemView.setOnClickListener(view -> listener.onItemClick(productModel));
        }

    }

    public interface OnItemClickListener {
        void onItemClick(ProductModel item);
    }
}
