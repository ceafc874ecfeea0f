/*
 * Lets the user pick price and rating ranges, then hands the choice back to ProductList as result
 * code 2. Each fixed list gets its own FilterAdapterHomeActivity, keyed "price" or "ratings". Both
 * adapters write the ticked labels into one static JSON object, and the adapter also installs the
 * apply button's listener, which returns that JSON as ITEM_EXTRA. Back, the toolbar arrow and
 * Discard all go through onBackPressed. It resets the shared JSON and returns "no", so ProductList
 * tells the two cases apart by the extra, not the code.
 */
package com.talverio.filter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.activities.ProductList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FilterActivityNew extends AppCompatActivity {



    RecyclerView rating_recyclerview ;
    RecyclerView price_recyclerView ;
    FilterAdapterHomeActivity filterAdapterPrice;
    FilterAdapterHomeActivity filterAdapterRatings;
    ArrayList<FilterModel> modelArrayList;
    List<FilterModel> price_list;
    List<FilterModel> rating_list;
    /**
     * Public because FilterAdapterHomeActivity reaches through the activity to set this button's
     * click listener.
     */
    public Button filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityfilternew);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        rating_recyclerview = findViewById(R.id.ratings_recyclerView);
        rating_recyclerview.setNestedScrollingEnabled(false);
        price_recyclerView = findViewById(R.id.price_recyclerView);
        price_recyclerView.setNestedScrollingEnabled(false);

        price_list = new ArrayList<>();
        rating_list = new ArrayList<>();

        // The label strings are sent verbatim in the result. Ticking the first two ranges yields
        // {"price":["0-10000","10001-25000"]}.
        price_list.add(new FilterModel("0-10000", false));
        price_list.add(new FilterModel("10001-25000", false));
        price_list.add(new FilterModel("25001-50000", false));
        price_list.add(new FilterModel("50001-100000", false));
        price_list.add(new FilterModel("100001-250000", false));
        price_list.add(new FilterModel("250001-500000", false));

        // Rating ranges use one decimal place and do not overlap: 1.1 starts where 1.0 ends.
        rating_list.add(new FilterModel("0.0-1.0", false));
        rating_list.add(new FilterModel("1.1-2.0", false));
        rating_list.add(new FilterModel("2.1-3.0", false));
        rating_list.add(new FilterModel("3.1-4.0", false));
        rating_list.add(new FilterModel("4.1-5.0", false));


        // The third argument becomes the JSON key each adapter writes its selections under.
        filterAdapterPrice = new FilterAdapterHomeActivity(this, price_list, "price");
        filterAdapterRatings = new FilterAdapterHomeActivity(this, rating_list, "ratings");
        modelArrayList = getModel(false);


        rating_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        price_recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        price_recyclerView.setAdapter(filterAdapterPrice);
        rating_recyclerview.setAdapter(filterAdapterRatings);

        // Assigning this after setAdapter still works: RecyclerView binds rows only in a later
        // layout pass, and the adapter dereferences this field in onBindViewHolder.
        filter = findViewById(R.id.apply_fltr);

        Button discard = findViewById(R.id.discard);


        discard.setOnClickListener(v -> {
            onBackPressed();
        });


    }

    /**
     * Returns a new, empty list; isSelect is not read.
     */
    private ArrayList<FilterModel> getModel(boolean isSelect) {
        ArrayList<FilterModel> list = new ArrayList<>();

        return list;
    }

    /**
     * Finishes without calling super, so the result set here is the one ProductList receives.
     */
    @Override
    public void onBackPressed() {
        // Back and Discard send "no" instead of a JSON and drop the selections made so far.
        FilterAdapterHomeActivity.clear_filtered_procducts();
        Intent returnIntent = new Intent(FilterActivityNew.this, ProductList.class);
        returnIntent.putExtra("ITEM_EXTRA", "no");
        setResult(2, returnIntent);
        finish();
    }


}
