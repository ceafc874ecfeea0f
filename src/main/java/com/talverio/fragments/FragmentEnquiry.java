package com.talverio.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talverio.R;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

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
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLS.ENQUIRY, response -> {
            progressDialog.dismiss();
            if (!isAdded()) return;
            try {
                if (new JSONObject(response).getString("success").equals("1")) {
                    message.setText("");
                    Toast.makeText(context, "Enquiry Sent Successfully", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Try Again!", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(context, "Error" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            progressDialog.dismiss();
            if (!isAdded()) return;
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Toast.makeText(context, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
            } else if (error instanceof AuthFailureError) {
                Toast.makeText(context, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(context, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();
            } else if (error instanceof NetworkError) {
                Toast.makeText(context, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();
            } else if (error instanceof ParseError) {
                Toast.makeText(context, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(), Base64.DEFAULT));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", new SessionManager(context).getUserDetail().get("ID"));
                params.put("message", text);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        Volley.newRequestQueue(context).add(request);
    }
}
