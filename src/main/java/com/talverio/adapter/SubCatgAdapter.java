/*
 * Lists subcategories with a name and an image in each row and forwards row taps to an
 * OnItemClickListener. nameFilter narrows the rows by a name query. Each query's result replaces
 * list_item and triggers a full refresh, while list_itemfull stays the source for every filter
 * pass.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.model.CategoryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Filterable list of subcategories. Filtering reads the list passed to the constructor, which is
 * held by reference rather than copied; it never changes that list and shows its result as
 * list_item.
 */
public class SubCatgAdapter extends RecyclerView.Adapter<SubCatgAdapter.MyHolder> implements Filterable {
    /**
     * The rows on screen; it starts as the constructor's list and is replaced by each filter
     * result.
     */
    List<CategoryModel> list_item;
    /**
     * The source that every query searches; it is the same object as list_item until the first
     * filter result arrives.
     */
    List<CategoryModel> list_itemfull;
    Context mcontext;
    //initializing ref of the interface type
    private final OnItemClickListener listener;

    public SubCatgAdapter(List<CategoryModel> list, Context context, OnItemClickListener listener) {
        list_item = list;
        list_itemfull = list;
        mcontext = context;
        this.listener = listener;
    }

    //    to bind the model list to view
    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.modelsubcategory2, parent, false);
        return new MyHolder(listItem);
    }

    //    binding the data to a view
    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
        holder.bind(list_item.get(position), listener);
        // A non-recyclable holder is not reused for another position, so each row's views stay
        // tied to one subcategory.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return list_item.size();
    }

    //    local class
    public class MyHolder extends RecyclerView.ViewHolder {
        TextView subcatgName;
        ImageView subcatgImage;
        RelativeLayout subcatgcv;

        MyHolder(View itemView) {
            super(itemView);
            subcatgName = itemView.findViewById(R.id.subtempid);
            subcatgImage = itemView.findViewById(R.id.subtempicon);
            subcatgcv = itemView.findViewById(R.id.subtempcard);
        }

        public void bind(final CategoryModel categoryModel, final OnItemClickListener listener) {
            subcatgName.setText(categoryModel.getSubcatname());
            // The stored image path is trimmed before loading, so leading or trailing spaces never
            // reach Picasso.
            Picasso.get().load(categoryModel.getSubcatimage().trim()).into(subcatgImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(categoryModel);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryModel category);
    }

    @Override
    public Filter getFilter() {
        // Returns the same Filter object on every call.
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this off the main thread and builds a new list each time. A null or
            // empty query copies every item. Any other query is lowercased and trimmed, then
            // matched as a substring of each lowercased name. Example: " Sh " becomes "sh", which
            // matches "Shoes" and "T-Shirts" but not "Bags". A query of only spaces trims to ""
            // and matches every name.
            List<CategoryModel> filteredSubList = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                filteredSubList.addAll(list_itemfull);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (CategoryModel item : list_itemfull) {
                    if (item.getSubcatname().toLowerCase().contains(filterPattern)) {
                        filteredSubList.add(item);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredSubList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list becomes the shown one. The full list keeps every item, so a
            // later, broader query finds them again.
            list_item = (List<CategoryModel>) results.values;
            // The whole list object has changed, so every row is redrawn.
            notifyDataSetChanged();
        }
    };
}
