/*
 * Lists products from ProductModel items in modellistproduct rows. bind sets the name, prices,
 * rating text and stars, offer or deal badge, logo, and the cart, out-of-stock and launching-soon
 * states; later checks override earlier ones. Add and remove cart taps call the FragmentNew given
 * to the constructor, and a row tap goes to the listener.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.fragments.FragmentNew;
import com.talverio.model.ProductModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewProductListAdapter extends RecyclerView.Adapter<NewProductListAdapter.MyHolder> {

    private final Context mcontext;
    /**
     * Must be a FragmentNew, because the cart buttons cast it to call addtocart and
     * removefromcart.
     */
    Fragment fragment;
    private final List<ProductModel> listdata;
    private final OnItemClickListener listener;


    public interface OnItemClickListener {
        void onItemClick(ProductModel item);
    }


    public NewProductListAdapter(List<ProductModel> listdata,Context mcontext, Fragment fragment, OnItemClickListener listener) {
        this.listdata = listdata;
        this.mcontext=mcontext;
        this.listener = listener;
        this.fragment=fragment;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.modellistproduct, parent, false);// create new View to hold RecyclerView item
        MyHolder viewHolder = new MyHolder(view);// create and return MyHolder from inner class MyHolder which extends RecyclerView.ViewHolder and takes in itemView
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        holder.bind(listdata.get(position),listener);
        // Holders are not recycled, so the visibility changes made in bind never carry over to
        // another product.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the default: every row has view type 0, and no stable ids are given.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Same Indian grouping as the feed adapter's rupeeFormat. Example: "1,00,000" has its commas
     * stripped to "100000" and is regrouped to "1,00,000", so already formatted input comes back
     * the same. The input must not be empty.
     */
    public static String rupeeFormat(String value){
        String val = "";

        value = value.replace(",","");
        char lastDigit = value.charAt(value.length()-1);

        int len = value.length()-1-1;
        int cnt = 0;
        for(int i = len ; i >= 0 ;i--){

            val = value.charAt(i) + val;
            cnt++;

            if( cnt%2 == 0 && i > 0){
                val = "," + val;
            }
        }

        return val+lastDigit;
    }



    public class MyHolder extends RecyclerView.ViewHolder {

        public TextView businessname, address, ratings, ratingcount,catname,soon;
        public TextView  offertext,reviewcount,offtonew;
        public CoordinatorLayout coordinatorLayout;
        Button addtocart, removecart;
        RatingBar ratingBar;
        ImageView logo, outofstock;
        RelativeLayout reloffer;

        MyHolder(View view) {
            super(view);

            businessname = view.findViewById(R.id.businessname);
            address = view.findViewById(R.id.address);
            coordinatorLayout = view.findViewById(R.id.coordincate);
            logo = view.findViewById(R.id.logo_imge);
            addtocart = view.findViewById(R.id.addtocart);
            removecart = view.findViewById(R.id.removefromcart);
            ratingBar = view.findViewById(R.id.ratingBar);
            ratings = view.findViewById(R.id.ratingtext);
            ratingcount = view.findViewById(R.id.ratingcount);
            outofstock = view.findViewById(R.id.outofstock);
            catname = view.findViewById(R.id.weight);
            reloffer = view.findViewById(R.id.off);
            offertext = view.findViewById(R.id.offertext);
            offtonew = view.findViewById(R.id.offerperc);
            soon = view.findViewById(R.id.soon);


        }

        public void bind(final ProductModel listitem, final OnItemClickListener listener) {

            businessname.setText(listitem.getProductname());

            ratingcount.setText(listitem.getRatingscount() + " ratings");
            // Empty or "0" ratings display "0.0". A whole number such as "4" displays as "4.0",
            // and a value with a point displays as given.
            if (listitem.getRatings().toString().isEmpty() || listitem.getRatings().equals("0")) {
                ratings.setText("0.0");
            } else {
                if (listitem.getRatings().toString().contains(".")) {
                    ratings.setText(listitem.getRatings().toString());
                }
                if ((!listitem.getRatings().toString().contains("."))) {
                    ratings.setText(listitem.getRatings() + ".0");
                }
            }

            // An empty rating fills no stars, as its "0.0" text says; any other must parse as a
            // float. For example, "3.5" fills three and a half stars.
            float rating = listitem.getRatings().toString().isEmpty() ? 0 : Float.parseFloat(listitem.getRatings().toString());
            ratingBar.setRating(rating);

           // Offer "1" shows the badge and the full price next to the selling price. Any other
           // value shows the badge labelled New.
           if(listitem.getOffer().equals("1")){
               reloffer.setVisibility(View.VISIBLE);
               offertext.setText("Rs." + rupeeFormat(listitem.getFullprice()));
               offertext.setVisibility(View.VISIBLE);
           }
            else{
                reloffer.setVisibility(View.VISIBLE);
                offtonew.setText("   New  ");
           }

            // Runs after the offer check and overrides it. Only when both the product's deal flag
            // and the session's DEAL detail are "1" does the badge read Deal on a green background
            // with the full price.
            if(listitem.getDeal().equals("1") && listitem.getSessionManager().getUserDetail().get("DEAL").equals("1")){
            offtonew.setText("  Deal  ");
            reloffer.setVisibility(View.VISIBLE);
            reloffer.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.chat_green));
            offertext.setText("Rs." + rupeeFormat(listitem.getFullprice()));
            offertext.setVisibility(View.VISIBLE);
        }

            // Cart "1" shows the remove button and "0" shows the add button. Other values keep the
            // buttons as the layout defines them.
            if (listitem.getCart().equals("1")) {
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.VISIBLE);
            }
            if (listitem.getCart().equals("0")) {
                removecart.setVisibility(View.GONE);
                addtocart.setVisibility(View.VISIBLE);
            }
            // Null, empty, "0" or "null" logo values keep the layout's default image. A failed
            // load shows ic_profile.
            if (listitem.getLogoimage() == null || listitem.getLogoimage().trim().isEmpty() || listitem.getLogoimage().equals("0") || listitem.getLogoimage().equals("null")) {

            }
            else {
                Picasso.get().load(listitem.getLogoimage().trim()).error(R.drawable.ic_profile).into(logo);
            }

            // Runs after the cart check, so an out-of-stock product hides both cart buttons
            // whatever its cart flag.
            if (listitem.getOutofstock().equals("1")) {
                outofstock.setVisibility(View.VISIBLE);
                soon.setVisibility(View.VISIBLE);
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.GONE);

            } else {
                outofstock.setVisibility(View.GONE);
            }

            // The selling price is shown in the address view, so "250000" displays as
            // "Rs.2,50,000".
            address.setText("Rs." + rupeeFormat(listitem.getPrice()));

            catname.setText(listitem.getCatname());


            // Checked last, so it wins over out of stock: status "2" hides the out-of-stock image
            // and both cart buttons and shows Launching Soon.
            if (listitem.getStatus().equals("2")) {
                soon.setText("Launching Soon");
                soon.setVisibility(View.VISIBLE);
                outofstock.setVisibility(View.GONE);
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.GONE);

            }

            itemView.setOnClickListener(v -> listener.onItemClick(listitem));

            // Each tap passes the product id and the item itself to the fragment.
            addtocart.setOnClickListener(v -> ((FragmentNew) fragment).addtocart(listitem.getProductid(),listitem));
            removecart.setOnClickListener(v-> ((FragmentNew) fragment).removefromcart(listitem.getProductid(),listitem));

        }

    }
}
