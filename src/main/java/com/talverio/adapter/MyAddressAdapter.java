/*
 * Shows saved addresses, one AddressModel per row built from the modeladdress layout. Each bind
 * fills the row's text and wires two buttons. Choose hands the address to the listener given to
 * the constructor, and delete calls delete on the context, which must therefore be a
 * MyAddressChoose activity. The verify value decides which of the two buttons a row shows.
 */
package com.talverio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.activities.MyAddressChoose;
import com.talverio.model.AddressModel;

import java.util.List;

public class MyAddressAdapter extends RecyclerView.Adapter<MyAddressAdapter.MyHolder> {

    /**
     * Receives delete taps through a cast to MyAddressChoose, so the adapter must be built with
     * that activity as its context.
     */
    Context mcontext;
    Activity activity;
    List<AddressModel> list_item;
    private final OnItemClickListener listener;


    public interface OnItemClickListener {
        void onItemClick(AddressModel item);
    }

    public MyAddressAdapter(List<AddressModel> list_item, Context context, OnItemClickListener listener) {

        this.list_item = list_item;
        mcontext = context;
        this.listener = listener;

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent_view_group, int view_type) {
        View view = LayoutInflater.from(parent_view_group.getContext()).inflate(R.layout.modeladdress, parent_view_group, false);// create new View to hold RecyclerView item
        MyHolder showHolder = new MyHolder(view);// create and return MyHolder from inner class MyHolder which extends RecyclerView.ViewHolder and takes in itemView
        return showHolder;

    }

    @Override
    public void onBindViewHolder(MyHolder my_view_holder, int position) { // called for each row. Adds data for a given row. A row for each item

        my_view_holder.bind(list_item.get(position),listener);
        // Holders are not recycled, so the GONE states set in bind stay with the address they were
        // bound for.
        my_view_holder.setIsRecyclable(false);

    }


    @Override
    public int getItemCount() {
        return list_item.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        TextView name, street, city, mobile;
        Button delete, choose;

        MyHolder(View view) {
            super(view);


            name = view.findViewById(R.id.text_name);
            street = view.findViewById(R.id.text_street);
            city = view.findViewById(R.id.text_pincode);
            mobile = view.findViewById(R.id.text_phoneno);
            delete = view.findViewById(R.id.deleteadress);
            choose = view.findViewById(R.id.chooseaddress);
        }

        public void bind(final AddressModel item, final OnItemClickListener listener) {

            name.setText(item.getName());
            street.setText(item.getStreet());
            // City and pincode share one view: city "Springfield" with pincode "12345" shows as
            // "Springfield - 12345".
            city.setText(item.getCity() + " - " + item.getPincode());
            mobile.setText(item.getMobile());

            choose.setOnClickListener(v -> listener.onItemClick(item));

            // Verify "1" hides delete and "3" hides choose. Any other value leaves both buttons as
            // the layout defines them. getVerify must not return null.
            if(item.getVerify().equals("1")){
                delete.setVisibility(View.GONE);
            }
            else if(item.getVerify().equals("3")){
                choose.setVisibility(View.GONE);
            }

            delete.setOnClickListener(v -> ((MyAddressChoose) mcontext).delete(item.getAddressid()));


        }

    }

}
