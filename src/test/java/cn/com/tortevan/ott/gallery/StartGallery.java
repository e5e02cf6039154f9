/*
 * Launches the app the way a home screen would and prints what its first screen shows. An optional
 * pictures system property names a host folder that copy places into external storage, under the
 * same last name, before launch. The launcher activity is found through the package manager rather
 * than named in code. Any permission it asked for during setup is granted and answered as allowed;
 * then the looper is idled and print walks the laid-out rows of the left bar and the grid.
 */
package cn.com.tortevan.ott.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as Android does, under Robolectric, and prints what its main screen shows:
 * mvn test -Dtest=StartGallery [-Dpictures=FOLDER]. The folder is copied into the device's
 * external storage first; the storage-permission request is allowed as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGallery {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the property is not set; the app then starts without copying any pictures.
        String pictures = System.getProperty("pictures");
        if (pictures != null) {
            // Made absolute so that getName gives the folder's own last name, e.g. a folder
            // /home/u/pics is copied to storage/pics.
            File folder = new File(pictures).getAbsoluteFile();
            copy(folder, new File(Environment.getExternalStorageDirectory(), folder.getName()));
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity gives null when the package declares no launcher activity, and this line
        // then throws; otherwise the name is a class name that Class.forName loads.
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch)
                .setup().get();

        // Null when the activity asked for nothing during setup; then no answer is sent.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // One granted result for each requested permission, in the same order. The permissions
            // are granted before the callback so any check made inside it agrees.
            int[] allowed = new int[request.requestedPermissions.length];
            Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, allowed);
        }
        // Runs work posted during setup and during the permission callback, so the views hold the
        // loaded lists before printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(app.getClass().getSimpleName() + " started " + launcher);
        print("left bar:", (ViewGroup) activity.findViewById(R.id.leftList), R.id.item_name, 0);
        print("grid:", (ViewGroup) activity.findViewById(R.id.gridView), R.id.item_name1, R.id.item_number);
    }

    /**
     * countId 0 means the list has no count view, as with the left bar. Otherwise the count is
     * added only when it is visible, e.g. "  Camera (3 pictures)".
     */
    private static void print(String title, ViewGroup list, int nameId, int countId) {
        System.out.println(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            String line = "  " + ((TextView) cell.findViewById(nameId)).getText();
            TextView count = countId == 0 ? null : (TextView) cell.findViewById(countId);
            if (count != null && count.getVisibility() == View.VISIBLE) {
                line += " (" + count.getText() + ")";
            }
            System.out.println(line);
        }
    }

    /**
     * Copies recursively, creating folders first. Files.copy without options throws if a target
     * file already exists.
     */
    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }
}
