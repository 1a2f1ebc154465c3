/*
 * Drives the sign-up and login forms from Total's buttons against the Parse Server. submitForm
 * opens the form from the started intent, fills it in and sends it, then pauses and resumes
 * MainActivity so that Total shows the new user state. A random name in each test keeps sign-ups
 * from clashing.
 */
package pl.rendator.rfcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import pl.rendator.rfcollector.user.LoginActivity;
import pl.rendator.rfcollector.user.SignUpActivity;

/**
 * Sign up, log in and log out from Total, against the Parse Server that server/start.sh runs.
 */
public class UserTest extends AppTest {

    /**
     * Presses a button on Total, fills in the form that it opens and sends it; gives the form.
     */
    private Activity submitForm(MainActivity activity, int button, String username, String password) {
        showPage(activity, 0).findViewById(button).performClick();
        // Robolectric only records the started intent; the form is built from it below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> form = button == R.id.signupButton ? SignUpActivity.class : LoginActivity.class;
        assertEquals(form.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(form, intent).setup().get();
        type(screen.getWindow().getDecorView(), R.id.username, username);
        type(screen.getWindow().getDecorView(), R.id.password, password);
        // Clears earlier toasts, so the wait below and later checks see only this submit's toast.
        ShadowToast.reset();
        screen.findViewById(R.id.submit).performClick();
        // A finishing form means success; a toast means the server returned an error.
        waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
        // Runs MainActivity's pause and resume, as happens when a form on top of it closes, so
        // that Total picks up the login state.
        mController.pause().resume();
        return screen;
    }

    @Test
    public void signUpLogOutAndLogInAgain() {
        MainActivity activity = startApp();
        String name = "user-" + UUID.randomUUID();
        View total = showPage(activity, 0);

        // Sign-up leaves the new user logged in, so Total shows the name and hides the login
        // section.
        assertFinished(submitForm(activity, R.id.signupButton, name, "secret"));
        assertEquals(name, text(total, R.id.userLabel));
        assertEquals(View.GONE, total.findViewById(R.id.loginSection).getVisibility());

        // Logout updates Total at once, with no wait or resume.
        total.findViewById(R.id.logoutButton).performClick();
        assertEquals(View.VISIBLE, total.findViewById(R.id.loginSection).getVisibility());
        assertEquals(View.GONE, total.findViewById(R.id.userSection).getVisibility());

        assertFinished(submitForm(activity, R.id.loginButton, name, "secret"));
        assertEquals(name, text(total, R.id.userLabel));
        assertEquals(View.VISIBLE, total.findViewById(R.id.userSection).getVisibility());
    }

    private static void assertFinished(Activity form) {
        // No toast means no error came back.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(true, form.isFinishing());
    }

    @Test
    public void wrongPasswordOrEmptyNameShowsTheServersErrorAndStays() {
        MainActivity activity = startApp();
        String name = "user-" + UUID.randomUUID();
        assertFinished(submitForm(activity, R.id.signupButton, name, "secret"));
        showPage(activity, 0).findViewById(R.id.logoutButton).performClick();

        // A wrong password keeps the form open and shows the server's message.
        Activity login = submitForm(activity, R.id.loginButton, name, "wrong");
        assertFalse(login.isFinishing());
        assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());

        // An empty name is refused as well, and Total stays logged out.
        Activity noName = submitForm(activity, R.id.loginButton, "", "secret");
        assertFalse(noName.isFinishing());
        assertEquals("username/email is required.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, showPage(activity, 0).findViewById(R.id.loginSection).getVisibility());
    }
}
