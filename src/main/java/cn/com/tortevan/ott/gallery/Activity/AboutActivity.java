/*
 * Shows an About screen whose version label is filled from this app's package version name, read
 * through PackageManager when the activity is created.
 */
package cn.com.tortevan.ott.gallery.Activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.com.tortevan.ott.gallery.R;

public class AboutActivity extends GalleryActivity {
    private TextView versionValue;
    public static final String TAG = "AllPictur-AboutlAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        versionValue = (TextView) findViewById(R.id.version_value);
        showVersionName();
    }

    /**
     * Looks up this package's info, logs its version and package name, then sets the label; any
     * exception is caught and only its stack trace is printed.
     */
    private void showVersionName(){
        try {
            PackageManager pManager= this.getPackageManager();
            // If the lookup throws, the label keeps whatever text the layout gives it.
            PackageInfo pInfo= pManager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            Log.i(TAG,"versionName is :"+pInfo.versionName);
            Log.i(TAG,"getPackageName is :"+this.getPackageName());
            versionValue.setText(pInfo.versionName);
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both cases pass the key to the superclass, so Back and every other key keep the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);

            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
