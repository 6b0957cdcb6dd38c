package start;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command of the library's demo program (README): starts com.android.myapi.MainActivity from
 * the manifest's launcher entry, then prints the screen's texts and writes target/demo.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Intent intent = null;
        // The last matching entry wins. If none matches, intent stays null and launch fails with a
        // NullPointerException.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals("com.android.myapi.MainActivity")) {
                intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Launcher host = new Launcher();
        // Allows 1000 ms for the activities the demo starts itself.
        host.launch(intent, 1000);
        host.report("demo");
    }
}
