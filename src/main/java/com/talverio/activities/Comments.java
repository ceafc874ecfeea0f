/*
 * Reads the news id (default 0, sent as "0") and the account id from the intent. It loads the
 * comments into AdapterComment behind the progress bar, but only when there is connectivity.
 * Sending needs non-empty text, and on success it clears the box and reloads, so the new comment
 * appears as the server returns it.
 */
package com.talverio.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.adapter.AdapterComment;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.ShopRequest;
import com.talverio.model.CommentModelFeed;
import com.talverio.url.URLS;

import org.json.JSONArray;

import java.util.ArrayList;

/** A news post's comments ("newsid", int) and a new one from the account "id". */
public class Comments extends AppCompatActivity {

    Context context = this;
    String newsid, id;
    RecyclerView recyclerView;
    EditText comment;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // A missing extra gives "0" rather than null.
        newsid = String.valueOf(getIntent().getIntExtra("newsid", 0));
        id = getIntent().getStringExtra("id");
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        setTitle("Comments");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = findViewById(R.id.commentrecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        comment = findViewById(R.id.commenttext);
        progressBar = findViewById(R.id.progressbar);
        // Wired even when offline, since only the first load depends on connectivity.
        findViewById(R.id.commentsend).setOnClickListener(v -> {
            String text = comment.getText().toString().trim();
            if (text.isEmpty()) {
                comment.setError("Please Enter Comment");
                return;
            }
            ShopRequest.post(context, "Saving Comment Please Wait....", URLS.COMMENT_SAVE, object -> {
                if (object.getString("success").equals("1")) {
                    comment.setText("");
                    load();
                } else {
                    Toast.makeText(context, "Try Again!", Toast.LENGTH_LONG).show();
                }
            }, "newsid", newsid, "id", id, "comment", text);
        });
        if (new DD4YouConfig(context).isInternetConnectivity()) {
            load();
        } else {
            Nointernet.callnointernet(context);
        }
    }

    /**
     * Shows the bar, and the second lambda handed to ShopRequest hides it again. Each load builds
     * a fresh adapter, so the list is replaced whole, and empty data gives an empty list.
     */
    private void load() {
        progressBar.setVisibility(View.VISIBLE);
        ShopRequest.post(context, URLS.COMMENT_RETRIVE, object -> {
            JSONArray data = object.getJSONArray("data");
            ArrayList<CommentModelFeed> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                list.add(new CommentModelFeed(data.getJSONObject(i).getString("name"), data.getJSONObject(i).getString("comment")));
            }
            recyclerView.setAdapter(new AdapterComment(context, list));
        }, () -> progressBar.setVisibility(View.GONE), "newsid", newsid);
    }
}
