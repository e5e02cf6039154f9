// Stand-in for the ad SDK's listener, which is not served: every callback does nothing.
package com.db.android.api.listener;

public class AdListener {
    public void onAdCloseed() {
    }

    public void onAdOpened(boolean b) {
    }

    public void onAdScreenEnd(String s, int i) {
    }

    public void onAdClick() {
    }
}
