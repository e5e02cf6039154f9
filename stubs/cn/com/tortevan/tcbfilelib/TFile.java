// Replacement for the picture library's file entry (the library is not served): one picture or
// one folder on the device's storage.
package cn.com.tortevan.tcbfilelib;

public class TFile {
    public boolean isDirectory;
    /** The file's or folder's name. */
    public String title;
    /** Its absolute path. */
    public String data;
    /** For a picture, the folder that holds it. */
    public String bucketPath;
    /** For a folder, how many pictures it holds directly. */
    public int dirFileCount;
    /** The picture's size in pixels, 0 when it cannot be read. */
    public int width;
    public int height;
    /** In bytes. */
    public long size;
}
