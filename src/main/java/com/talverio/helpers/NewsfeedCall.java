/*
 * Hosts FragmentNewsFeed in an activity of its own, with the layout's toolbar as the action bar.
 */
package com.talverio.helpers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talverio.R;
import com.talverio.fragments.FragmentNewsFeed;

/** Shows the news feed, opened from a "News Update" notification. */
public class NewsfeedCall extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsfeed_call);
        setSupportActionBar(findViewById(R.id.newsfeed_toolbar));
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.newsfeed_container, new FragmentNewsFeed()).commit();
        }
    }
}
