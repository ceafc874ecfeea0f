package com.talverio.helpers;

import android.app.Application;
import android.content.Context;

/** The app's Application; keeps the context that WebOpen starts the browser with. */
public class ShopApplication extends Application {

    static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
