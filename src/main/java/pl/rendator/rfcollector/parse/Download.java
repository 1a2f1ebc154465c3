/*
 * Download speed record that adds a file name to the shared speed-test fields. Its toTest, after
 * the shared settings, switches the HttpTest to downstream, uses the chunk value as the buffer
 * size and passes the file.
 */
package pl.rendator.rfcollector.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import pl.rendator.rfcollector.check.HttpTest;
import pl.rendator.rfcollector.check.Test;

@ParseClassName("Download")
public class Download extends BaseSpeedTest {

    public static final String FILE_FIELD = "file";

    @Override
    public TestType getType() {
        return TestType.DOWNLOAD;
    }

    public String getFile() {
        return getString(FILE_FIELD);
    }

    public void setFile(String value) {
        put(FILE_FIELD, value);
    }

    /**
     * Untyped query for the BaseTest helpers that take ParseQuery<ParseObject>; the typed one
     * below fits getLast.
     */
    public static ParseQuery<ParseObject> getQuery() {
        return ParseQuery.getQuery("Download");
    }

    public static ParseQuery<Download> getDownloadQuery() {
        return ParseQuery.getQuery(Download.class);
    }

    @Override
    public void toTest(Test test) {
        super.toTest(test);
        HttpTest httpTest = (HttpTest) test;

        httpTest.setDownstream();
        httpTest.setBufferSize(getChunk());
        httpTest.setFile(getFile());
    }
}
