/*
 * Binds order summaries to rows that show the product name, a coloured status line and the product
 * image. onBindViewHolder passes each model to MyHolder.bind, which turns the raw status string
 * into display text and colour and routes row taps to the constructor's listener. The static
 * rupeeFormat adds Indian digit grouping to an amount string.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.model.NewOrderListModel;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewUsersOrdersAdapter extends RecyclerView.Adapter<NewUsersOrdersAdapter.MyHolder> {

    Context mcontext;
    List<NewOrderListModel> listdata;
    private final OnItemClickListener listener;

    public NewUsersOrdersAdapter(List<NewOrderListModel> listdata, Context mcontext,OnItemClickListener listener ) {
        this.listdata = listdata;
        this.mcontext = mcontext;
        this.listener = listener;
    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.modelneworderlist, parent, false);
        return new MyHolder(listItem);
    }
    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bind(listdata.get(position), listener);
        // Keeps the holder out of the recycled pool, so a row's earlier text colour is not carried
        // to another position.
        holder.setIsRecyclable(false);
    }
    @Override
    public int getItemCount() {
        return listdata.size();
    }
    public interface OnItemClickListener {
        void onItemClick(NewOrderListModel item);
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        TextView status , productname;
        ImageView logo;




        MyHolder(View itemView) {
            super(itemView);


            status = itemView.findViewById(R.id.orderstatus);
            productname = itemView.findViewById(R.id.productname);
            logo = itemView.findViewById(R.id.logo_imge);

        }
        public void bind(final NewOrderListModel order, final OnItemClickListener listener) {
            productname.setText(order.getProductname());
            // Matching ignores case, so "Shipped" and "SHIPPED" take the same branch; a status
            // matching no branch keeps the layout's text and colour, and a null status throws
            // NullPointerException.
            if (order.getOrderstatus().toLowerCase().equals("ordered")){
                status.setText("Order Processing");
                status.setTextColor(mcontext.getResources().getColor(R.color.primary));
            }else if (order.getOrderstatus().toLowerCase().equals("shipped")){
                status.setTextColor(mcontext.getResources().getColor(R.color.red));
                status.setText("Shipped");
            }else if (order.getOrderstatus().toLowerCase().equals("delivered")){
                status.setTextColor(mcontext.getResources().getColor(R.color.green));
                // Starts as the raw string, so if parsing fails the catch falls through and the
                // text is still shown as it came.
                String deliveredOn = order.getDeliverydate();
                // Delivery dates arrive as dd-MM-yyyy and are shown with the month abbreviated in
                // the default locale; a date in another form is shown as it came.
                SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy");
                try {
                    // SimpleDateFormat is lenient by default, so an out-of-range field such as
                    // month 13 rolls into the next year instead of throwing ParseException.
                    Date newdate = input.parse(order.getDeliverydate());
                    deliveredOn = output.format(newdate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                status.setText("Delivered on "+ deliveredOn);
            }else if (order.getOrderstatus().toLowerCase().equals("payment pending")){
                // Both payment-pending branches use red; only mode "3" changes the wording.
                if (order.getMode().equals("3")){

                    status.setTextColor(mcontext.getResources().getColor(R.color.red));
                    status.setText("Confirmation Pending");
                }
                else {
                    status.setTextColor(mcontext.getResources().getColor(R.color.red));
                    status.setText("Payment Pending");
                }
            }else if (order.getOrderstatus().toLowerCase().equals("return")){
                status.setTextColor(mcontext.getResources().getColor(R.color.orange));
                status.setText("Returned");
            }else if (order.getOrderstatus().toLowerCase().equals("canceled")){
                status.setTextColor(mcontext.getResources().getColor(R.color.colorSecondary));
                status.setText("Cancelled");
            }
            // Loads the trimmed URL into the logo and shows the round launcher icon if the load
            // fails; a null image throws before loading starts.
            Picasso.get().load(order.getImage().trim()).error(R.mipmap.ic_launcher_round).into(logo);
            // Set on every bind, so a tap reports the order this row currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(order);
                }
            });

        }
    }
    // Indian digit grouping: the last three digits, then groups of two
    public static String rupeeFormat(String value){
        // Commas are stripped first, so an already grouped value like "1,25,000" is regrouped
        // rather than given extra commas.
        value=value.replace(",", "");
        // The last digit is held back and pairs are counted from the second-to-last, which leaves
        // a three-digit final group; an empty value throws StringIndexOutOfBoundsException here.
        char lastDigit=value.charAt(value.length()-1);
        String result = "";
        int len = value.length()-1;
        int nDigits = 0;

        for (int i = len - 1; i >= 0; i--)
        {
            result = value.charAt(i) + result;
            nDigits++;
            // A comma goes before every second character walked, never in front of the first.
            // Trace "1234567": the loop builds "56", ",56", "34,56", ",34,56", "12,34,56", then 7
            // is appended to give "12,34,567"; "123" gets no comma.
            if (((nDigits % 2) == 0) && (i > 0))
            {
                result = "," + result;
            }
        }
        return (result+lastDigit);
    }
}
