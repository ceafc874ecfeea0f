/*
 * Binds offer products to cards showing name, category, price, rating stars, an offer or deal
 * badge and add or remove cart buttons, and forwards row taps to the listener and cart taps to the
 * owning fragment. bind applies its rules in order, later ones overriding earlier ones: offer or
 * New badge, then deal badge, then cart buttons, then out-of-stock, then launching-soon. Because
 * bind sets views but never resets the ones a rule skips, holders are marked non-recyclable so no
 * row inherits another row's visibility.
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
import com.talverio.fragments.FragmentOffers;
import com.talverio.model.ProductModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OfferProductListAdapter extends RecyclerView.Adapter<OfferProductListAdapter.MyHolder> {

    private Context mcontext;
    private List<ProductModel> listdata;
    private final OnItemClickListener listener;
    Fragment fragment;

    public OfferProductListAdapter(List<ProductModel> listdata, Context mcontext,Fragment fragment,OnItemClickListener listener) {
        this.listdata = listdata;
        this.mcontext = mcontext;
        this.listener = listener;
        this.fragment=fragment;
    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.modellistproduct, parent, false);
        return new MyHolder(listItem);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    /**
     * Delegates to the base class, which returns RecyclerView.NO_ID for every position.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        holder.bind(listdata.get(position), listener);
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }


    public interface OnItemClickListener {
        void onItemClick(ProductModel item);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView reviewcount;
        public TextView businessname,offtonew;
        public TextView address,catname,ratingcount,ratings;
        ImageView logo,outofstock;
        public CoordinatorLayout coordinatorLayout;
        RatingBar ratingBar;
        Button addtocart,removecart;
        RelativeLayout reloffer;
        public TextView offertext,soon;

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
            outofstock=itemView.findViewById(R.id.outofstock);
            catname = itemView.findViewById(R.id.weight);
            reloffer=itemView.findViewById(R.id.off);
            offertext=itemView.findViewById(R.id.offertext);
            offtonew=itemView.findViewById(R.id.offerperc);
            soon=itemView.findViewById(R.id.soon);
        }
        public void bind(final ProductModel productModel, final OnItemClickListener listener) {
            businessname.setText(productModel.getProductname());

            ratingcount.setText(productModel.getRatingscount()+" ratings");
            // A non-empty rating other than "0" is forced to one decimal place: "4" becomes "4.0"
            // while "4.5" is kept; empty or "0" shows "0.0".
            if (!productModel.getRatings().toString().isEmpty() && !productModel.getRatings().equals("0")){
                if (productModel.getRatings().toString().contains(".")){
                    ratings.setText(productModel.getRatings().toString());
                }
                if (!productModel.getRatings().toString().contains(".")){
                    ratings.setText(productModel.getRatings()+".0");
                }
            }else {
                ratings.setText("0.0");
            }
            // An empty rating fills no stars, as its "0.0" text says; any other must parse as a
            // float here, or NumberFormatException is thrown.
            Float rating= productModel.getRatings().toString().isEmpty() ? 0f : Float.parseFloat(productModel.getRatings().toString());
            ratingBar.setRating(rating);

            // The badge is shown either way: an offer adds the full price, so "125000" appears as
            // "Rs.1,25,000", otherwise the label reads New.
            if (productModel.getOffer().equals("1")){
                reloffer.setVisibility(View.VISIBLE);
                offertext.setText("Rs."+rupeeFormat(productModel.getFullprice()));
                offertext.setVisibility(View.VISIBLE);

            }
            else {
                reloffer.setVisibility(View.VISIBLE);
                offtonew.setText("   New  ");
            }
            // Runs after the offer check so a deal replaces the badge label and background; it
            // needs both the product's flag and the DEAL entry in the session's user details to be
            // "1".
            if (productModel.getDeal().equals("1") && productModel.getSessionManager().getUserDetail().get("DEAL").equals("1")){
                offtonew.setText("  Deal  ");
                reloffer.setVisibility(View.VISIBLE);
                reloffer.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.chat_green));
                offertext.setText("Rs."+rupeeFormat(productModel.getFullprice()));
                offertext.setVisibility(View.VISIBLE);
            }
            // Cart values other than "1" and "0" leave both buttons as the layout sets them.
            if (productModel.getCart().equals("1")){
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.VISIBLE);
            }
            if (productModel.getCart().equals("0")){
                removecart.setVisibility(View.GONE);
                addtocart.setVisibility(View.VISIBLE);
            }

            // A null, blank, "0" or "null" logo skips loading and leaves the view's layout image.
            if (productModel.getLogoimage()==null || productModel.getLogoimage().trim().isEmpty() || productModel.getLogoimage().equals("0") || productModel.getLogoimage().equals("null"))
            {}
            else
                Picasso.get().load(productModel.getLogoimage().trim()).error(R.drawable.ic_profile).into(logo);

            // Comes after the cart check, so out-of-stock hides both cart buttons whatever the
            // cart flag; the else branch hides only the out-of-stock image and leaves soon as the
            // layout has it.
            if (productModel.getOutofstock().equals("1")){
                outofstock.setVisibility(View.VISIBLE);
                soon.setVisibility(View.VISIBLE);
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.GONE);
            }else{
                outofstock.setVisibility(View.GONE);
            }

            address.setText("Rs."+rupeeFormat(productModel.getPrice()));

            catname.setText(productModel.getCatname());

            // Last of the visibility rules, so status "2" shows the Launching Soon text and hides
            // the out-of-stock image and both cart buttons regardless of the rules above.
            if (productModel.getStatus().equals("2")){
                soon.setText("Launching Soon");
                soon.setVisibility(View.VISIBLE);
                outofstock.setVisibility(View.GONE);
                addtocart.setVisibility(View.GONE);
                removecart.setVisibility(View.GONE);


            }

            itemView.setOnClickListener(view -> {
                listener.onItemClick(productModel);
            });


            // The fragment given to the constructor must be a FragmentOffers, or this tap and the
            // remove tap throw ClassCastException; both pass the product id along with the model.
            addtocart.setOnClickListener(v -> {
                ((FragmentOffers)fragment).addtocart(productModel.getProductid(),productModel);
            });
            removecart.setOnClickListener(v -> {
                ((FragmentOffers)fragment).removefromcart(productModel.getProductid(),productModel);
            });
        }
    }
    // Indian digit grouping: the last three digits, then groups of two
    public static String rupeeFormat(String value){
        // Trace "125000": the last 0 is set aside, the rest are paired from the right into
        // "1,25,00", and "1,25,000" is returned; an empty value throws
        // StringIndexOutOfBoundsException at the next line.
        value=value.replace(",", "");
        char lastDigit=value.charAt(value.length()-1);
        String result = "";
        int len = value.length()-1;
        int nDigits = 0;

        // Walks from the second-to-last character leftwards and puts a comma before every second
        // one, never in front of the first.
        for (int i = len - 1; i >= 0; i--)
        {
            result = value.charAt(i) + result;
            nDigits++;
            if (((nDigits % 2) == 0) && (i > 0))
            {
                result = "," + result;
            }
        }
        return (result+lastDigit);
    }
}
