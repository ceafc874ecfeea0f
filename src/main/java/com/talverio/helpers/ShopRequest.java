package com.talverio.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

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
import com.talverio.url.URLS;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A form POST to the shop's server with its Basic header, handing on the parsed answer or toasting the error. */
public class ShopRequest {

    public interface Reply {
        void on(JSONObject answer) throws JSONException;
    }

    /** The "success" value of the server's JSON answer, or "" when the answer is not such JSON. */
    public static String success(String response) {
        try {
            return new JSONObject(response).getString("success");
        } catch (JSONException e) {
            return "";
        }
    }

    /** As below, behind a dialog saying wait until the answer or the error comes. */
    public static void post(Context context, String wait, String url, Reply reply, String... params) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(wait);
        progressDialog.setCancelable(false);
        progressDialog.show();
        post(context, url, reply, progressDialog::dismiss, params);
    }

    /** POSTs the key/value pairs to url; done (hiding the caller's progress) runs first, on the answer and on an error. */
    public static void post(Context context, String url, Reply reply, Runnable done, String... params) {
        post(context, null, url, reply, done, params);
    }

    /** As above, but once done has run nothing more happens if fragment is no longer added. */
    public static void post(Context context, Fragment fragment, String url, Reply reply, Runnable done, String... params) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) form.put(params[i], params[i + 1]);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            done.run();
            if (fragment != null && !fragment.isAdded()) return;
            try {
                reply.on(new JSONObject(response));
            } catch (JSONException e) {
                Toast.makeText(context, "Error" + e, Toast.LENGTH_LONG).show();
            }
        }, error -> {
            done.run();
            if (fragment != null && !fragment.isAdded()) return;
            String text = error instanceof TimeoutError || error instanceof NoConnectionError ? "Timeout Error Plz Try Again!!"
                    : error instanceof AuthFailureError ? "Auth Failure Error Plz Try Again!!"
                    : error instanceof ServerError ? "Server Error Plz Try Again!!"
                    : error instanceof NetworkError ? "Network Error Plz Try Again!!"
                    : error instanceof ParseError ? "Parse Error Plz Try Again!!" : null;
            if (text != null) Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        ShopApplication.queue(context).add(request);
    }
}
