// Stand-in for the runtime bridge of the on-device IDE the game was written in, which passes the
// app's log to that IDE. The IDE is a host program that is not served anywhere, so this does
// nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String ide) {
    }
}
