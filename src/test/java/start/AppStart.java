package start;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.app.ch.R;
import com.android.app.sheying.activities.GuideActivity;
import com.android.app.sheying.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * Start command for the app (mvn -q -B test -Dtest=AppStart): starts the backend stand-in, launches the
 * manifest's launcher (the guide), pages to its last page and taps it, lets the welcome screen lead on to
 * the main screen, then prints the screen's texts and writes target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void stop() {
        BackendServer.stop();
    }

    @Test
    public void app() throws Exception {
        String base = BackendServer.start(0);
        // The base returned ends in "/dev". Those four characters are cut before it is stored as
        // ch.server.
        System.setProperty("ch.server", base.substring(0, base.length() - "/dev".length()));
        // These must be set before the launch, because the location fix reads them only when it is
        // delivered.
        System.setProperty("ch.location.latitude", "34.2245");
        System.setProperty("ch.location.longitude", "108.9412");
        System.setProperty("ch.location.city", "西安市");
        System.setProperty("ch.location.address", "陕西省西安市雁塔区小寨东路");

        Launcher launcher = new Launcher();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), GuideActivity.class.getName());
        // With 0 ms, launch settles once and does not wait for further starts.
        launcher.launch(intent, 0);
        // The guide page is tapped only while the guide is still in front.
        if (launcher.getCurrent() instanceof GuideActivity) {
            tapLastGuidePage(launcher);
        }
        // This waits at most 10 seconds. report then shows whatever is in front, even if
        // MainActivity never came.
        launcher.followTo(MainActivity.class, 10000);
        launcher.report("app");
    }

    /** Swipes through the guide's pages as a user does and taps the last one. */
    public static void tapLastGuidePage(Launcher launcher) throws Exception {
        ViewPager pager = (ViewPager) launcher.getCurrent().findViewById(R.id.view_pager);
        // Paging starts at 1 because page 0 is already shown. Settling after each step lets the
        // pager lay out the new page.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            Launcher.settle();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the scroll offset is the one on screen, which is the
            // last page after the loop.
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError("the guide's last page is not shown");
    }
}
