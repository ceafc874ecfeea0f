/*
 * The save click validates five fields in order and stops at the first empty one with an error on
 * it. Otherwise it builds alternating key/value pairs, adds the session user's ID, and posts them.
 * Only a success of "1" finishes the screen, and the starting activity refreshes on the returned
 * request code, since no result is set here.
 */
package com.talverio.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talverio.R;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.ShopRequest;
import com.talverio.url.URLS;

import java.util.Objects;

/** The new-address form (AddressChoose and MyAddressChoose start it for result 524536); success finishes it. */
public class AddAdressActivity extends AppCompatActivity {
    Context context = this;
    /**
     * KEYS, ERRORS and the fields array line up by index, so all three must be reordered together.
     */
    private static final String[] KEYS = {"name", "street", "city", "pincode", "mobile"};
    private static final String[] ERRORS = {"Enter Name", "Enter Street", "Enter City", "Enter Pincode", "Enter Mobile"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_adress);
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        EditText[] fields = {findViewById(R.id.addressname), findViewById(R.id.addressstreet), findViewById(R.id.addresscity),
                findViewById(R.id.addresspincode), findViewById(R.id.addressmobile)};
        findViewById(R.id.addresssave).setOnClickListener(view -> {
            // Twelve slots for five fields: 0 to 9 hold the pairs and 10 to 11 hold userid.
            String[] params = new String[2 * KEYS.length + 2];
            for (int i = 0; i < fields.length; i++) {
                // Input is trimmed, so whitespace alone counts as empty.
                String value = fields[i].getText().toString().trim();
                // Fields after the first empty one are not checked, and nothing is posted.
                if (value.isEmpty()) {
                    fields[i].setError(ERRORS[i]);
                    return;
                }
                params[2 * i] = KEYS[i];
                params[2 * i + 1] = value;
            }
            params[2 * KEYS.length] = "userid";
            params[2 * KEYS.length + 1] = new SessionManager(context).getUserDetail().get("ID");
            save(params);
        });
    }

    private void save(String... params) {
        ShopRequest.post(context, "Saving Address Please Wait....", URLS.NEWADDRESS, answer -> {
            // Any other success value keeps the form open with its input for another try.
            if (answer.getString("success").equals("1")) {
                finish();
            } else {
                Toast.makeText(context, "Try Again", Toast.LENGTH_LONG).show();
            }
        }, params);
    }
}
