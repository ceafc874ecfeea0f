/*
 * Renders a news feed from NewsFeedModel items, one modelnewsfeed row per item, and handles each
 * row's actions. Binding turns the post's timestamp into a relative or dated label, shows the
 * optional post image, and picks the like or dislike button from the item's own flag. Like and
 * dislike taps POST to the server through Volley with Basic authentication; on success they update
 * both the row and the model's own flag. Comment taps open the Comments activity and a row tap
 * goes to the listener. Share sends the text alone, or with the loaded image through a
 * FileProvider URI.
 */
package com.talverio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.talverio.R;
import com.talverio.activities.Comments;
import com.talverio.helpers.CircleImageView;
import com.talverio.model.NewsFeedModel;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNewsfeedadapter extends RecyclerView.Adapter<NewNewsfeedadapter.MyHolder> {

    /**
     * Used to start activities, show toasts, reach the request queue and cache directory, and
     * resolve the FileProvider URI.
     */
    private final Context mcontext;
    private final List<NewsFeedModel> listdata;
    /**
     * Receives the whole item when the row itself, outside its buttons, is tapped.
     */
    private final OnItemClickListener listener;


    public interface OnItemClickListener {
        void onItemClick(NewsFeedModel item);
    }


    public NewNewsfeedadapter(List<NewsFeedModel> listdata, Context mcontext, OnItemClickListener listener) {
        this.listdata = listdata;
        this.mcontext = mcontext;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.modelnewsfeed, parent, false);// create new View to hold RecyclerView item
        MyHolder viewHolder = new MyHolder(view);// create and return MyHolder from inner class MyHolder which extends RecyclerView.ViewHolder and takes in itemView
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        holder.bind(listdata.get(position),listener);
        // Holders are never recycled, so the visibility states and click handlers set in bind stay
        // with the item they were bound for.
        holder.setIsRecyclable(false);
    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }


    /**
     * Formats a number string with Indian digit grouping. Commas are removed, the last digit is
     * set aside, and the rest is grouped in pairs from the right, so the last three digits stay
     * together. Example: "123456" becomes "1,23,45" plus "6", that is "1,23,456". A single
     * character comes back unchanged. The input must not be empty, since charAt(length - 1) needs
     * at least one character.
     */
    public static String rupeeFormat(String value){
        String val = "";

        value = value.replace(",","");
        char lastDigit = value.charAt(value.length()-1);

        int len = value.length()-1-1;
        int cnt = 0;
        for(int i = len ; i >= 0 ;i--){

            val = value.charAt(i) + val;
            cnt++;

            // A comma goes before every second digit read from the right, except in front of the
            // first character.
            if( cnt%2 == 0 && i > 0){
                val = "," + val;
            }
        }

        return val+lastDigit;
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        ImageView imgView_postPic;
        TextView tv_name, tv_status, tv_time, tv_likes, tv_comments;
        CircleImageView imgView_proPic;
        RelativeLayout likebtn, dislikebtn, commentbtn, sharebt;

        MyHolder(View view) {
            super(view);

            imgView_proPic = view.findViewById(R.id.imgView_proPic);
            imgView_postPic = view.findViewById(R.id.imgView_postPic);
            tv_name = view.findViewById(R.id.tv_name);
            tv_time = view.findViewById(R.id.tv_time);
            sharebt = view.findViewById(R.id.sharebuttonnews);

            likebtn = view.findViewById(R.id.like);
            dislikebtn = view.findViewById(R.id.dislike);
            commentbtn = view.findViewById(R.id.comment);

            tv_likes = view.findViewById(R.id.tv_like);
            tv_comments = view.findViewById(R.id.tv_comment);
            tv_status = view.findViewById(R.id.tv_status);

        }

        public void bind(final NewsFeedModel listitem, final OnItemClickListener listener) {

            String postpic = listitem.getPostpic();

            String timestamp, currentDateandTime;
            Long diffTime;
            // Formatting the current time and parsing it back drops its milliseconds, so it is
            // compared at whole-second precision like the item's timestamp.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            currentDateandTime = dateFormat.format(new Date());
            Date d = null;
            try {
                d = dateFormat.parse(currentDateandTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long CurrTime = d.getTime();
            timestamp = listitem.getTime();

            Date dd = null;
            try {
                // The item's timestamp must match dd/MM/yyyy HH:mm:ss, because dd is read right
                // after this try.
                dd = dateFormat.parse(timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long OldTime = dd.getTime();
            diffTime = CurrTime - OldTime;
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            String output = null;

            // The difference is split into days, hours, minutes and seconds by dividing and
            // keeping the remainder at each unit. Example: 90,061,000 ms is 1 day, 1 hour, 1
            // minute and 1 second, which yields "1d ago".
            long elapsedDays = diffTime / daysInMilli;
            diffTime = diffTime % daysInMilli;

            long elapsedHours = diffTime / hoursInMilli;
            diffTime = diffTime % hoursInMilli;

            long elapsedMinutes = diffTime / minutesInMilli;
            diffTime = diffTime % minutesInMilli;

            long elapsedSeconds = diffTime / secondsInMilli;

            Long.toString(elapsedHours);
            // The branches below test disjoint ranges, so at most one of them sets output. Under
            // an hour gives minutes; 59 seconds shows "0m ago", since seconds are never shown.
            // Under a day gives hours, and 1 to 3 days gives days.
            if (elapsedDays == 0 && elapsedHours == 0) {
                output = Long.toString(elapsedMinutes) + 'm' + " ago";
            }

            if (elapsedHours > 0 && elapsedDays == 0) {
                output = Long.toString(elapsedHours) + "hr" + " ago";
            }

            if (elapsedDays > 0 && elapsedDays < 4) {
                output = Long.toString(elapsedDays) + 'd' + " ago";
                // the output is last seen day ago
            }

            // From 4 to 365 days the timestamp is parsed again and shown as the two-digit day and
            // short month name.
            if (elapsedDays >= 4 && elapsedDays <= 365) {
                try {

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    SimpleDateFormat spf = new SimpleDateFormat("dd MMM");

                    Date newDate = sdf.parse(timestamp);
                    timestamp = spf.format(newDate);
                    output = timestamp;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            // Beyond 365 days the same label also carries the four-digit year.
            if (elapsedDays > 365) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    SimpleDateFormat spf = new SimpleDateFormat("dd MMM yyyy");

                    Date newDate = sdf.parse(timestamp);
                    timestamp = spf.format(newDate);
                    output = timestamp;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            tv_name.setText(listitem.getName());
            tv_time.setText(output);
            tv_likes.setText(String.valueOf(listitem.getLikes()));
            tv_comments.setText(listitem.getComments() + " comments");
            // The comment count and the comment button both open Comments, passing the post id
            // under "newsid" and the item's getAc value under "id".
            tv_comments.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), Comments.class);
                intent.putExtra("newsid", listitem.getId());
                intent.putExtra("id", listitem.getAc());
                mcontext.startActivity(intent);
            });
            tv_status.setText(listitem.getStatus());

            commentbtn.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), Comments.class);
                intent.putExtra("newsid", listitem.getId());
                intent.putExtra("id", listitem.getAc());
                mcontext.startActivity(intent);
            });

            itemView.setOnClickListener(v -> listener.onItemClick(listitem));

            // A post picture of "0" marks a post without an image. Any other value is loaded by
            // Picasso as the image location.
            if (listitem.getPostpic().equals("0")) {
                imgView_postPic.setVisibility(View.GONE);
            } else {
                imgView_postPic.setVisibility(View.VISIBLE);
                Picasso.get().load(listitem.getPostpic()).into(imgView_postPic);
            }

            // A post the user already likes offers dislike, any other offers like.
            if (listitem.getOwn().equals("1")) {
                likebtn.setVisibility(View.INVISIBLE);
                dislikebtn.setVisibility(View.VISIBLE);
            } else {
                likebtn.setVisibility(View.VISIBLE);
                dislikebtn.setVisibility(View.INVISIBLE);
            }


            // id, mobile and newsid are read from the item at tap time and sent as the POST form
            // fields of the same names.
            likebtn.setOnClickListener(v -> {
                final String id = listitem.getAc();
                final String mobile = listitem.getMobile();
                final int newsid = listitem.getId();


                StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.URL_LIKE, response -> {

                    try {
                        // The response must be JSON with a string "success" and a "login" array.
                        // "login" is read before success is checked, so a response without it ends
                        // in the JSONException toast whatever success says.
                        JSONObject jsonObject = new JSONObject(response);
                        String success = jsonObject.getString("success");
                        JSONArray jsonArray = jsonObject.getJSONArray("login");
                        // On "1", every login entry sets the count and switches to the dislike
                        // button; with several entries, the last entry's likes value is the one
                        // left shown. Setting own to "1" keeps the model matching the buttons.
                        if (success.equals("1")) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String likes = object.getString("likes").trim();
                                listitem.setOwn("1");
                                tv_likes.setText(likes);
                                likebtn.setVisibility(View.INVISIBLE);
                                dislikebtn.setVisibility(View.VISIBLE);
                            }
                        }

                        if (success.equals("0")) {
                        }

                    } catch (JSONException e) {

                        Toast.makeText(mcontext, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }, error -> {

                    // In Volley, NoConnectionError is a subclass of NetworkError, so it is tested
                    // first to get the timeout message. Errors of none of these types show no
                    // toast.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                        Toast.makeText(mcontext, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();


                    } else if (error instanceof NetworkError) {

                        Toast.makeText(mcontext, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                    } else if (error instanceof AuthFailureError) {

                        Toast.makeText(mcontext, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();


                    } else if (error instanceof ServerError) {
                        Toast.makeText(mcontext, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                    } else if (error instanceof ParseError) {
                        Toast.makeText(mcontext, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();

                        params.put("id", id);
                        params.put("newsid", String.valueOf(newsid));
                        params.put("mobile", mobile);


                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Basic authentication: "user:password" from URLS.baseu and URLS.baseup is
                        // Base64-encoded with NO_WRAP, so the header value carries no line breaks.
                        String credentials = URLS.baseu + ":" + URLS.baseup;
                        String authString = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Basic " + authString);
                        return headers;
                    }


                };

                // Volley delivers the response and error callbacks on the main thread, which lets
                // them change the row's views directly.
                ShopApplication.queue(mcontext).add(stringRequest);


            });


            // Works like the like handler, against URL_DISLIKE. On success it sets own to "0" and
            // shows the like button again.
            dislikebtn.setOnClickListener(v -> {
                final String id = listitem.getAc();
                final String mobile = listitem.getMobile();
                final int newsid = listitem.getId();

                StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.URL_DISLIKE, response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String success = jsonObject.getString("success");
                        JSONArray jsonArray = jsonObject.getJSONArray("login");
                        if (success.equals("1")) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String likes = object.getString("likes").trim();
                                listitem.setOwn("0");
                                tv_likes.setText(likes);
                                likebtn.setVisibility(View.VISIBLE);
                                dislikebtn.setVisibility(View.INVISIBLE);
                            }
                        }

                        if (success.equals("0")) {
                        }

                    } catch (JSONException e) {

                        Toast.makeText(mcontext, "Error" + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }, error -> {

                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                        Toast.makeText(mcontext, "Timeout Error Plz Try Again!!", Toast.LENGTH_LONG).show();


                    } else if (error instanceof NetworkError) {

                        Toast.makeText(mcontext, "Network Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                    } else if (error instanceof AuthFailureError) {

                        Toast.makeText(mcontext, "Auth Failure Error Plz Try Again!!", Toast.LENGTH_LONG).show();


                    } else if (error instanceof ServerError) {
                        Toast.makeText(mcontext, "Server Error Plz Try Again!!", Toast.LENGTH_LONG).show();

                    } else if (error instanceof ParseError) {
                        Toast.makeText(mcontext, "Parse Error Plz Try Again!!", Toast.LENGTH_LONG).show();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();

                        params.put("id", id);
                        params.put("newsid", String.valueOf(newsid));
                        params.put("mobile", mobile);


                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        String credentials = URLS.baseu + ":" + URLS.baseup;
                        String authString = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Basic " + authString);
                        return headers;
                    }


                };

                ShopApplication.queue(mcontext).add(stringRequest);

            });


            sharebt.setOnClickListener(v -> {
                // The share text is the name, " at ", the raw timestamp, a newline, then the
                // status; postpic was read when the row was bound.
                String text = listitem.getName() + " at " + listitem.getTime() + "\n" + listitem.getStatus();

                // Until the post image has loaded, the post is shared as text only.
                if (postpic.equals("0") || !(imgView_postPic.getDrawable() instanceof BitmapDrawable)) {

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_SEND);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    intent.setType("text/plain");
                    v.getContext().startActivity(Intent.createChooser(intent, "Share Via..."));

                } else {


                    // Picasso has loaded the post image, and the drawable is read straight from
                    // the view.
                    Bitmap bitmap = ((BitmapDrawable) imgView_postPic.getDrawable()).getBitmap();
                    try {
                        // The bitmap is written to images/image.png in the cache directory. Every
                        // share uses this same file, so each share overwrites the previous image.
                        File file = new File(mcontext.getCacheDir(), "images");
                        file.mkdirs();
                        FileOutputStream outputStream = new FileOutputStream(file + "/image.png");


                        // PNG is a lossless format, the compression factor (100) is ignored
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();

                        File newFile = new File(mcontext.getCacheDir(), "images");
                        File imagePath = new File(newFile, "image.png");
                        // The authority "fileprovider" must match a FileProvider declared in the
                        // manifest whose paths cover the cache images folder. Otherwise
                        // getUriForFile throws IllegalArgumentException.
                        Uri contentUri = FileProvider.getUriForFile(mcontext, "fileprovider", imagePath);

                        if (contentUri != null) {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_SEND);
                            // The read grant lets the chosen app open the content URI. The MIME
                            // type comes from the provider, which derives it from the .png
                            // extension.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(contentUri, mcontext.getContentResolver().getType(contentUri));
                            intent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            v.getContext().startActivity(Intent.createChooser(intent, "Share Via..."));
                        }


                    } catch (IOException e) {
                        // When writing the file fails, nothing is shared.
                        e.printStackTrace();
                    }


                }

            });

        }

    }

    @Override
    public long getItemId(int position) {
        // Each item's id is simply its position.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder built for one position is never handed
        // to another. onCreateViewHolder ignores the type and inflates the same layout for all of
        // them.
        return position;
    }
}
