package com.parse;

/**
 * Robolectric keeps Parse's static state from one test to the next: this clears it, so that the
 * next test's Application can set Parse up again.
 */
public final class ParseReset {

    /**
     * AppTest calls this after each test. Both steps come before Parse is set up again.
     */
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
