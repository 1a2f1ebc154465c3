package pl.rendator.rfcollector;

import android.view.View;

import org.junit.Test;

/**
 * The start command (see README): starts the app and prints what its first screen, Total, shows.
 * The plain test run leaves it out.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        // The root view holds the whole window, so every field on Total is found from it.
        View total = startApp().findViewById(R.id.measurementsCount).getRootView();
        int[] ids = {R.id.measurementsCount, R.id.latencyTestsCount, R.id.downloadTestsCount,
                R.id.uploadTestsCount, R.id.versionLabel};
        String[] names = {"Measurements", "Latency tests", "Download tests", "Upload tests", "Version"};
        // Names and ids pair by index.
        for (int i = 0; i < ids.length; i++) {
            System.out.println(names[i] + ": " + text(total, ids[i]));
        }
    }
}
