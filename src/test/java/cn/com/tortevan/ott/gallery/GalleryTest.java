/*
 * Drives the gallery's screens under Robolectric end to end. Each test writes PNG pictures into
 * the emulated external storage, starts the grid activity through its read-permission request,
 * then acts as a user would with key events, item clicks and button clicks, and checks cells,
 * toasts and result intents. The grid never starts the viewer here: openViewer builds it from the
 * intent the grid passed to startActivityForResult, and returnToGrid hands the viewer's result
 * back, so the two activities meet only through those helpers. Each helper that sends input or a
 * result idles the main looper afterwards, so posted work has run before any assertion. The fields
 * viewerIntent and mainController carry state between helpers within one test.
 */
package cn.com.tortevan.ott.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortevan.exttools.template.TCBApplication;
import cn.com.tortevan.ott.gallery.Activity.AboutActivity;
import cn.com.tortevan.ott.gallery.Activity.AllPicturesActivity;
import cn.com.tortevan.ott.gallery.Activity.ShowPicturesActivity;
import cn.com.tortevan.ott.gallery.app.GalleryApp;
import cn.com.tortevan.tcbfilelib.DeviceWatcher;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * A fresh Application for each test; start grants permissions on it, and the first test checks
     * that it is the GalleryApp subclass.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Folder where the tests expect collected copies, each named by the MD5 of its picture; tests
     * list it directly to see what was collected or removed.
     */
    private final File collection = new File(storage, "TUIGalleryFolder");
    /**
     * Set by openViewer and read by returnToGrid, which needs the same intent to deliver the
     * viewer's result as the answer to that request.
     */
    private Intent viewerIntent;
    /**
     * Kept so the exit test can drive the grid through pause, stop and destroy after it finishes.
     */
    private ActivityController<AllPicturesActivity> mainController;

    /**
     * Clearing the static field makes the next getInstance build a watcher for this test's
     * Application, instead of reusing one made with an earlier test's context, which this test's
     * broadcasts would not reach.
     */
    @After
    public void forgetWatcher() throws Exception {
        // One app per process on a device; here each test has a new Application.
        Field instance = DeviceWatcher.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        instance.set(null, null);
    }

    // --- helpers: pictures on storage, and the user's keys and clicks

    private File picture(String path, int width) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Names are zero-padded to two digits so name order matches index order: p09 sorts before p10.
     * For example, count 3 gives p00.png, p01.png and p02.png with widths 10, 11 and 12.
     */
    private void pictures(String folder, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            picture(String.format("%s/p%02d.png", folder, i), 10 + i);
        }
    }

    /**
     * Runs every task already due on the main looper; delayed tasks stay queued until a test
     * advances the clock with idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup runs create, start and resume, during which the activity must already have asked for
     * read storage; the test then answers as the user would. With allow false, the returned
     * activity is expected to be finishing.
     */
    private AllPicturesActivity start(boolean allow) {
        mainController = Robolectric.buildActivity(AllPicturesActivity.class).setup();
        AllPicturesActivity main = mainController.get();
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(Arrays.asList(read), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        if (allow) {
            // Granting comes before the callback, so any permission check the activity makes while
            // handling the answer agrees with it.
            shadowOf(app).grantPermissions(read);
        }
        main.onRequestPermissionsResult(200, read,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
        return main;
    }

    private static GridView grid(Activity main) {
        return main.findViewById(R.id.gridView);
    }

    /** The names of the cells the grid shows, with the count where one shows. */
    private static List<String> cells(Activity main) {
        // Idles first so that a reload posted by the last action is already in the grid. Only
        // laid-out children are read, so this is what is on screen, not the adapter's count.
        idle();
        List<String> names = new ArrayList<String>();
        GridView grid = grid(main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView count = cell.findViewById(R.id.item_number);
            names.add(((TextView) cell.findViewById(R.id.item_name1)).getText()
                    + (count.getVisibility() == View.VISIBLE ? " " + count.getText() : ""));
        }
        return names;
    }

    /**
     * Rows are in the order the first test asserts: 0 all pictures, 1 folders, 2 collection. The
     * row must be laid out for getChildAt to return it.
     */
    private static void leftBar(Activity main, int row) {
        ListView list = main.findViewById(R.id.leftList);
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    private static void clickCell(Activity main, int position) {
        grid(main).performItemClick(grid(main).getChildAt(position), position, position);
        idle();
    }

    /**
     * Sends both down and up through the decor view, so handlers that react on either half of the
     * press see a full key press.
     */
    private static void key(Activity activity, int keyCode) {
        View decor = activity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * getNextStartedActivityForResult removes the intent it returns, so each call consumes exactly
     * one start. The viewer is built from that intent so it gets whatever extras the grid chose,
     * such as the folder and position.
     */
    private ShowPicturesActivity openViewer(AllPicturesActivity main, int position) {
        clickCell(main, position);
        viewerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ShowPicturesActivity viewer = Robolectric.buildActivity(ShowPicturesActivity.class, viewerIntent).setup().get();
        idle();
        return viewer;
    }

    /**
     * Granting write before the viewer exists keeps it from asking for the permission. Without it,
     * the delete and collect buttons stay unclickable, as the last test shows.
     */
    private ShowPicturesActivity openViewerWithWrite(AllPicturesActivity main, int position) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return openViewer(main, position);
    }

    private void returnToGrid(AllPicturesActivity main, ShowPicturesActivity viewer) {
        // Only a finishing viewer has a final result; the grid then receives its result code and
        // intent as it would on returning from the viewer.
        assertTrue(viewer.isFinishing());
        shadowOf(main).receiveResult(viewerIntent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        idle();
    }

    /** Menu key, the delete button, and yes in the confirm dialog. */
    private static void deleteShown(ShowPicturesActivity viewer) {
        key(viewer, KeyEvent.KEYCODE_MENU);
        click(viewer, R.id.btn_delete1);
        // The latest dialog is the confirmation that the delete button opened; its positive button
        // confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // --- job 1: start

    @Test
    public void startShowsLeftBarAndAllPicturesOnceReadIsAllowed() throws Exception {
        picture("DCIM/a.png", 10);
        picture("Pictures/b.png", 11);
        // The two pictures sit in different folders, yet the all-pictures grid shows both, ordered
        // by name.
        AllPicturesActivity main = start(true);

        assertTrue(app instanceof GalleryApp);
        // The key field is protected in the base application class, so it is read by reflection to
        // check the value the app's initConfigValue set.
        Field key = TCBApplication.class.getDeclaredField("mParam_UM_APP_KEY");
        key.setAccessible(true);
        assertEquals("YOUR_UM_APP_KEY", key.get(app));
        ListView bar = main.findViewById(R.id.leftList);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            labels.add(((TextView) bar.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        assertEquals(Arrays.asList("All pictures", "Folders", "Collection"), labels);
        assertEquals(Arrays.asList("a.png", "b.png"), cells(main));
    }

    @Test
    public void deniedReadShowsToastAndCloses() {
        AllPicturesActivity main = start(false);
        assertEquals(app.getString(R.string.fobidden_exstorage), ShadowToast.getTextOfLatestToast());
        // Denying read is expected to end the app with a toast rather than show an empty grid.
        assertTrue(main.isFinishing());
        // Denied once: the next start says why and asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // start also asserts that read storage is requested again, and this time the answer is
        // allowed.
        start(true);
        assertEquals(app.getString(R.string.get_new_authority), ShadowToast.getTextOfLatestToast());
    }

    // --- job 2: all pictures, 12 at a time

    @Test
    public void dpadDownFromNinthCellAppendsTwelveUntilAllShow() throws Exception {
        // 30 pictures, so pages of 12 give 12, then 24, then the remaining 6.
        pictures("DCIM", 30);
        AllPicturesActivity main = start(true);
        GridView grid = grid(main);
        assertEquals(12, grid.getAdapter().getCount());
        grid.requestFocus();

        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // Two presses from the first cell land on position 8, so a grid row holds 4 cells (0 to 4
        // to 8), and cell 8 is in the last row of the first page.
        assertEquals(8, grid.getSelectedItemPosition());
        assertEquals("no paging above the 9th cell", 12, grid.getAdapter().getCount());
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // Moving down out of the last loaded row appends the next 12 (12 + 12 = 24), and the
        // selection moves to the first new cell, position 12.
        assertEquals(24, grid.getAdapter().getCount());
        assertEquals(12, grid.getSelectedItemPosition());
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // Only 6 pictures are left, so this page brings the count to 30, and the next press finds
        // nothing more to add.
        assertEquals(30, grid.getAdapter().getCount());
        key(main, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(30, grid.getAdapter().getCount());
    }

    // --- job 3: sort

    @Test
    public void sortButtonsReloadAllPicturesAndOpenFolderInThatOrder() throws Exception {
        pictures("A", 3);
        picture("B/z.png", 40);
        AllPicturesActivity main = start(true);
        // Ascending name order puts the p files before z.png even though they are in another
        // folder.
        assertEquals(Arrays.asList("p00.png", "p01.png", "p02.png", "z.png"), cells(main));
        click(main, R.id.titleBardes);
        assertEquals(Arrays.asList("z.png", "p02.png", "p01.png", "p00.png"), cells(main));

        // Folder A sorts before B, so cell 0 opens A; the sort buttons then reload only that
        // folder's three pictures.
        leftBar(main, 1);
        clickCell(main, 0);
        click(main, R.id.titleBardes);
        assertEquals(Arrays.asList("p02.png", "p01.png", "p00.png"), cells(main));
        click(main, R.id.titleBarasc);
        assertEquals(Arrays.asList("p00.png", "p01.png", "p02.png"), cells(main));
    }

    // --- job 4: folders

    @Test
    public void foldersShowCountsOpenOnClickAndBackReturnsToThem() throws Exception {
        pictures("Camera", 3);
        pictures("Screens", 2);
        AllPicturesActivity main = start(true);
        leftBar(main, 1);
        // A folder cell shows its name with the count text, e.g. "Camera 3 pictures"; each folder
        // counts only the pictures directly inside it.
        assertEquals(Arrays.asList("Camera 3 pictures", "Screens 2 pictures"), cells(main));

        clickCell(main, 1);
        assertEquals(Arrays.asList("p00.png", "p01.png"), cells(main));
        // Back inside a folder returns to the folder list instead of closing the activity.
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(Arrays.asList("Camera 3 pictures", "Screens 2 pictures"), cells(main));
        assertFalse(main.isFinishing());
    }

    // --- jobs 5 and 8: collect, the collection, uncollect

    @Test
    public void collectCopiesIntoCollectionAndAgainRemovesIt() throws Exception {
        picture("DCIM/a.png", 10);
        AllPicturesActivity main = start(true);
        ShowPicturesActivity viewer = openViewerWithWrite(main, 0);
        key(viewer, KeyEvent.KEYCODE_MENU);
        assertEquals("Collect", text(viewer, R.id.btn_collection1));

        click(viewer, R.id.btn_collection1);
        assertEquals("Collected", text(viewer, R.id.btn_collection1));
        // The expected copy name is computed from the source picture while it still exists.
        String md5 = ShowPicturesActivity.getFileMD5(new File(storage, "DCIM/a.png").getPath());
        assertEquals(Arrays.asList(md5), Arrays.asList(collection.list()));
        leftBar(main, 2);
        // The collection row shows the copy under its MD5 name, not the original picture name.
        assertEquals(Arrays.asList(md5), cells(main));

        click(viewer, R.id.btn_collection1);
        assertEquals("Collect", text(viewer, R.id.btn_collection1));
        assertEquals(0, collection.list().length);

        // The popup opens again with the collection folder gone, and with the picture gone.
        assertTrue(collection.delete());
        key(viewer, KeyEvent.KEYCODE_BACK);
        key(viewer, KeyEvent.KEYCODE_MENU);
        assertEquals("Collect", text(viewer, R.id.btn_collection1));
        // A file named by the MD5 now exists, but the original picture is deleted, and the button
        // is still expected to read Collect.
        assertTrue(collection.mkdir() && new File(collection, md5).createNewFile() && new File(storage, "DCIM/a.png").delete());
        key(viewer, KeyEvent.KEYCODE_BACK);
        key(viewer, KeyEvent.KEYCODE_MENU);
        assertEquals("Collect", text(viewer, R.id.btn_collection1));
    }

    // --- job 6: viewer

    @Test
    public void viewerOpensAtClickedPictureOfTheFolderAndSwipes() throws Exception {
        pictures("A", 3);
        pictures("B", 2);
        AllPicturesActivity main = start(true);
        leftBar(main, 1);
        clickCell(main, 0);
        // Position 1 within folder A; the pager is expected to hold only A's three pictures, not
        // B's two.
        ShowPicturesActivity viewer = openViewer(main, 1);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // No smooth scroll, so there is no animation to wait for before the popup reads the
        // current page.
        pager.setCurrentItem(2, false);
        idle();
        key(viewer, KeyEvent.KEYCODE_MENU);
        assertEquals("p02.png", text(viewer, R.id.text_pic_nameContent1));
    }

    // --- job 7: info popup

    @Test
    public void menuShowsInfoBackHidesItThenReturnsFocus() throws Exception {
        picture("DCIM/a.png", 40);
        File big = new File(storage, "DCIM/b.jpg");
        // A 3 MiB file of zero bytes; it is listed because of its .jpg name even though it cannot
        // be decoded.
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(3 * 1024 * 1024);
        }
        AllPicturesActivity main = start(true);
        ShowPicturesActivity viewer = openViewer(main, 0);
        key(viewer, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.popup_up).getVisibility());
        assertEquals("a.png", text(viewer, R.id.text_pic_nameContent1));
        assertEquals("40x20", text(viewer, R.id.text_pic_areaContent1));

        key(viewer, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.popup_up).getVisibility());
        assertFalse(viewer.isFinishing());
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        idle();
        key(viewer, KeyEvent.KEYCODE_MENU);
        assertEquals("b.jpg", text(viewer, R.id.text_pic_nameContent1));
        // 3 * 1024 * 1024 bytes is expected to show as 3.00MB. String.format uses the default
        // locale, so the expected decimal sign matches whatever the app gets.
        assertEquals(String.format("%.2f", 3.0) + "MB", text(viewer, R.id.text_pic_sizeContent1));

        // The first back hides the popup; the second closes the viewer.
        key(viewer, KeyEvent.KEYCODE_BACK);
        key(viewer, KeyEvent.KEYCODE_BACK);
        // The result reports the picture shown at close (1) and no change, since nothing was
        // deleted, so the grid selects that cell without reloading.
        assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("focus", -1));
        assertFalse(shadowOf(viewer).getResultIntent().getBooleanExtra("change", true));
        returnToGrid(main, viewer);
        assertEquals(1, grid(main).getSelectedItemPosition());
    }

    // --- job 9: delete

    @Test
    public void deleteRemovesPictureReloadsAndClosesWhenNoneLeft() throws Exception {
        pictures("DCIM", 2);
        AllPicturesActivity main = start(true);
        ShowPicturesActivity viewer = openViewerWithWrite(main, 1);
        deleteShown(viewer);
        assertFalse(new File(storage, "DCIM/p01.png").exists());
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        // After deleting p01 the pager is expected to hold only the one picture left.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());

        deleteShown(viewer);
        // Deleting the last picture closes the viewer and reports a change, so the grid reloads
        // and shows nothing.
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("change", false));
        returnToGrid(main, viewer);
        assertEquals(0, cells(main).size());
    }

    @Test
    public void deleteInCollectionRemovesTheCopyOnly() throws Exception {
        File original = picture("DCIM/a.png", 10);
        // A collected copy is named by its MD5, without an extension; deleting it from the
        // collection must leave the picture it came from.
        picture("TUIGalleryFolder/copy", 11);
        AllPicturesActivity main = start(true);
        leftBar(main, 2);
        ShowPicturesActivity viewer = openViewerWithWrite(main, 0);
        deleteShown(viewer);
        assertEquals(0, collection.list().length);
        assertTrue(original.exists());
        returnToGrid(main, viewer);
        assertEquals(0, cells(main).size());
    }

    @Test
    public void deleteInFolderReturnsToFolderListWhereBackStillWorks() throws Exception {
        pictures("A", 3);
        AllPicturesActivity main = start(true);
        leftBar(main, 1);
        clickCell(main, 0);
        ShowPicturesActivity viewer = openViewerWithWrite(main, 2);
        deleteShown(viewer);
        // The two back presses end with the viewer finishing, which returnToGrid asserts.
        key(viewer, KeyEvent.KEYCODE_BACK);
        key(viewer, KeyEvent.KEYCODE_BACK);
        returnToGrid(main, viewer);
        // After the delete the grid shows the folder list with the updated count, not the folder's
        // contents.
        assertEquals(Arrays.asList("A 2 pictures"), cells(main));
        click(main, R.id.titleBarasc);
        key(main, KeyEvent.KEYCODE_BACK);
        // Back now gives the exit hint, so the grid no longer treats itself as inside the folder,
        // even after a sort reload.
        assertEquals(app.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
    }

    // --- job 10: about

    @Test
    public void aboutShowsVersionName() {
        AllPicturesActivity main = start(true);
        click(main, R.id.about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The about screen is expected to show the version name "1.0".
        assertEquals("1.0", text(about, R.id.version_value));
    }

    // --- job 11: storage hot-plug

    private void storageBroadcast(String action) {
        // The broadcast goes through this test's Application, carrying a file: URI as its data;
        // these tests never check the path.
        app.sendBroadcast(new Intent(action, Uri.parse("file:///mnt/usb")));
        idle();
    }

    @Test
    public void removalReloadsAtOnceButOncePer2sAndMountAfter5s() throws Exception {
        picture("DCIM/a.png", 10);
        AllPicturesActivity main = start(true);
        // b.png appears only after start, so it can show only through a reload triggered by the
        // broadcast.
        picture("DCIM/b.png", 11);
        storageBroadcast(Intent.ACTION_MEDIA_REMOVED);
        assertEquals(Arrays.asList("a.png", "b.png"), cells(main));

        picture("DCIM/c.png", 12);
        storageBroadcast(Intent.ACTION_MEDIA_EJECT);
        // c.png is not shown because a second removal within 2 s of the first causes no reload.
        assertEquals("second removal within 2 s", 2, cells(main).size());
        // idleFor advances the looper's clock and runs whatever became due, so the 2 s window has
        // passed for the next removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        storageBroadcast(Intent.ACTION_MEDIA_UNMOUNTED);
        assertEquals(3, cells(main).size());

        picture("DCIM/d.png", 13);
        storageBroadcast(Intent.ACTION_MEDIA_MOUNTED);
        // A mount does not reload at once: d.png is still missing here and appears only after 5 s
        // of looper time.
        assertEquals(3, cells(main).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4, cells(main).size());
    }

    @Test
    public void removalClosesOpenViewer() throws Exception {
        picture("DCIM/a.png", 10);
        AllPicturesActivity main = start(true);
        ShowPicturesActivity viewer = openViewer(main, 0);
        storageBroadcast(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // A bad removal while the viewer is open is expected to close it.
        assertTrue(viewer.isFinishing());
    }

    // --- job 12: exit

    @Test
    public void secondBackWithin5sClosesAlsoAfterViewingTheCollection() throws Exception {
        picture("DCIM/a.png", 10);
        picture("TUIGalleryFolder/1", 11);
        picture("TUIGalleryFolder/2", 12);
        AllPicturesActivity main = start(true);
        leftBar(main, 2);
        // Cell 1 is the second collected copy; with no popup open, a single back closes the
        // viewer.
        ShowPicturesActivity viewer = openViewer(main, 1);
        key(viewer, KeyEvent.KEYCODE_BACK);
        returnToGrid(main, viewer);

        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(app.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting 5 s lets the first hint expire, so the next back counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        key(main, KeyEvent.KEYCODE_BACK);
        assertFalse("the hint again after 5 s", main.isFinishing());
        key(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
        // Drives the finished grid through the rest of its lifecycle, so its teardown runs within
        // the test.
        mainController.pause().stop().destroy();
    }

    // --- job 13: write permission in the viewer

    @Test
    public void deleteAndCollectWaitForWriteAndDenialCloses() throws Exception {
        picture("DCIM/a.png", 10);
        AllPicturesActivity main = start(true);
        ShowPicturesActivity viewer = openViewer(main, 0);
        // openViewer grants nothing, so the menu press makes the viewer ask for write storage.
        key(viewer, KeyEvent.KEYCODE_MENU);
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(Arrays.asList(write), Arrays.asList(shadowOf(viewer).getLastRequestedPermission().requestedPermissions));
        assertFalse(viewer.findViewById(R.id.btn_delete1).isClickable());
        assertFalse(viewer.findViewById(R.id.btn_collection1).isClickable());

        // A granted answer makes the buttons clickable; a later denied answer is expected to close
        // the viewer.
        viewer.onRequestPermissionsResult(201, write, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(viewer.findViewById(R.id.btn_delete1).isClickable());
        viewer.onRequestPermissionsResult(201, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(viewer.isFinishing());

        // Denied once: the next viewer says why and asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(write[0], true);
        // Write is still not granted, so the new viewer must ask again, this time after showing
        // the rationale toast.
        viewer = openViewer(main, 0);
        key(viewer, KeyEvent.KEYCODE_MENU);
        assertEquals(app.getString(R.string.get_new_authority), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(write), Arrays.asList(shadowOf(viewer).getLastRequestedPermission().requestedPermissions));
    }
}
