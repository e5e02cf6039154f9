// Stand-in for the ad SDK's splash ad, which is not served: it shows no ad.
package com.db.android.api.type;

import android.content.Context;

import com.db.android.api.listener.AdListener;

public class SplashAd {
    public SplashAd(Context context) {
    }

    public void setmListener(AdListener listener) {
    }

    public void open(boolean b) {
    }

    public void onClear() {
    }
}
