/*
 * Base class for the app's Robolectric tests. startApp grants the runtime permissions, builds
 * MainActivity through its start-up and keeps its controller for later lifecycle calls. The static
 * helpers switch pages, fill and read text fields, and run the main looper. Parse's static state
 * is cleared after every test.
 */
package pl.rendator.rfcollector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app as a user starts it: its permissions granted as an install grants them, then the
 * launcher activity. Parse is reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> mController;

    protected MainActivity startApp() {
        // Permissions are granted before the activity is built, so its start-up permission checks
        // already pass.
        grantPermissions();
        // setup() runs create, start and resume. The controller is kept so that a test can pause
        // and resume this same activity.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work that start-up posted to the main looper before the activity is handed
        // back.
        idle();
        return mController.get();
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /**
     * Runs the main looper, with the simulated clock moving on, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is 30 s of real time, not simulated time. Each round moves the simulated clock
        // 50 ms and then sleeps 10 ms, so that background threads can make progress.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shows one of the main activity's screens and gives its view.
     */
    public static View showPage(MainActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        // Passing false skips the scroll animation, and idling lets the page's fragment be
        // attached before it is looked up.
        idle();
        // Looks up the page fragment by a tag built from the pager id and the page index. If no
        // fragment has that tag, getView is called on null and throws.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
    }

    /**
     * String.valueOf lets numbers be typed as well as strings.
     */
    public static void type(View root, int id, Object value) {
        ((TextView) root.findViewById(id)).setText(String.valueOf(value));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
