/*
 * Shows a scrolling feed of posts fetched from the server as a JSON array, turning each entry into
 * a NewsFeedModel bound through NewNewsfeedadapter. onCreateView reads the account id and mobile
 * from the session and, when a connection is found, sets up the list and calls loadFeed(), which
 * sends a GET behind a progress dialog; offline it shows a retry dialog instead. onResume() calls
 * reloadFeed(), which sends a POST carrying the account id. Both requests go through the app's
 * shared Volley queue with a Basic auth header, clear and refill the one shared list, and install
 * a fresh adapter on success, while matched Volley error classes end in a toast.
 */
package com.talverio.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.talverio.R;
import com.talverio.activities.HomeActivity;
import com.talverio.adapter.NewNewsfeedadapter;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.SessionManager;
import com.talverio.model.NewsFeedModel;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewsFeed extends Fragment {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    NewNewsfeedadapter adapter;

    /**
     * The one list both load paths clear and refill; initial() swaps in a new instance, and the
     * response callbacks read this field when they run, so they fill whichever list it holds then.
     */
    ArrayList<NewsFeedModel> newsModelFeedArrayList = new ArrayList<>();
    SessionManager sessionManager;

    DD4YouConfig dd4YouConfig;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Copied into every NewsFeedModel; acid is also sent as the POST body field "id" by
     * reloadFeed().
     */
    String acid, mobile;
    View view;

    /**
     * Made visible by loadFeed() when the server returns no entries.
     */
    ImageView nonewsfeed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initial() looks up the swipe layout from it after this method
        // has moved on.
        view = inflater.inflate(R.layout.fragmentnews_feed, container, false);
        requireActivity().setTitle("NewsFeed");

        recyclerView = view.findViewById(R.id.recyclerView);
        nonewsfeed = view.findViewById(R.id.nonewsfeed);
        sessionManager = new SessionManager(getActivity());
        // Both values come from the session under the keys "ID" and "MOBILE" and are read once
        // here, so a later session change is not seen until the fragment's view is created again.
        HashMap<String, String> profile = sessionManager.getUserDetail();
        acid = profile.get("ID");
        mobile = profile.get("MOBILE");


        // Created here but attached to the RecyclerView only in initial(), so it is used only on
        // the connected path.
        layoutManager = new LinearLayoutManager(getActivity());
        dd4YouConfig = new DD4YouConfig(this.getContext());
        // The connectivity check runs only when the view is created; onResume() reloads without
        // it.
        if (dd4YouConfig.isInternetConnectivity()) {
            initial();
        } else {
            callnointernet();
        }

        return view;
    }


    private void initial() {
        recyclerView.setLayoutManager(layoutManager);
        newsModelFeedArrayList = new ArrayList<>();
        adapter = new NewNewsfeedadapter(newsModelFeedArrayList, getActivity(), model -> {

        });

        swipeRefreshLayout = view.findViewById(R.id.swipe);
        // Pull-to-refresh only hides the spinner at once and starts no request; fresh data comes
        // from the reload on resume.
        swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.setRefreshing(false));


        // loadFeed() only queues the request and returns at once, so touch is blocked just while it is
        // queued; the non-cancelable dialog is what covers the wait for the response.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadFeed();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, the first one included, so a fresh start sends both the GET from
        // loadFeed() and this POST; both clear and refill the same list, and whichever answers last
        // sets the adapter.
        reloadFeed();
    }


    /**
     * Reloads the feed with a POST carrying the account id, replacing the list and adapter; unlike
     * loadFeed() it shows no progress dialog and leaves the empty-feed image as it is. It skips the
     * connectivity check, so offline it ends in the error toasts.
     */
    public void reloadFeed() {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                URLS.NEWSFEED_RETRIVE,
                response -> {
                    try {
                        // Same parsing as in loadFeed(): one bad entry ends the loop with the list
                        // already cleared.
                        JSONArray jsonArray = new JSONArray(response);
                        newsModelFeedArrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobj = jsonArray.getJSONObject(i);
                            // Every row gets the same avatar drawable and the app name as its
                            // author; only id, counts, image link, time, status and "own" come
                            // from the server.
                            newsModelFeedArrayList.add(new NewsFeedModel(
                                    jsonobj.getInt("id"),
                                    jsonobj.getInt("likes"),
                                    jsonobj.getInt("comments"),
                                    R.drawable.account_circle,
                                    jsonobj.getString("imagelink"),
                                    recyclerView.getResources().getString(R.string.app_name),
                                    jsonobj.getString("time"),
                                    jsonobj.getString("status"),
                                    acid, mobile,
                                    jsonobj.getString("own")


                            ));

                        }
                        // On success the RecyclerView gets a new adapter over the refilled list,
                        // and this one's click handler replays a fade-in of the visible rows.
                        recyclerView.setAdapter(new NewNewsfeedadapter(newsModelFeedArrayList, getActivity(), new NewNewsfeedadapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(NewsFeedModel model) {

                                // Fade the visible rows in one after another on the next draw
                                recyclerView.getViewTreeObserver().addOnPreDrawListener(
                                        new ViewTreeObserver.OnPreDrawListener() {
                                            @Override
                                            public boolean onPreDraw() {
                                                // Removing the listener first makes the fade run on
                                                // one draw pass only; left in place it would reset
                                                // every row to transparent on each frame.
                                                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                                                // Each child fades over 400 ms with a start delay of
                                                // its index times 100 ms, so the third visible row
                                                // (i = 2) starts at 200 ms and is fully shown at 600
                                                // ms.
                                                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                                                    View v = recyclerView.getChildAt(i);
                                                    v.setAlpha(0.0f);
                                                    v.animate().alpha(1.0f)
                                                            .setDuration(400)
                                                            .setStartDelay(i * 100)
                                                            .start();
                                                }
                                                // Returning true lets this draw go ahead with the
                                                // rows at alpha 0, so the animation starts from
                                                // invisible.
                                                return true;

                                            }
                                        }
                                );
                            }
                        }));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> {

                    // The user may have left the screen while the request was out; a toast then
                    // has no context to be built with.
                    if (getActivity() == null) return;
                    // Only these five classes are checked; any other Volley error passes through
                    // with no toast.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getActivity(), "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getActivity(), "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getActivity(), "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getActivity(), "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Basic auth joins the two URLS values with a colon and sends them Base64-encoded;
                // NO_WRAP keeps the encoder from adding a line break, which would break the header
                // value.
                String credentials = URLS.baseu + ":" + URLS.baseup;
                String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + base64EncodedCredentials);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley sends getParams() as a form-encoded body for POST, so this is how the
                // account id reaches the server.
                params.put("id", acid);

                return params;
            }
        };
        // A 300000 ms (five minute) first timeout; with Volley's default of one retry and a
        // multiplier of 1, the retry waits 600000 ms, so a silent server can keep the request open
        // about fifteen minutes before the error callback runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        // The app's shared queue, with its cache emptied and caching off for this request, so every
        // load reaches the server.
        RequestQueue rq = ShopApplication.queue(getActivity());
        // Clearing the cache empties every stored response in the shared queue, not only this
        // URL's, so other screens using the queue lose theirs too.
        rq.getCache().clear();
        rq.add(request);
    }

    public void loadFeed() {

        // Non-cancelable, so back presses and outside touches don't close it; each of the three
        // callback paths below dismisses it.
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setCancelable(false);
        loading.setMessage("Please wait loading the newsfeed");
        loading.show();


        StringRequest request = new StringRequest(
                Request.Method.GET,
                URLS.NEWSFEED_RETRIVE,
                response -> {
                    try {
                        // A missing key, or a non-number under id, likes or comments, throws
                        // JSONException, which skips the empty check and setAdapter; the catch
                        // still dismisses the dialog.
                        JSONArray jsonArray = new JSONArray(response);
                        newsModelFeedArrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobj = jsonArray.getJSONObject(i);
                            newsModelFeedArrayList.add(new NewsFeedModel(
                                    jsonobj.getInt("id"),
                                    jsonobj.getInt("likes"),
                                    jsonobj.getInt("comments"),
                                    R.drawable.account_circle,
                                    jsonobj.getString("imagelink"),
                                    recyclerView.getResources().getString(R.string.app_name),
                                    jsonobj.getString("time"),
                                    jsonobj.getString("status"),
                                    acid, mobile,
                                    jsonobj.getString("own")));
                        }
                        // For a response of "[]" the loop runs zero times, the list stays empty
                        // and the placeholder image is shown over an adapter with no rows.
                        if (newsModelFeedArrayList.isEmpty()) {
                            nonewsfeed.setVisibility(View.VISIBLE);


                        }
                        // Unlike reloadFeed(), this adapter's click handler does nothing, so rows
                        // loaded here have no fade on click.
                        recyclerView.setAdapter(new NewNewsfeedadapter(newsModelFeedArrayList, getActivity(), new NewNewsfeedadapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(NewsFeedModel model) {

                            }
                        }));
                        loading.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loading.dismiss();
                    }

                },
                error -> {
                    // Dismissed before the checks so the dialog closes even when no error class
                    // below matches.
                    loading.dismiss();

                    // Same order as in reloadFeed(): NoConnectionError has to come before
                    // NetworkError, which it extends.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getActivity(), "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getActivity(), "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getActivity(), "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getActivity(), "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same Basic auth header as in reloadFeed(); this GET overrides no getParams(), so
                // the account id is not sent with it.
                String credentials = URLS.baseu + ":" + URLS.baseup;
                String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + base64EncodedCredentials);
                return headers;
            }
        };
        // Same five minute timeout and default retry as reloadFeed(), so the progress dialog can
        // stay up for that whole wait.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        RequestQueue rq = ShopApplication.queue(getActivity());
        rq.getCache().clear();
        rq.add(request);
    }


    private void callnointernet() {
        // Built on getContext(), so it needs the fragment to be attached when onCreateView calls
        // it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        // Setting Dialog Title
        alertDialog.setTitle("No Internet Conncetion");

        // Setting Dialog Message
        alertDialog.setMessage("Please Turn on Your MobileData or Connect to Wifi Network");

        // With cancel disabled, RETRY is the only way to close the dialog.
        alertDialog.setCancelable(false);

        // RETRY doesn't check the connection again here; it starts HomeActivity with a plain
        // intent and leaves any further check to what that activity shows.
        alertDialog.setPositiveButton("RETRY", (dialog, which) -> {
            Intent i = new Intent(getContext(), HomeActivity.class);
            startActivity(i);
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
