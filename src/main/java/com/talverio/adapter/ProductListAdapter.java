/*
 * Fills a RecyclerView of product rows from ProductModel items, each inflated from
 * modellistproduct and set up by MyHolder.bind. A row shows name, category, rating, price, an
 * optional full-price or deal badge with a countdown to the stored deal end, and add or remove
 * cart buttons. The cart buttons call addtocart and removefromcart on the ProductList that must be
 * the adapter's context, while row taps go to the OnItemClickListener. The stock and status checks
 * run after the cart check, so they can hide both buttons whatever the cart value.
 */
package com.talverio.adapter;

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
import com.talverio.activities.ProductList;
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

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.MyHolder> {
    private List<ProductModel> listdata;
    /**
     * Must be a ProductList: the cart buttons cast it to one, and any other context throws
     * ClassCastException when a button is tapped.
     */
    private Context mcontext;

    public ProductListAdapter(List<ProductModel> listdata, Context mcontext, OnItemClickListener listener) {
        this.listdata = listdata;
        this.mcontext = mcontext;
        this.listener = listener;
    }

    private final OnItemClickListener listener;

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // To inflate the layout and return the MyHolder
        // (Inner Class created below)-> object
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.modellistproduct, parent, false);
        return new MyHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
        // Assign values to the views we created in the
        // model layout file
        // based on the position of the recycler view

        holder.bind(listdata.get(position), listener);
        // Keeps the holder out of RecyclerView's reuse pool, so a row, with any countdown it runs,
        // stays with one position.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        // Count of items/images in recycler view
        return listdata.size();
    }

    /**
     * Same grouping as in ProductAdapter: "1234567" becomes "12,34,567", and an empty value throws
     * StringIndexOutOfBoundsException.
     */
    public static String rupeeFormat(String value) {
        String beforeDecimal = "";

        value = value.replace(",", "");
        char getLastBeforeDecimal = value.charAt(value.length() - 1);
        int ii = 0;
        for (int i = value.length() - 1 - 1; i >= 0; i--) {
            beforeDecimal = (value.charAt(i)) + beforeDecimal;
            ii += 1;
            if ((ii % 2) == 0) {
                if (i > 0) {
                    beforeDecimal = ',' + beforeDecimal;
                }
            }
        }
        value = beforeDecimal + getLastBeforeDecimal;
        return value;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView businessname, address, ratings, ratingcount, catname, countdown, soon;

        ImageView logo, outofstock;
        RatingBar ratingBar;
        public CoordinatorLayout coordinatorLayout;
        Button addtocart, removecart;
        RelativeLayout reloffer;

        public TextView offertext, offertextview;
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
            catname = itemView.findViewById(R.id.weight);
            reloffer = itemView.findViewById(R.id.off);
            offertext = itemView.findViewById(R.id.offertext);
            soon = itemView.findViewById(R.id.soon);
            offertextview = itemView.findViewById(R.id.offerperc);
            countdown = itemView.findViewById(R.id.address2);
            // stopped when the row leaves the window
            dealCountdown = new DealCountdown(itemView);

        }

        /**
         * getRatings, getOffer, getDeal, getCart, getOutofstock, getStatus and getPrice must
         * return non-null values, since each is dereferenced without a check.
         */
        public void bind(final ProductModel productModel, final OnItemClickListener listener) {
            // A rebound row stops the countdown of what it showed before.
            dealCountdown.cancel();
            // Used only for the DEALEND date; the deal flag is checked against the session manager
            // that the product itself carries.
            SessionManager sessionManager = new SessionManager(mcontext);
            businessname.setText(productModel.getProductname());
            ratingcount.setText(productModel.getRatingscount() + " ratings");

            // The rating text always has a decimal part: "4" shows "4.0", "3.5" stays, and an
            // empty or "0" value shows "0.0".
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

            // An empty rating fills no stars, as its "0.0" text says; any other must parse as a
            // float, or this throws NumberFormatException.
            ratingBar.setRating(productModel.getRatings().toString().isEmpty() ? 0 : Float.parseFloat(productModel.getRatings().toString()));

            // Offer "1" reveals the badge with the full price; other offer values leave the badge
            // as the layout set it.
            if (productModel.getOffer().equals("1")) {
                reloffer.setVisibility(View.VISIBLE);
                offertext.setText("Rs." + rupeeFormat(productModel.getFullprice()));
                offertext.setVisibility(View.VISIBLE);
            }
            // A deal is shown only when both the product and the stored user details have deal
            // "1".
            if (productModel.getDeal().equals("1")
                    && productModel.getSessionManager().getUserDetail().get("DEAL").equals("1")) {

                offertextview.setText("  Deal  ");
                reloffer.setVisibility(View.VISIBLE);
                // A deal replaces the offer badge's color and label and shows the full price in
                // the same way.
                reloffer.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.chat_green));
                offertext.setText("Rs." + rupeeFormat(productModel.getFullprice()));
                offertext.setVisibility(View.VISIBLE);
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                try {
                    // The stored DEALEND is read as a yyyy-MM-dd date, with 23:59:59 added so the
                    // deal lasts to the end of that day. If it is missing or in another form,
                    // parse throws and the catch leaves the Deal badge shown with no countdown.
                    Date convertedDate = format.parse(Objects.requireNonNull(sessionManager.getUserDetail().get("DEALEND") + " 23:59:59"));
                    // The timer length only limits how long ticks run. Each second the remaining
                    // time is recomputed from convertedDate, and the countdown stops at zero when
                    // the deal ends.
                    dealCountdown.timer = new CountDownTimer(1000000000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            long diff = (convertedDate.getTime() - new Date().getTime());
                            // A cancelled CountDownTimer does not call onFinish itself, so it is
                            // called here to show the zero text.
                            if (diff <= 0) {
                                cancel();
                                onFinish();
                                return;
                            }

                            NumberFormat f = new DecimalFormat("00");
                            NumberFormat f1 = new DecimalFormat("0");
                            // Example: 3,725,000 ms left gives d=0, h=1, m=2, s=5 and the text "0D
                            // 01:02:05".
                            long d = (diff / (24 * 60 * 60 * 1000));
                            long h = ((diff / (60 * 60 * 1000)) % 24);
                            long m = ((diff / (60 * 1000)) % 60);
                            long s = (diff / 1000 % 60);

                            countdown.setText(f1.format(d) + "D " + f.format(h) + ":" + f.format(m) + ":" + f.format(s));
                            countdown.setVisibility(View.VISIBLE);
                        }

                        public void onFinish() {
                            countdown.setText("00:00:00:00");
                            countdown.setVisibility(View.VISIBLE);
                        }
                    }.start();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            // Cart "1" shows Remove and "0" shows Add; any other value leaves both buttons as they
            // were.
            if (productModel.getCart().equals("1")) {
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.VISIBLE);
            }
            if (productModel.getCart().equals("0")) {
                removecart.setVisibility(View.GONE);
                addtocart.setVisibility(View.VISIBLE);
            }
            if (productModel.getLogoimage() != null && !productModel.getLogoimage().trim().isEmpty()
                    && !productModel.getLogoimage().equals("0") && !productModel.getLogoimage().equals("null")) {
                Picasso.get().load(productModel.getLogoimage().trim())
                        .error(R.drawable.ic_profile).into(logo);
            }


            // Out of stock shows the "soon" text and overlay and hides both cart buttons,
            // overriding the cart check above.
            if (productModel.getOutofstock().equals("1")) {
                soon.setVisibility(View.VISIBLE);
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.GONE);
                outofstock.setVisibility(View.VISIBLE);
            } else outofstock.setVisibility(View.GONE);
            // Status "2" overrides out of stock: the overlay is swapped for "Launching Soon" and
            // both cart buttons stay hidden.
            if (productModel.getStatus().equals("2")) {
                soon.setText("Launching Soon");
                soon.setVisibility(View.VISIBLE);
                outofstock.setVisibility(View.GONE);
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.GONE);
            }

            // e.g. price "150000" shows "Rs.1,50,000".
            String price = "Rs." + rupeeFormat(productModel.getPrice());
            address.setText(price);
            catname.setText(productModel.getCatname());

            itemView.setOnClickListener(view -> listener.onItemClick(productModel));
            // Both buttons pass the product id and the model to the hosting ProductList, which
            // carries out the cart change.
            addtocart.setOnClickListener(view -> {
                ((ProductList) mcontext).addtocart(productModel.getProductid(), productModel);
            });
            removecart.setOnClickListener(view -> {
                ((ProductList) mcontext).removefromcart(productModel.getProductid(), productModel);
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(ProductModel item);
    }
}
