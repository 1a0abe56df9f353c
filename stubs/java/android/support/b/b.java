// Stand-in for the multidex support library (shrunk names); see the class comment.
package android.support.b;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the multidex library's Application class (MultiDexApplication, shrunk name b): an
 * Application that installs multidex support as soon as its base context is attached.
 */
public class b extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a.a(this);
    }
}
