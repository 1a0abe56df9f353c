// Stand-in for the multidex support library (shrunk names); see the class comment.
package android.support.b;

import android.content.Context;

/**
 * Stand-in for the multidex library's installer (MultiDex, shrunk name a). It loads an app's
 * secondary dex files on old devices; here every class of the app is on one class path, so there
 * is nothing left to load.
 */
public final class a {

    private a() {
    }

    public static void a(Context context) {
        // All classes are already reachable from the one class path: no secondary dex to install.
    }
}
