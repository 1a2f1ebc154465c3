/*
 * Collects a name and password on the form and hands them to Parse in the background. The result
 * comes back through a callback to onDone, which either finishes the activity or shows the error
 * and keeps the form open. SignUpActivity reuses the same form and replaces only submit.
 */
package pl.rendator.rfcollector.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import pl.rendator.rfcollector.R;

/**
 * Logs a user in with a name and password; it closes once the server accepts them.
 */
public class LoginActivity extends Activity {

    /**
     * Protected so that a subclass can relabel the button and reuse these fields.
     */
    protected EditText mUsername;
    protected EditText mPassword;
    protected Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);
        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the button is clicked, so whatever was typed last is
                // what gets sent.
                submit(mUsername.getText().toString(), mPassword.getText().toString());
            }
        });
    }

    protected void submit(String username, String password) {
        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // Only the error matters here: null means the login succeeded, and the returned
                // user is not used.
                onDone(e);
            }
        });
    }

    /**
     * Closes on success; else shows the server's message and stays.
     */
    protected void onDone(ParseException e) {
        if (e == null) {
            finish();
        } else {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
