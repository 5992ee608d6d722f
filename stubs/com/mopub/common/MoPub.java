// Stand-in for the MoPub SDK (an ad service whose servers are gone): only what com.priletec.Mopub uses.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }

    public static void onCreate(Activity activity) {
    }
}
