// Stand-in for the ad service's AdRequest, which is not served here: a request with no settings.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Always an empty request, unlike the real builder, whose request carries any added
         * keywords or extras.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
