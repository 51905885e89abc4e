/*
 * Stand-in for the device vendor's log class (android.util.secutil.Log), which is not part of the
 * Android SDK. It hands each call on to android.util.Log; secI, the vendor's log for private data,
 * is written at info level.
 */
package android.util.secutil;

public final class Log {
    private Log() {
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int secI(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }
}
