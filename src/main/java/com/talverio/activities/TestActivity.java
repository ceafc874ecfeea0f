/*
 * Loads a test layout and shows the launching intent's "key" string extra in a long toast. It must
 * be started with extras, because getExtras() returning null would throw.
 */
package com.talverio.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talverio.R;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Bundle bundle = getIntent().getExtras();
        Toast.makeText(this, getIntent().getExtras().getString("key"), Toast.LENGTH_LONG).show();
        TextView textView = findViewById(R.id.text);
    }
}
