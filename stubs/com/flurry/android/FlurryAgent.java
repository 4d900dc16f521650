// Stand-in for the Flurry analytics SDK (no network here): it accepts the calls and does nothing else.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
