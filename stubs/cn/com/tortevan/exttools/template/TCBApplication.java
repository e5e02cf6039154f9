// Stand-in for the app template library, which is not served: an Application that asks its
// subclass for its config values when it is created. The analytics, push, crash-report and ad
// services those values are for are not rebuilt.
package cn.com.tortevan.exttools.template;

import android.app.Application;

public abstract class TCBApplication extends Application {
    protected String mParam_UM_APP_KEY;
    protected String mParam_APP_CHANNEL;
    protected String mParam_UM_PUSH_APP_KEY;
    protected String mParam_UM_PUSH_MSG_SECRET;
    protected String mParam_BUGLY_APP_ID;
    protected String mParam_DB_AD_APP_KEY;
    protected String mParam_DB_AD_APP_SECRET;
    protected String mParam_MI_AD_APP_ID;

    @Override
    public void onCreate() {
        super.onCreate();
        initConfigValue();
    }

    protected abstract void initConfigValue();
}
