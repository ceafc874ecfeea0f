package com.talverio.helpers;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's Application; keeps the context that WebOpen starts the browser with, and the app's one request queue. */
public class ShopApplication extends Application {

    static Context context;
    private RequestQueue queue;

    /** The request queue that all the app's requests share, started with the first of them. */
    public static synchronized RequestQueue queue(Context context) {
        ShopApplication app = (ShopApplication) context.getApplicationContext();
        if (app.queue == null) app.queue = Volley.newRequestQueue(app);
        return app.queue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
