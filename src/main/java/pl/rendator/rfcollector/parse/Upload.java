/*
 * Describes an upload speed test stored under the Parse class "Upload". It adds a post length to
 * the fields BaseSpeedTest already keeps. It can turn itself into an HttpTest that is set up to
 * send data upstream.
 */
package pl.rendator.rfcollector.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import pl.rendator.rfcollector.check.HttpTest;
import pl.rendator.rfcollector.check.Test;

@ParseClassName("Upload")
public class Upload extends BaseSpeedTest {

    public static final String POST_LENGTH_FIELD = "postLength";

    @Override
    public TestType getType() {
        return BaseTest.TestType.UPLOAD;
    }
    public int getPostLength() {
        return getInt(POST_LENGTH_FIELD);
    }

    public void setPostLength(int value) {
        put(POST_LENGTH_FIELD, value);
    }

    /**
     * Builds an untyped query by class name, so results come back as plain ParseObject.
     * getUploadQuery below returns typed Upload results instead.
     */
    public static ParseQuery<ParseObject> getQuery() {
        return ParseQuery.getQuery("Upload");
    }

    public static ParseQuery<Upload> getUploadQuery() {
        return ParseQuery.getQuery(Upload.class);
    }

    @Override
    public void toTest(Test test) {
        // The base class copies the shared settings first, and the upload-specific ones are added
        // after it.
        super.toTest(test);

        // The cast fails with ClassCastException if the given Test is not an HttpTest.
        final HttpTest t = (HttpTest) test;

        t.setUpstream();
        t.setSendDataChunk(getChunk());
        // The post length comes straight from the stored int. getInt gives 0 when the key was
        // never set.
        t.setPostDataLenght(getPostLength());
    }
}
