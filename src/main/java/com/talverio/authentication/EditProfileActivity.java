/*
 * Lets a signed-in user edit their name, email and date of birth and replace their profile photo,
 * then rebuilds the stored session from what the server returns. The form is filled from the
 * SessionManager user map when the activity starts, and initial() wires the views only when a
 * connection is present. Saving runs two chained POSTs: update() sends the fields to
 * URLS.READPROFILE, and only on success code "1" does editProfile() send the same fields to
 * URLS.EDITPROFILE, whose reply replaces the session and opens HomeActivity. A cropped photo from
 * onActivityResult() is shown at once and is sent as Base64 PNG by upload() when the confirm
 * button is pressed.
 */
package com.talverio.authentication;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.talverio.R;
import com.talverio.activities.HomeActivity;
import com.talverio.helpers.CircleImageView;
import com.talverio.helpers.DD4YouConfig;
import com.talverio.helpers.Nointernet;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;
import com.talverio.helpers.ShopApplication;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {
    EditText name,email,mobile;
    String id;
    Button save, confirm;
    Context context = this;
    EditText dob;
    CircleImageView circleImageView;
    DD4YouConfig dd4YouConfig;
    Calendar c;
    SessionManager sessionManager;
    /**
     * Read once in onCreate and not reread after an upload rewrites the session; the form values
     * and the "ID" sent by every request come from this map.
     */
    HashMap<String, String> user;
    ImageView ibpick;



    /**
     * Start date offered by the date picker; initial() sets it to today and does not parse it from
     * the saved birth date.
     */
    int day, month, year;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);
        dd4YouConfig =  new DD4YouConfig(this);
        sessionManager = new SessionManager(this);
        user = sessionManager.getUserDetail();
        // Without a connection initial() never runs, so no view is looked up and no listener is
        // set; only the no-internet prompt appears.
        if(dd4YouConfig.isInternetConnectivity()){
            initial();

        }  else {
                Nointernet.callnointernet(context);

        }
    }



    public void initial() {
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        // The toolbar arrow goes through onBackPressed(), so it also lands on HomeActivity instead
        // of simply closing this screen.
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        sessionManager = new SessionManager(this);

        name=findViewById(R.id.editName);
        
        ibpick = findViewById(R.id.ibpick);

        confirm = findViewById(R.id.btn_confirm);

        // Granting the camera permission needs no action here. Denial shows a non-cancelable
        // dialog whose RETRY starts a fresh EditProfileActivity on top of this one, so the check
        // runs again there.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                builder.setTitle("Permission Needed!");
                builder.setMessage("To give permission press retry button");
                builder.setCancelable(false);
                builder.setPositiveButton("RETRY", (dialogInterface, which) -> {
                    Intent intent = new Intent(EditProfileActivity.this, EditProfileActivity.class);
                    startActivity(intent);
                });
                builder.create().show();

            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage("If You reject permission, you can't use this Application.\n\n" +
                        "Please Turn on permissions at Settings > Permissions")
                .setPermissions(Manifest.permission.CAMERA)
                .setDeniedCloseButtonText("")
                .setGotoSettingButtonText("Goto Settings")
                .check();
                // The picker listener is set whatever the permission result; the crop screen
                // reports back through onActivityResult().
                ibpick.setOnClickListener(v -> {
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(EditProfileActivity.this);
                });
        // requireNonNull throws if the session has no "PHOTO" entry. An empty value shows the
        // default drawable, and any other value is loaded by Picasso, which also shows that
        // drawable while loading or on failure.
        String url = Objects.requireNonNull(user.get("PHOTO")).trim();
        circleImageView = findViewById(R.id.profile_image);
        if(url.isEmpty()){
            circleImageView.setImageResource(R.drawable.ic_profile);
        }else{
            Picasso.get()
                    .load(url.trim())
                    .placeholder(R.drawable.ic_profile)
                    .error(R.drawable.ic_profile)
                    .into(circleImageView);
        }
        name.setText(user.get("NAME"));


        mobile = findViewById(R.id.editMobile);
        mobile.setText(user.get("MOBILE"));

        email = findViewById(R.id.editEmail);
        email.setText(user.get("EMAIL"));

        dob = findViewById(R.id.editTextdobte);
        id=user.get("ID");
        save = findViewById(R.id.update);
        
        c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);

        dob.setText(user.get("DOB"));

        // The picker opens on the date captured in initial(), not the one in the field. Its month
        // is zero-based, so it is shifted by one and both day and month are zero-padded: picking 5
        // March 2001 gives mMonth 2 and the text "05-03-2001".
        dob.setOnClickListener(v -> {
            new DatePickerDialog(EditProfileActivity.this, (view, mYear, mMonth, mDay) -> {
                int monthOfYear=mMonth+1;
                // These locals shadow the fields of the same name, so the fields keep the picker's
                // start date.
                String day = (mDay <= 9 ? "0" + mDay : String.valueOf(mDay));
                String month = (monthOfYear <= 9 ? "0" + monthOfYear : String.valueOf(monthOfYear));

                dob.setText(day +"-"+  month + "-"+mYear );
            },year,month,day).show();
        });



        // Checks name, then email, then date; the first empty field gets an error and stops the
        // save. The mobile field is shown but never sent, and the id comes from the session, not
        // from the form.
        save.setOnClickListener(view -> {
            String Semail = email.getText().toString().trim();
            String Sname = name.getText().toString().trim();
            String Sid = id;
        String Sdob = dob.getText().toString().trim();

        if( Sname.isEmpty()){
            name.setError("Enter Name");
        }else if( Semail.isEmpty()){
            email.setError("Enter Email");
        }

        else if( Sdob.isEmpty()){
            dob.setError("Enter City");
        }else
        {
            update(Sid,Sname,Semail,Sdob);
        }
    });

   }

    /**
     * Second step of a save, reached only from update() after code "1". Posts the trimmed fields
     * to URLS.EDITPROFILE. On code "1" it rebuilds the session from each "login" element and opens
     * HomeActivity, "2" marks the email field, and "0" shows a toast.
     */
    private void editProfile( final String id1, final String entername,  final String email1, final String dob1) {

        final String email3 = email1.trim();
        final String entername3 = entername.trim();
        final String id3 = id1.trim();
        final String dob3 = dob1.trim();

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating Profile Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.EDITPROFILE, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String success = jsonObject.getString("success");
                // The array is read before the success code is checked, so a reply without "login"
                // goes to the JSONException branch whatever its code.
                JSONArray jsonArray = jsonObject.getJSONArray("login");
                if (success.equals("1")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        final String name2 = jsonObject.getString("name").trim();
                        final String email2 = jsonObject.getString("email").trim();
                        final String mobile2 = jsonObject.getString("mobile").trim();
                        final String dob2 = jsonObject.getString("dob").trim();
                        final String id2 = jsonObject.getString("id").trim();
                        final String userphoto = jsonObject.getString("photo").trim();
                        final String usertype = jsonObject.getString("usertype").trim();
                        final String otpverified = jsonObject.getString("otpverified");
                        progressDialog.dismiss();
                        // The old session is cleared before the new one is written, so the stored
                        // user holds only the fields returned here; the eighth argument is always
                        // "0".
                        sessionManager.logoutInPlace();
                        sessionManager.createSession(name2, email2, mobile2, dob2, id2, userphoto, usertype, "0", otpverified);
                        Intent intent = new Intent(EditProfileActivity.this, HomeActivity.class);
                        intent.putExtra("name", name2);
                        intent.putExtra("email", email2);
                        intent.putExtra("mobile", mobile2);
                        intent.putExtra("dob", dob2);
                        intent.putExtra("id", id2);
                        intent.putExtra("usertype", usertype);
                        startActivity(intent);
                        finish();
                    }

                }if (success.equals("0")) {
                    progressDialog.dismiss();
                    Toast.makeText(this, "Failed Please Try Again Later", Toast.LENGTH_LONG).show();
                }
                if (success.equals("2")) {
                    email.setError("Please Check");
                    progressDialog.dismiss();
                }



            } catch (JSONException e) {
                progressDialog.dismiss();
                Toast.makeText(this, "Error" + e.toString(), Toast.LENGTH_LONG).show();
            }

        }, volleyError -> {
            // NoConnectionError is a subclass of NetworkError in Volley, so it is tested first to
            // get the timeout message. An error of any other type only closes the dialog.
            progressDialog.dismiss();
            if(volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError){
                Toast.makeText(EditProfileActivity.this, "Timeout Error Plz Try Again!!",Toast.LENGTH_LONG).show();
            }else if (volleyError instanceof AuthFailureError) {
                Toast.makeText(EditProfileActivity.this, "Auth Failure Error Plz Try Again!!",Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof ServerError) {
                Toast.makeText(EditProfileActivity.this, "Server Error Plz Try Again!!",Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof NetworkError) {
                Toast.makeText(EditProfileActivity.this, "Network Error Plz Try Again!!",Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof ParseError) {
                Toast.makeText(EditProfileActivity.this, "Parse Error Plz Try Again!!",Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email3);
                params.put("name", entername3);
                params.put("dob", dob3);
                params.put("id",id3);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Basic auth header: URLS.baseu and URLS.baseup are joined by a colon and
                // Base64-encoded with NO_WRAP, because a line break would corrupt the header
                // value.
                String auth = Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(), Base64.NO_WRAP);
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Basic " + auth);
                return params;
            }
        };
        // 300000 ms gives each attempt five minutes before Volley times out and retries under its
        // default retry count and backoff.
        int socketTimeOut = 300000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        // The request is kept out of Volley's cache, and clear() empties the whole cache of the
        // queue that ShopApplication.queue returns, not just this request's entry.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);




    }

    /**
     * First step of a save: posts the trimmed fields to URLS.READPROFILE. Only on code "1" does it
     * close its dialog and pass the same values to editProfile(), which opens its own dialog. Code
     * "0" asks the user to log in again, "2" marks the email field, and any Volley error is shown
     * as its text.
     */
    private void update(final String id1, final String entername, final String email1, final String dob2) {

        final String Semail = email1.trim();
        final String Sname = entername.trim();
        final String Sid = id1.trim();
        final String Sdob = dob2.trim();

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving Profile Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.READPROFILE, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String success = jsonObject.getString("success");
                if (success.equals("1")) {
                    progressDialog.dismiss();
                    //login
                  editProfile(Sid,Sname,Semail,Sdob);
                }
               if (success.equals("0")) {
                    progressDialog.dismiss();
                    Toast.makeText(this, "Not Found Please Login Again And Retry ", Toast.LENGTH_LONG).show();
                }
                if (success.equals("2")) {
                    email.setError("Please Check");
                    progressDialog.dismiss();
                }



            } catch (JSONException e) {
                progressDialog.dismiss();
                Toast.makeText(this, "Error" + e.toString(), Toast.LENGTH_LONG).show();
            }

        }, volleyError -> {
            progressDialog.dismiss();
            Toast.makeText(this, "Error" + volleyError.toString(), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", Semail);
                params.put("name", Sname);
                params.put("dob", Sdob);
                params.put("id",Sid);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same Basic header as in editProfile(), built from URLS.baseu and URLS.baseup.
                String auth = Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(), Base64.NO_WRAP);
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Basic " + auth);
                return params;
            }
        };
        int socketTimeOut = 300000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);




    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop is handled; a cancelled crop or another request code leaves the
        // photo and the buttons unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri resultUri = Objects.requireNonNull(result).getUriContent();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                circleImageView.setImageBitmap(bitmap);
                // Hiding save until the photo is confirmed keeps the two actions apart, and
                // upload() swaps the buttons back on success. The listener captures this bitmap,
                // so a later crop replaces it with the newer one.
                confirm.setVisibility(View.VISIBLE);
                save.setVisibility(View.INVISIBLE);
                confirm.setOnClickListener(v -> {
                    upload(id,getStringImage(bitmap));
                });

            } catch (IOException e) {
                // If the bitmap cannot be read, the error is only logged, and the preview and
                // buttons stay as they were.
                e.printStackTrace();
            }
        }


    }

    /**
     * Posts the session id and the Base64 photo to URLS.UPLOADPRODILEPHOTO. On code "1" it
     * restores the save button and rebuilds the session from each "login" element, staying on this
     * screen. Other codes only close the dialog, and parse or Volley errors show their text.
     */
    private void upload(final String id1, final String photo) {


        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading Profile photo Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();

                                StringRequest request1 = new StringRequest(Request.Method.POST, URLS.UPLOADPRODILEPHOTO, response -> {
            // The dialog closes as soon as any reply arrives, so the later dismiss calls have no
            // further effect.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String success = jsonObject.getString("success");
                JSONArray jsonArray = jsonObject.getJSONArray("login");
                if (success.equals("1")) {
                    confirm.setVisibility(View.INVISIBLE);
                    save.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "Success!", Toast.LENGTH_LONG).show();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        progressDialog.dismiss();
                        sessionManager.logoutInPlace();
                        sessionManager.createSession(jsonObject.getString("name").trim(), jsonObject.getString("email").trim(), jsonObject.getString("mobile").trim(), jsonObject.getString("dob").trim(), jsonObject.getString("id").trim(), jsonObject.getString("photo").trim(), jsonObject.getString("usertype").trim(), "0", jsonObject.getString("otpverified"));
                    }

                }


            } catch (JSONException e) {
                progressDialog.dismiss();
                Toast.makeText(this, "Try Again!"+e.toString(), Toast.LENGTH_LONG).show();

            }
        }, error -> {
            progressDialog.dismiss();

            Toast.makeText(this, "Try Again!"+error.toString(), Toast.LENGTH_LONG).show();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id1);
                params.put("photo", photo);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Base64.encodeToString((URLS.baseu + ":" + URLS.baseup).getBytes(), Base64.NO_WRAP);
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Basic " + auth);
                return params;
            }
        };
        int socketTimeOut = 300000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request1.setRetryPolicy(retryPolicy);
        request1.setShouldCache(false);
        RequestQueue requestQueue = ShopApplication.queue(this);
        requestQueue.getCache().clear();
        requestQueue.add(request1);
    }


    /**
     * Compresses to PNG, which is lossless and ignores the quality of 100, then encodes with
     * Base64 DEFAULT flags, which break the text into lines, unlike the NO_WRAP header encoding.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }



        /**
         * Always returns to HomeActivity with CLEAR_TOP, so an existing HomeActivity in the task
         * comes forward with the activities above it removed, and this screen is finished.
         */
        @Override
         public void onBackPressed() {
          startActivity(new Intent(EditProfileActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
          finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
