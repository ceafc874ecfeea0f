/*
 * fetch posts the order id to detailsUrl() and builds one OrderProductListModel per row, toggling
 * the empty-state image. removeFromOrder posts the order and product ids and refetches on success.
 * OrderDetailList overrides only detailsUrl, so both screens share the same removal endpoint and
 * row handling.
 */
package com.talverio.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.adapter.OrderProductListAdapter;
import com.talverio.helpers.ShopRequest;
import com.talverio.model.OrderProductListModel;
import com.talverio.url.URLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/** The products of one order ("orderid"); a row's remove button takes its product out of the order. */
public class NewOrderDetailList extends AppCompatActivity {
    Context context = this;
    RecyclerView recyclerView;
    ImageView nothing;
    String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order_detail_list);
        orderid = getIntent().getStringExtra("orderid");
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        recyclerView = findViewById(R.id.orderproductrecyler);
        nothing = findViewById(R.id.nobusiness);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        // detailsUrl is called inside fetch, so a subclass override already applies to this first
        // fetch from onCreate.
        fetch();
    }

    /**
     * Package-private so that subclasses in this package, such as OrderDetailList, can swap the
     * fetch endpoint.
     */
    String detailsUrl() {
        return URLS.ORDERSFETCHNEWDETAILS;
    }

    private void fetch() {
        ShopRequest.post(context, "Fetching Order Details.....", detailsUrl(), jsonObject -> {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            List<OrderProductListModel> productlist = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                // Every row needs all seven keys, because JSONObject.getString throws
                // JSONException when one is missing.
                productlist.add(new OrderProductListModel(row.getString("product_id"), row.getString("name"), row.getString("quantity"),
                        row.getString("logo"), row.getString("price"), row.getString("outofstock"), row.getString("pending")));
            }
            nothing.setVisibility(productlist.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setAdapter(new OrderProductListAdapter(productlist, context, item -> {
            }));
        }, "orderid", orderid);
    }

    /**
     * A refetch on success redraws the list from the server rather than removing the row locally.
     */
    public void removeFromOrder(OrderProductListModel item) {
        ShopRequest.post(context, "Removing from Order Please Wait...", URLS.DELETEFROMORDER, jsonObject -> {
            if (jsonObject.getString("success").equals("1")) {
                fetch();
            } else {
                Toast.makeText(context, "Try Again", Toast.LENGTH_LONG).show();
            }
        }, "orderid", orderid, "productid", item.getProductid());
    }
}
