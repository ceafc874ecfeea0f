/*
 * Shows search results as product cards in a RecyclerView, each filled by MyHolder.bind from one
 * ProductModel. bind sets the name, ratings, prices, offer and deal labels, cart buttons and stock
 * state, then wires the clicks. A tap on the whole row goes to the OnItemClickListener, while the
 * cart buttons call into the hosting SearchActivity. For a deal product whose session allows
 * deals, bind starts a once-a-second countdown kept in the holder's DealCountdown, and every bind
 * first cancels the one it started before. Prices pass through rupeeFormat for digit grouping.
 */
package com.talverio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.activities.SearchActivity;
import com.talverio.helpers.DealCountdown;
import com.talverio.helpers.SessionManager;
import com.talverio.model.ProductModel;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SearchProductListAdapter extends RecyclerView.Adapter<SearchProductListAdapter.MyHolder> {
    /**
     * Held by reference, so getItemCount and binding read the caller's list as it is at that
     * moment; the caller must notify the adapter after changing it.
     */
    private List<ProductModel> listdata;
    /**
     * Must be a SearchActivity, because the cart buttons cast it to one on tap; it also serves as
     * the context for the session and the drawables.
     */
    private Context mcontext;
    //initializing ref of the interface type
    private final OnItemClickListener listener;

    public SearchProductListAdapter(List<ProductModel> data, Context context, OnItemClickListener listener) {
        this.listdata = data;
        this.mcontext = context;
        this.listener = listener;
    }

    //    to bind the model list to view
    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.modellistproduct, parent, false);
        return new MyHolder(listItem);
    }

    //    binding the data to a view
    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
        holder.bind(listdata.get(position), listener);
        // A holder marked non-recyclable is not handed to another position, so views that bind
        // sets only in some cases, such as the offer box, keep the state set for this product
        // alone.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Groups digits Indian style: the last three digits stay together and a comma goes every two
     * digits before them. Existing commas are stripped first, so input that is already formatted
     * comes out the same. Example "1234567": the 7 is set aside, and the loop walks 6,5,4,3,2,1
     * from the right, putting a comma before every second digit except at index 0. That gives
     * "12,34,56", and appending 7 gives "12,34,567". A single digit such as "5" skips the loop; an
     * empty string throws from charAt.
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

    //    local class
    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView businessname, reviewcount, address;
        public CoordinatorLayout coordinatorLayout;
        ImageView logo;
        Button addtocart, removecart;
        RatingBar ratingBar;
        public TextView ratings, ratingcount, soon, countdown, offertext, offertextview;
        RelativeLayout reloffer;
        ImageView outofstock;
        DealCountdown dealCountdown;

        MyHolder(View itemView) {
            super(itemView);
            businessname = itemView.findViewById(R.id.businessname);
            address = itemView.findViewById(R.id.address);
            coordinatorLayout = itemView.findViewById(R.id.coordincate);
            logo = itemView.findViewById(R.id.logo_imge);
            addtocart = itemView.findViewById(R.id.addtocart);
            removecart = itemView.findViewById(R.id.removefromcart);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            ratings = itemView.findViewById(R.id.ratingtext);
            ratingcount = itemView.findViewById(R.id.ratingcount);
            outofstock = itemView.findViewById(R.id.outofstock);
            reloffer = itemView.findViewById(R.id.off);
            offertext = itemView.findViewById(R.id.offertext);
            soon = itemView.findViewById(R.id.soon);
            offertextview = itemView.findViewById(R.id.offerperc);
            countdown = itemView.findViewById(R.id.address2);
            // stopped when the row leaves the window
            dealCountdown = new DealCountdown(itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bind(final ProductModel productModel, final OnItemClickListener listener) {
            // A rebound row stops the countdown of what it showed before.
            dealCountdown.cancel();
            // A new SessionManager is built on every bind, and its stored DEALEND date drives the
            // countdown below.
            SessionManager sessionManager = new SessionManager(mcontext);
            businessname.setText(productModel.getProductname());
            ratingcount.setText(productModel.getRatingscount() + " ratings");
            // Empty or "0" ratings show "0.0". Otherwise a value with a decimal point is shown as
            // it is, and one without gets ".0" appended, so "4" shows "4.0".
            if (productModel.getRatings().toString().isEmpty() || productModel.getRatings().equals("0")) {
                ratings.setText("0.0");
            } else {
                if (productModel.getRatings().toString().contains(".")) {
                    ratings.setText(productModel.getRatings().toString());
                }
                if (!productModel.getRatings().toString().contains(".")) {
                    ratings.setText(productModel.getRatings() + ".0");
                }
            }
            // When the offer flag is "1", the full price appears in the offer box, beside the
            // current price that is written into address below.
            if (productModel.getOffer().equals("1")) {
                reloffer.setVisibility(View.VISIBLE);
                offertext.setText("Rs." + rupeeFormat(productModel.getFullprice()));
                offertext.setVisibility(View.VISIBLE);
            }
            // A deal needs both the product's deal flag and the session's DEAL value to be "1". It
            // reuses the offer box with a green background and the "Deal" label, and also shows
            // the full price.
            if (productModel.getDeal().equals("1")) {
                if (productModel.getSessionManager().getUserDetail().get("DEAL").equals("1")) {
                    offertextview.setText("  Deal  ");
                    reloffer.setVisibility(View.VISIBLE);
                    reloffer.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.chat_green));
                    offertext.setText("Rs." + rupeeFormat(productModel.getFullprice()));
                    offertext.setVisibility(View.VISIBLE);
                    // The session's DEALEND date gets " 23:59:59" appended, so the deal runs to
                    // the last second of that day in the device's default time zone.
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    try {
                        final Date dealEnd = sdf.parse(Objects.requireNonNull(sessionManager.getUserDetail().get("DEALEND") + " 23:59:59"));
                        // The timer's own span of 1,000,000,000 ms (about 11.6 days) only drives
                        // the ticks. Each second the remaining time is recomputed against the deal
                        // end, and millisUntilFinished is ignored; the countdown stops at zero when
                        // the deal ends.
                        dealCountdown.timer = new CountDownTimer(1000000000L, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // Used for formatting digit to be in 2 digits only
                                long remainms = dealEnd.getTime() - (new Date()).getTime();
                                if (remainms <= 0) {
                                    // Stopping the timer first keeps later ticks from overwriting
                                    // the final text that onFinish writes.
                                    cancel();
                                    onFinish();
                                    return;
                                }
                                NumberFormat f = new DecimalFormat("00");
                                NumberFormat f1 = new DecimalFormat("0");
                                // Example: 90,061,000 ms left is 1 day, 1 hour, 1 minute and 1
                                // second, shown as "1D 01:01:01". Only the day count is left
                                // unpadded.
                                long day = remainms / (24 * 60 * 60 * 1000);
                                long hour = (remainms % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
                                long min = ((remainms % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
                                long sec = (((remainms % (24 * 60 * 60 * 1000) % (60 * 60 * 1000)) % (60 * 1000)) / 1000);
                                countdown.setText(f1.format(day) + "D " + f.format(hour) + ":" + f.format(min) + ":" + f.format(sec));
                                countdown.setVisibility(View.VISIBLE);
                            }

                            public void onFinish() {
                                // Also reached when the timer's own span runs out.
                                countdown.setText("00:00:00:00");
                                countdown.setVisibility(View.VISIBLE);
                            }
                        }.start();

                    } catch (ParseException e) {
                        // If the date does not parse, no countdown starts and the countdown text
                        // is left as it was.
                        e.printStackTrace();
                    }
                }
            }
            // An empty rating fills no stars, as its "0.0" text says; any other must parse as a
            // float here.
            ratingBar.setRating(productModel.getRatings().toString().isEmpty() ? 0 : Float.parseFloat(productModel.getRatings().toString()));
            // Cart "1" shows the remove button and "0" the add button; any other value leaves both
            // as the layout sets them.
            if (productModel.getCart().equals("1")) {
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.VISIBLE);
            }
            if (productModel.getCart().equals("0")) {
                removecart.setVisibility(View.GONE);
                addtocart.setVisibility(View.VISIBLE);
            }
            // Only a non-blank path that is not "0" or "null" is loaded, and a failed load shows
            // the profile icon. In every other case the logo keeps its layout image.
            if (productModel.getLogoimage() != null && !productModel.getLogoimage().trim().isEmpty() && !productModel.getLogoimage().equals("0") && !productModel.getLogoimage().equals("null")) {
                Picasso.get().load(productModel.getLogoimage().trim()).error(R.drawable.ic_profile).into(logo);
            }
            // An out-of-stock row shows the out-of-stock image and the soon label and hides both
            // cart buttons, overriding the cart state set above.
            if (productModel.getOutofstock().equals("1")) {
                outofstock.setVisibility(View.VISIBLE);
                soon.setVisibility(View.VISIBLE);
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.GONE);
            } else {
                outofstock.setVisibility(View.GONE);
            }
            // The current price; getPrice goes through rupeeFormat, so it must not be empty.
            address.setText("Rs." + rupeeFormat(productModel.getPrice()));
            // Runs last, so status "2" wins over both stock and cart state: it relabels soon as
            // "Launching Soon" and hides the out-of-stock image and both cart buttons.
            if (productModel.getStatus().equals("2")) {
                soon.setText("Launching Soon");
                soon.setVisibility(View.VISIBLE);
                outofstock.setVisibility(View.GONE);
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(productModel);
                }
            });
            // Cart changes are handed to the SearchActivity with the product id and model; the
            // cast fails if the adapter was built with any other context.
            addtocart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchActivity) mcontext).addtocart(productModel.getProductid(), productModel);
                }
            });
            removecart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchActivity) mcontext).removefromcart(productModel.getProductid(), productModel);
                }
            });
        }
    }

    /**
     * Receives the product of a tapped row; every row's click listener calls it.
     */
    public interface OnItemClickListener {
        void onItemClick(ProductModel productModel);
    }
}
