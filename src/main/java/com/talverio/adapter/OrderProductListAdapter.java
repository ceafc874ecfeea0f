/*
 * Lists the products of an order with name, quantity, price, image and an out-of-stock marker,
 * sending row taps to the listener and delete taps to the hosting NewOrderDetailList activity.
 * onBindViewHolder hands each model to MyHolder.bind, which fills the views and sets both click
 * handlers; prices go through rupeeFormat for Indian digit grouping.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.activities.NewOrderDetailList;
import com.talverio.model.OrderProductListModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderProductListAdapter extends RecyclerView.Adapter<OrderProductListAdapter.MyHolder> {

    private Context mcontext;

    private List<OrderProductListModel> listdata;

    private final OnItemClickListener listener;
    public OrderProductListAdapter(List<OrderProductListModel> listdata, Context mcontext, OnItemClickListener listener) {
        this.listdata = listdata;
        this.mcontext = mcontext;
        this.listener = listener;
    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.modelorderproduct, parent, false);
        return new MyHolder(listItem);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        holder.bind(listdata.get(position), listener);
        // Non-recyclable holders matter here because bind only ever shows the out-of-stock marker
        // and never hides it.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }


    public interface OnItemClickListener {
        void onItemClick(OrderProductListModel item);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView businessname;
        public TextView address;
        ImageView logo;
        public CoordinatorLayout coordinatorLayout;
        public TextView quantity;
        TextView outofstock;
        Button delete;

        MyHolder(View itemView) {
            super(itemView);
            businessname = itemView.findViewById(R.id.businessname);
            address = itemView.findViewById(R.id.address);
            coordinatorLayout = itemView.findViewById(R.id.coordincate);
            logo = itemView.findViewById(R.id.logo_imge);
            quantity = itemView.findViewById(R.id.quantity);
            outofstock=itemView.findViewById(R.id.outofstockvv);
            delete=itemView.findViewById(R.id.deletfromorder);

        }
        public void bind(final OrderProductListModel product, final OnItemClickListener listener) {
            businessname.setText(product.getProductname());
            quantity.setText("Quantity : "+product.getQuantity());
            // A null, blank, "0" or "null" logo skips loading and keeps the layout's image;
            // otherwise the trimmed URL loads with the profile icon on failure.
            if (product.getLogo()==null
                    || product.getLogo().trim().isEmpty()
                    || product.getLogo().equals("0")
                    || product.getLogo().equals("null"))
            {}
            else
                Picasso.get().load(product.getLogo().trim()).error(R.drawable.ic_profile).into(logo);

            // A price of "99000" shows as "RS.99,000".
            address.setText("RS."+rupeeFormat(product.getPrice()));

            // The marker needs both flags at "1"; otherwise it keeps its layout visibility.
            if (product.getOutofstock().equals("1") && product.getPending().equals("1"))
            {
                outofstock.setVisibility(View.VISIBLE);
            }
            // mcontext must be a NewOrderDetailList, or a delete tap throws ClassCastException;
            // the activity receives the whole model to remove.
            delete.setOnClickListener(v -> {
                ((NewOrderDetailList)mcontext).removeFromOrder(product);
            });
            itemView.setOnClickListener(view -> {
                listener.onItemClick(product);
            });
        }
    }
    // Indian digit grouping: the last three digits, then groups of two
    public static String rupeeFormat(String value){
        // Commas are removed first, so an already grouped input is regrouped from its digits.
        value=value.replace(",", "");
        // Holding back the last digit and pairing the rest makes the final group three digits; a
        // one-digit value skips the loop and comes back unchanged, and an empty one throws
        // StringIndexOutOfBoundsException.
        char lastDigit=value.charAt(value.length()-1);
        String result = "";
        int len = value.length()-1;
        int nDigits = 0;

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
