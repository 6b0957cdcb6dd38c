/*
 * Starts the app through its launcher intent using a Launcher that records each screen it visits.
 * On a first start the path must be guide, then welcome, then main; a later start must go around
 * the guide. MainActivity must open on tab 0 with four named tabs.
 */
package com.android.app.sheying;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.GuideActivity;
import com.android.app.sheying.activities.MainActivity;
import com.android.app.sheying.activities.WelComeActivity;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import start.AppStart;
import start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: guide on the first start, then welcome, then the main screen with its four tabs. */
public class AppStartTest extends AppTestCase {

    /**
     * Each test gets its own Launcher, so visited starts empty.
     */
    private final Launcher launcher = new Launcher();

    static Intent launcherIntent() {
        // Built like the system's launch intent, aimed at GuideActivity as the entry screen.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), GuideActivity.class.getName());
    }

    @Test
    public void firstStartShowsGuideWhoseLastPageLeadsToWelcomeAndMain() throws Exception {
        launcher.launch(launcherIntent(), 0);
        assertTrue(launcher.getCurrent() instanceof GuideActivity);

        AppStart.tapLastGuidePage(launcher);
        // followTo follows the started screens until MainActivity, with 10000 as its limit.
        Activity main = launcher.followTo(MainActivity.class, 10000);
        assertEquals(Arrays.<Class<?>>asList(GuideActivity.class, WelComeActivity.class, MainActivity.class), launcher.visited);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.custom_viewpage)).getAdapter().getCount());
        // The first tab, index 0, is selected on arrival.
        assertEquals(0, MainActivity.getCurrentActivity().getCurrentIndex());
        int[] tabs = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
        String[] names = {"首页", "餐厅", "吃货", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            TextView name = (TextView) main.findViewById(R.id.viewpager_title).findViewById(tabs[i])
                    .findViewById(R.id.title_item_name);
            assertEquals(names[i], name.getText().toString());
        }
    }

    @Test
    public void secondStartSkipsTheGuide() throws Exception {
        launcher.launch(launcherIntent(), 0);
        // After one launch the guide counts as seen, so a second GuideActivity finishes at once
        // and starts the welcome screen.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcherIntent()).setup().get();
        assertTrue(guide.isFinishing());
        assertEquals(WelComeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
