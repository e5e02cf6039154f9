// Replacement for the picture library's file manager (the library is not served): lists the
// pictures and picture folders on external storage and deletes pictures.
package cn.com.tortevan.tcbfilelib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileMgmt {
    private static final String[] PICTURE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp"};
    private static final int TYPE_PICTURE = 0;
    private static FileMgmt sInstance;

    public static synchronized FileMgmt getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileMgmt();
        }
        return sInstance;
    }

    /**
     * The pictures of the folder dirPath, or of all external storage when it is null, ordered by
     * name (reversed when desc). Only fileType 0, pictures, is known; the other arguments are not
     * used here.
     */
    public List<TFile> getFileList(int fileType, boolean arg2, String arg3, String dirPath, boolean arg5,
                                   String arg6, String arg7, boolean desc, String arg9, int arg10, String arg11) {
        List<TFile> files = new ArrayList<TFile>();
        if (fileType != TYPE_PICTURE) {
            return files;
        }
        if (dirPath == null) {
            scan(Environment.getExternalStorageDirectory(), files);
        } else {
            addPictures(new File(dirPath), files);
        }
        sortByTitle(files, desc);
        return files;
    }

    /**
     * One folder entry for each folder that directly holds pictures, ordered by name.
     */
    public List<TFile> getDirByFileType(int fileType, boolean desc) {
        Map<String, TFile> dirs = new LinkedHashMap<String, TFile>();
        for (TFile picture : getFileList(fileType, false, null, null, false, null, null, false, null, 0, null)) {
            TFile dir = dirs.get(picture.bucketPath);
            if (dir == null) {
                dir = new TFile();
                dir.isDirectory = true;
                dir.data = picture.bucketPath;
                dir.title = new File(picture.bucketPath).getName();
                dirs.put(dir.data, dir);
            }
            dir.dirFileCount++;
        }
        List<TFile> list = new ArrayList<TFile>(dirs.values());
        sortByTitle(list, desc);
        return list;
    }

    public boolean delete(String path) {
        return new File(path).delete();
    }

    private static void scan(File dir, List<TFile> files) {
        addPictures(dir, files);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    scan(child, files);
                }
            }
        }
    }

    private static void addPictures(File dir, List<TFile> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isFile() && isPicture(child.getName())) {
                files.add(picture(child));
            }
        }
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : PICTURE_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static TFile picture(File file) {
        TFile picture = new TFile();
        picture.title = file.getName();
        picture.data = file.getAbsolutePath();
        picture.bucketPath = file.getParent();
        picture.size = file.length();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.data, options);
        picture.width = Math.max(options.outWidth, 0);
        picture.height = Math.max(options.outHeight, 0);
        return picture;
    }

    private static void sortByTitle(List<TFile> files, final boolean desc) {
        Collections.sort(files, new Comparator<TFile>() {
            @Override
            public int compare(TFile a, TFile b) {
                int order = a.title.compareToIgnoreCase(b.title);
                if (order == 0) {
                    order = a.data.compareTo(b.data);
                }
                return desc ? -order : order;
            }
        });
    }
}
