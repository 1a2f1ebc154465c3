/*
 * Starts the app and checks that it opens on Total (page 0) with version 1.0 and no measurements.
 * It then moves to pages 1 to 3 and checks that each shows its own form field.
 */
package pl.rendator.rfcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTotalAndShowsEachScreen() {
        MainActivity activity = startApp();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1.0", text(activity.findViewById(R.id.versionLabel), R.id.versionLabel));
        assertEquals("0", text(activity.findViewById(R.id.measurementsCount), R.id.measurementsCount));

        // Indexed by page − 1: the count field on page 1, the file field on page 2 and the post
        // length on page 3.
        int[] formFields = {R.id.countEdit, R.id.fileEdit, R.id.postLengthEdit};
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page, false);
            idle();
            assertEquals(page, pager.getCurrentItem());
            View field = activity.findViewById(formFields[page - 1]);
            assertNotNull(field);
            assertEquals(View.VISIBLE, field.getVisibility());
        }
    }
}
