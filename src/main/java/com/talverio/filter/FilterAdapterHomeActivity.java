/*
 * Binds FilterModel rows to checkboxes. On each tap it rebuilds the array of ticked labels from
 * its whole list and stores that array under its filterKey in a static JSONObject. As a result,
 * every adapter instance merges into one object, e.g. {"price":[...],"ratings":[...]}. Each bind
 * also points the host activity's apply button at that object. ctx must therefore be a
 * FilterActivityNew, or the cast in onBindViewHolder throws ClassCastException.
 */
package com.talverio.filter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.activities.ProductList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterAdapterHomeActivity extends RecyclerView.Adapter<FilterAdapterHomeActivity.MyViewHolder> {

    public List<FilterModel> list;
    LayoutInflater inflater;
    Context ctx;
    /**
     * Static, so selections outlive any single activity until clear_filtered_procducts swaps in a
     * fresh object.
     */
    static JSONObject filtered_products_features = new JSONObject();
    String filterKey ;

    public FilterAdapterHomeActivity(Context ctx, List<FilterModel> list, String filterKey) {
        inflater = LayoutInflater.from(ctx);
        this.list = list;
        this.ctx = ctx;
        this.filterKey=filterKey;
    }

    public static void clear_filtered_procducts() {
        filtered_products_features = new JSONObject();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.checkbox_filter_model1, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        FilterModel current = list.get(position);
        holder.label.setText(current.getchckbxval());
        holder.checkBox.setButtonDrawable(R.drawable.customcheckbox);
        // Checked state comes from the model, so recycled views show the right tick. Because taps
        // are caught with an OnClickListener, this setChecked call does not trigger the rebuild
        // below.
        holder.checkBox.setChecked(current.getSelected());

        holder.checkBox.setTag(list.get(position));
        holder.checkBox.setOnClickListener(v -> {
            // The array is rebuilt from scratch on every tap. Unticking everything leaves an empty
            // array under the key, e.g. {"price":[]}, rather than removing it.
            JSONArray selected_JSONArray = new JSONArray();
            FilterModel tapped = (FilterModel) holder.checkBox.getTag();
            tapped.setSelected(holder.checkBox.isChecked());
            list.get(position).setSelected(holder.checkBox.isChecked());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSelected()) {
                    selected_JSONArray.put(list.get(i).getchckbxval().toString());
                }
            }
            try {
                filtered_products_features.put(filterKey, selected_JSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println(filtered_products_features.toString());
        });

        ((FilterActivityNew) ctx).filter.setOnClickListener(v -> {
            // Every bound row of either adapter reinstalls this listener. All of them read the
            // same static object, so whichever was set last behaves the same.
            Intent returnIntent = new Intent(ctx, ProductList.class);
            returnIntent.putExtra("ITEM_EXTRA", filtered_products_features.toString());
            ((FilterActivityNew) ctx).setResult(2, returnIntent);
            ((FilterActivityNew) ctx).finish();


        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        CheckBox checkBox;

        public MyViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.cb);
            label = itemView.findViewById(R.id.animal);


        }
    }
}
