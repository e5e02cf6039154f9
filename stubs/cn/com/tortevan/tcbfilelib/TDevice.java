// Replacement for the picture library's storage device (the library is not served): the storage
// that a broadcast names.
package cn.com.tortevan.tcbfilelib;

public class TDevice {
    public final String path;

    public TDevice(String path) {
        this.path = path;
    }
}
