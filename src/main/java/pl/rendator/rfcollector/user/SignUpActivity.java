package pl.rendator.rfcollector.user;

import android.os.Bundle;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import pl.rendator.rfcollector.R;

/**
 * Signs a new user up; the login form, with the server's sign-up in place of its login.
 */
public class SignUpActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after the parent's setup, when mSubmit is already bound to the login layout's
        // button.
        mSubmit.setText(R.string.sign_up);
    }

    @Override
    protected void submit(String username, String password) {
        ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setPassword(password);
        // Same ending as login: success closes the form, and an error shows a toast.
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                onDone(e);
            }
        });
    }
}
