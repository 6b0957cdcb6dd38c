package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the start commands and the tests: starts an activity as the system
 * does, lets its timers, requests and the activities it starts run, and reports the screen.
 */
public final class Launcher {

    /**
     * Null until launch is called.
     */
    private Activity current;

    /** The activities brought to the front, in order. */
    public final List<Class<?>> visited = new ArrayList<Class<?>>();

    public Activity getCurrent() {
        return current;
    }

    /** Creates, starts and resumes the activity that the intent names, and follows what it starts. */
    public Activity launch(Intent intent, long millis) throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible.
        current = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        visited.add(current.getClass());
        return follow(millis);
    }

    /**
     * For about the given time: runs the main looper, waits for requests in flight and brings each
     * activity that the foreground one starts to the front.
     */
    public Activity follow(long millis) throws Exception {
        // The loop body runs at least once, even when millis is 0.
        long end = System.currentTimeMillis() + millis;
        do {
            settle();
            // Each started intent is taken off the queue when read, so one new activity is brought
            // up per pass.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // a copy, as the system hands it: the caller's record of a request for a result stays as it was sent
                current = Robolectric.buildActivity(activityClass(next), new Intent(next)).setup().get();
                visited.add(current.getClass());
                // Each new activity extends the window to at least 300 ms more, so its own timers
                // and requests can run.
                end = Math.max(end, System.currentTimeMillis() + 300);
                // In a do-while, continue jumps to the time check, so the sleep is skipped while
                // activities keep starting.
                continue;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        settle();
        return current;
    }

    /** Follows as above until an activity of the given class is in front, for at most maxMillis. */
    public Activity followTo(Class<? extends Activity> target, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        // Each pass may run past 100 ms when activities start, so the total can exceed maxMillis.
        while (!target.isInstance(current) && System.currentTimeMillis() < end) {
            follow(100);
        }
        return current;
    }

    /** Runs the main looper until no request of the HTTP client is in flight. */
    public static void settle() throws InterruptedException {
        // The 15-second cap keeps a request that never finishes from hanging the run. settle then
        // returns with that request still in flight.
        long end = System.currentTimeMillis() + 15000;
        // Idling first lets queued tasks start their requests before the in-flight count is read.
        shadowOf(Looper.getMainLooper()).idle();
        while (HttpUtils.requestsInFlight() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs the callbacks the last finished request posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // An implicit intent is resolved through the package manager. If nothing matches, info is
        // null and this throws.
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        }
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** The texts that the visible views of the foreground screen show, top to bottom. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        collect(current.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden or off-screen views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out. The walk is depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Prints the screen's texts and writes its picture to target/&lt;name&gt;.png. */
    public void report(String name) throws Exception {
        System.out.println("== " + name + ": " + current.getClass().getName());
        for (String text : texts()) {
            System.out.println("  " + text);
        }
        View root = current.getWindow().getDecorView();
        // Before layout the width or height can be 0, which createBitmap rejects, so each is at
        // least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
