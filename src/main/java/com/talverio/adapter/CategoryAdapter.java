/*
 * Shows subcategories as tappable image tiles and narrows them by name as the user types.
 * getFilter hands out nameFilter, whose result replaces list_item, which onBindViewHolder and
 * getItemCount read. A tap passes the row's CategoryModel to the listener.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.model.CategoryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Subcategory grid with a text filter. The filter reads the full list given to the constructor
 * and shows its result as list_item.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyHolder> implements Filterable {


    List<CategoryModel> list_item;
    List<CategoryModel> list_itemfull;
    Context mcontext;


    private final OnItemClickListener listener;

    public CategoryAdapter(List<CategoryModel> list_item, Context mcontext, OnItemClickListener listener) {
        this.list_item = list_item;
        // Both fields start as the same list object. Filtering only reads list_itemfull and then
        // points list_item at a fresh list, so the adapter never modifies the caller's list.
        this.list_itemfull = list_item;
        this.mcontext = mcontext;
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.modelcategory,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bind(list_item.get(position), listener);
        // Rows stay out of the reuse pool, so every tile shown is a holder bound once to its own
        // subcategory.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return list_item.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        TextView subcatgName;
        ImageView subcatgImage;
        RelativeLayout subcatgcv;
        MyHolder(View view)
        {
            super(view);
            subcatgName=view.findViewById(R.id.subtempid);
            subcatgImage=view.findViewById(R.id.subtempicon);
            subcatgcv=view.findViewById(R.id.subtempcard);
        }

        public void bind(final CategoryModel catgModel,final OnItemClickListener listener) {

            subcatgName.setText(catgModel.getSubcatname());
            // getSubcatimage must not be null because trim is called on it. No placeholder or
            // error image is set, so a failed load leaves the ImageView as the layout had it.
            Picasso.get()
                    .load(catgModel.getSubcatimage().trim())
                    .into(subcatgImage);
            itemView.setOnClickListener((v) -> {
                listener.onItemClick(catgModel);
            });

        }
    }
    public interface OnItemClickListener {
        void onItemClick(CategoryModel item);
    }

    /**
     * Matches a case-insensitive substring of the subcategory name against the trimmed pattern. It
     * reads the full list, which it never changes, so an empty constraint shows every item again.
     */
    private Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<CategoryModel> filteredList = new ArrayList<>();
            // The emptiness test runs before trimming, so a constraint of only spaces becomes an
            // empty pattern; every name contains the empty string, so every item is shown.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(list_itemfull);
            }
            else {
                // Worked example: constraint " Tap" becomes "tap" and matches a name such as
                // "Water Taps", which lowercases to "water taps".
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (CategoryModel item : list_itemfull) {
                    if (item.getSubcatname().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is a separate list built during filtering; it becomes the shown
            // list, and the full list stays as it was.
            list_item = (List<CategoryModel>) results.values;
            // Every row is redrawn because the new list can differ in length and content from the
            // one shown before.
            notifyDataSetChanged();
        }
    };

}
