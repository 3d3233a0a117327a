// Stand-in for the Mobile Ads SDK's AdRequest. There are no mediation adapters behind this stand-in,
// so the extras meant for them are not kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
