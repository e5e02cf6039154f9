package cn.com.tortevan.ott.gallery.Activity;

import android.app.Activity;

/**
 * Base class of the gallery's activities.
 */
public class GalleryActivity extends Activity {
}
