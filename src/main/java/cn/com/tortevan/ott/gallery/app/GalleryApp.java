/*
 * Supplies the configuration that the TCBApplication base class expects, by filling its inherited
 * parameter fields in initConfigValue. getGalleryApp casts the application context, so it works
 * only while this class is the app's Application.
 */
package cn.com.tortevan.ott.gallery.app;

import android.content.Context;

import cn.com.tortevan.exttools.template.TCBApplication;

import com.leon.channel.helper.ChannelReaderUtil;

public class GalleryApp extends TCBApplication {
    public static GalleryApp getGalleryApp(Context context) {
        return (GalleryApp) context.getApplicationContext();
    }

    @Override
    protected void initConfigValue(){
        mParam_UM_APP_KEY = "YOUR_UM_APP_KEY";
        // Unlike the other values, the channel comes from ChannelReaderUtil at run time.
        mParam_APP_CHANNEL = ChannelReaderUtil.getChannel(getApplicationContext());
        mParam_UM_PUSH_APP_KEY = "YOUR_UM_PUSH_APP_KEY";
        mParam_UM_PUSH_MSG_SECRET = "YOUR_UM_PUSH_MSG_SECRET";

        //Bugly ID
        mParam_BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

        //多盟广告参数
        mParam_DB_AD_APP_KEY = "YOUR_DB_AD_APP_KEY";
        mParam_DB_AD_APP_SECRET = "YOUR_DB_AD_APP_SECRET";

        //小米广告参数
        mParam_MI_AD_APP_ID = "YOUR_MI_AD_APP_ID";
    }
}
