/*
 * A typed message is checked, then posted with the session's user ID to URLS.ENQUIRY while a modal
 * progress dialog shows. The empty check runs before the connectivity check, so an empty message
 * sent offline still shows the field error.
 */
package com.talverio.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talverio.R;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.ShopRequest;
import com.talverio.url.URLS;


/** The enquiry tab: the signed-in user's message goes to the shop. */
public class FragmentEnquiry extends Fragment {

    Context context;
    EditText message;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enquiry, container, false);
        context = getActivity();
        requireActivity().setTitle("Enquiry");
        message = view.findViewById(R.id.enquirymessage);
        view.findViewById(R.id.enquirysend).setOnClickListener(v -> {
            // Spaces alone count as empty, and the trimmed text is what gets sent.
            if (message.getText().toString().trim().isEmpty()) {
                message.setError("Please Enter Message");
            } else if (!new DD4YouConfig(context).isInternetConnectivity()) {
                Nointernet.callnointernet(context);
            } else {
                send(message.getText().toString().trim());
            }
        });
        return view;
    }

    private void send(String text) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Sending Enquiry Please Wait....");
        // Not cancelable, so the user cannot dismiss it while the request runs; the finish
        // callback, progressDialog::dismiss, closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ShopRequest.post(context, this, URLS.ENQUIRY, answer -> {
            if (answer.getString("success").equals("1")) {
                // Clearing the field on success means a repeat send needs new text, while on
                // failure the text stays for another try.
                message.setText("");
                Toast.makeText(context, "Enquiry Sent Successfully", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Try Again!", Toast.LENGTH_LONG).show();
            }
        }, progressDialog::dismiss, "userid", new SessionManager(context).getUserDetail().get("ID"), "message", text);
    }
}
