// Stand-in for the User Messaging Platform's consent information. The state is kept in the app's
// shared preferences, as the real SDK keeps it, so every instance of one app sees the same state.
// The first info update makes consent required and the privacy options REQUIRED; the update's
// answer is posted to the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final String UPDATED = "updated";
    private static final String CONSENTED = "consented";

    private final SharedPreferences mPreferences;

    ConsentInformation(Context context) {
        mPreferences = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        mPreferences.edit().putBoolean(UPDATED, true).apply();
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return mPreferences.getBoolean(CONSENTED, false);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return mPreferences.getBoolean(UPDATED, false) ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    boolean isConsentFormRequired() {
        return mPreferences.getBoolean(UPDATED, false) && !canRequestAds();
    }

    void recordConsent() {
        mPreferences.edit().putBoolean(CONSENTED, true).apply();
    }
}
