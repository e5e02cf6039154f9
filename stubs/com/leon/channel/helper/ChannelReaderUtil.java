// Replacement for the channel reader library, which is not served: reads the distribution channel
// written as the zip comment of the installed APK.
package com.leon.channel.helper;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelReaderUtil {
    /**
     * The comment of the APK at the application's sourceDir, or null when it has none or the
     * file cannot be read.
     */
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String channel = apk.getComment();
            return channel == null || channel.isEmpty() ? null : channel;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
