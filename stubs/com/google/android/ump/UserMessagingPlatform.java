// Stand-in for the User Messaging Platform's forms. The consent form, once shown, records consent;
// each form shown is logged under the tag "UMP" and its dismissal posted to the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.isConsentFormRequired()) {
            Log.i("UMP", "consent form shown");
            information.recordConsent();
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i("UMP", "privacy options form shown");
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
