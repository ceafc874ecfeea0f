/*
 * Lists saved delivery addresses and lets the user choose one or delete one. Each row shows name,
 * street, city with pincode, and mobile. The choose button hands the row's AddressModel to the
 * OnItemClickListener given to the constructor. The delete button calls delete on the hosting
 * AddressChoose with the address id. The verify value of each address decides which of the two
 * buttons stays visible.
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
import com.talverio.activities.AddressChoose;
import com.talverio.model.AddressModel;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyHolder>{

    List<AddressModel> list_item;
    Context mcontext;
    Activity activity;
    private final OnItemClickListener listener;

    public AddressAdapter(List<AddressModel> list_item, Context mcontext, OnItemClickListener listener) {
        this.list_item = list_item;
        this.mcontext = mcontext;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.modeladdress,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bind(list_item.get(position), listener);
        // Non-recyclable holders are never rebound with another address, so the GONE visibility
        // set in bind cannot carry over onto a different row.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return list_item.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        TextView name,mobile,street,city;
        Button delete,choose;
        MyHolder(View view)
        {
            super(view);
            name=view.findViewById(R.id.text_name);
            street=view.findViewById(R.id.text_street);
            city=view.findViewById(R.id.text_pincode);
            mobile=view.findViewById(R.id.text_phoneno);
            delete=view.findViewById(R.id.deleteadress);
            choose=view.findViewById(R.id.chooseaddress);
        }

        public void bind(final AddressModel addressModel,final OnItemClickListener listener) {
            name.setText(addressModel.getName());
            street.setText(addressModel.getStreet());
            // Joins city and pincode with a dash, e.g. city "X" and pincode "123456" show as "X -
            // 123456".
            city.setText(addressModel.getCity()+" - "+addressModel.getPincode());
            mobile.setText(addressModel.getMobile());
            choose.setOnClickListener((v) -> {
                listener.onItemClick(addressModel);
            });

            // A verify value of "1" hides delete and "3" hides choose; any other value leaves both
            // buttons as the layout inflated them. getVerify must not be null, since equals is
            // called on it.
            if (addressModel.getVerify().equals("1"))
            {
               delete.setVisibility(View.GONE);

            }else if (addressModel.getVerify().equals("3"))
            {
              choose.setVisibility(View.GONE);
            }
            // mcontext must be the AddressChoose activity; any other Context makes this cast throw
            // ClassCastException when delete is tapped.
            delete.setOnClickListener((v) -> {
                ((AddressChoose)mcontext).delete(addressModel.getAddressid());
            });

        }
    }

    /**
     * Receives the address picked with the choose button.
     */
    public interface OnItemClickListener {
        void onItemClick(AddressModel item);
    }
}
