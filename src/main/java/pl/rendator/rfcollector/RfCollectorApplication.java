package pl.rendator.rfcollector;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;

import pl.rendator.rfcollector.parse.Context;
import pl.rendator.rfcollector.parse.Download;
import pl.rendator.rfcollector.parse.Latency;
import pl.rendator.rfcollector.parse.Measurment;
import pl.rendator.rfcollector.parse.Upload;

/**
 * Sets up Parse: the local datastore that keeps the tests on the phone, the record classes, and
 * the server named by the parse_* strings.
 */
public class RfCollectorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Subclasses are registered before Parse.initialize, as Parse requires.
        ParseObject.registerSubclass(Context.class);
        ParseObject.registerSubclass(Measurment.class);
        ParseObject.registerSubclass(Latency.class);
        ParseObject.registerSubclass(Download.class);
        ParseObject.registerSubclass(Upload.class);
        // The local datastore is needed for the pinning and unpinning MainActivity does.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server))
                .enableLocalDataStore()
                .build());
    }
}
