/*
 * Shows the top-level categories as tappable cards, one per Category in the list given to the
 * constructor, each with its name and an image loaded through Picasso. A tap on a card passes its
 * Category to the OnItemClickListener, and the adapter does nothing else with the click.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.model.Category;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

public class CatgAdapter extends RecyclerView.Adapter<CatgAdapter.MyHolder> {
    private List<Category> list_item;
    private Context mcontext;

    private final OnItemClickListener listener;

    public CatgAdapter(List<Category> list_item, Context mcontext, OnItemClickListener listener) {
        this.list_item = list_item;
        this.mcontext = mcontext;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.modelcategoryfront,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bind(list_item.get(position), listener);
        // Rows stay out of the reuse pool, so each card is a holder bound once to its own
        // category.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return list_item.size();
    }

    class MyHolder extends RecyclerView.ViewHolder{
        RelativeLayout relativeLayout;
        TextView catgName;
        ImageView catgImage;
        CardView catgcv;
        MyHolder(View view)
        {
            super(view);
            relativeLayout=view.findViewById(R.id.relativelayout);
            catgName=view.findViewById(R.id.tempid);
            catgImage=view.findViewById(R.id.tempicon);
            catgcv=view.findViewById(R.id.tempcard);
        }

        void bind(final Category catgModel,final OnItemClickListener listener) {

            // A null category id throws NullPointerException here, before any view of the row is
            // filled; the returned value is not used.
            Objects.requireNonNull(catgModel.getCatid());
            catgName.setText(catgModel.getCatname());
            // getCatimage must not be null because trim is called on it; with no error image set,
            // a failed load leaves the ImageView as the layout had it.
            Picasso.get()
                    .load(catgModel.getCatimage().trim())
                    .into(catgImage);
            itemView.setOnClickListener((v) -> {
                // The click hands over the same Category object that was bound, not a copy.
                listener.onItemClick(catgModel);
            });

        }
    }
    public interface OnItemClickListener {
        void onItemClick(Category item);
    }
}
