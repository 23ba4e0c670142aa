/*
 * Hands the application's base-context attachment and creation to the CQSDK singleton. In each
 * case the SDK call runs before the matching superclass call, so the SDK sees the event first.
 */
package com.evlenor.channel;

import android.app.Application;
import android.content.Context;

import com.evlenor.common.CQSDK;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        CQSDK.getInstance().applicationOnCreate(this);
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        CQSDK.getInstance().applicationAttachBaseContext(this, base);
        super.attachBaseContext(base);
    }




}
