// Stand-in for Google ads' logger.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class mn {
    private mn() {
    }

    /** Logs an error with its cause. */
    public static void b(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
