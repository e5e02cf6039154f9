// Replacement for the picture library's storage watcher (the library is not served): hands
// Android's storage mount and removal broadcasts to the listener set last.
package cn.com.tortevan.tcbfilelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DeviceWatcher {
    public interface DeviceChangeListener {
        void onDeviceChange(boolean remove, TDevice device);
    }

    private static DeviceWatcher sInstance;

    private final Context mContext;
    private DeviceChangeListener mListener;
    private boolean mWatching;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                boolean remove = !Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
                mListener.onDeviceChange(remove, new TDevice(intent.getData() == null ? null : intent.getData().getPath()));
            }
        }
    };

    private DeviceWatcher(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DeviceWatcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceWatcher(context);
        }
        return sInstance;
    }

    public void startWatch() {
        if (mWatching) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        mContext.registerReceiver(mReceiver, filter);
        mWatching = true;
    }

    public void stopWatch() {
        if (mWatching) {
            mContext.unregisterReceiver(mReceiver);
            mWatching = false;
        }
    }

    public void SetOnDeviceChangeListener(DeviceChangeListener listener) {
        mListener = listener;
    }
}
