/*
 * Holds one collected measurement as a Parse object. Each setter writes a single named key with
 * put, and only the user has a getter. The keys cover device build details, telephony identifiers,
 * a data version and an attached ParseFile. Nothing is saved here, so a caller fills whichever
 * keys it has, in any order, and then saves the object itself.
 */
package pl.rendator.rfcollector.parse;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * The annotation value is the server-side class these keys are stored under. Each string passed to
 * put becomes a column of that class, so renaming a key changes where the value lands.
 */
@ParseClassName("Measurment")
public class Measurment extends ParseObject implements DeviceDetails {

    public ParseUser getUser() {
        return getParseUser("user");
    }

    public void setUser(ParseUser value) {
        put("user", value);
    }

    public void setAppVersion(String value) {
        put("appVersion", value);
    }

    public void setSdk(int value) {
        put("sdk", value);
    }

    public void setRelease(String value) {
        put("release", value);
    }

    public void setDevice(String value) {
        put("device", value);
    }

    public void setHardware(String value) {
        put("hardware", value);
    }

    public void setRadio(String value) {
        put("radio", value);
    }

    public void setManufacturer(String value) {
        put("manufacturer", value);
    }

    public void setModel(String value) {
        put("model", value);
    }

    public void setProduct(String value) {
        put("product", value);
    }

    public void setDataVersion(int value) {
        put("dataVersion", value);
    }

    /**
     * Only a reference to the file is stored in the "data" key. The file's contents travel with
     * the ParseFile object itself.
     */
    public void setData(ParseFile file) {
        put("data", file);
    }

    public void setDeviceId(String value) {
        put("deviceId", value);
    }

    public void setDeviceSoftwareVersion(String value) {
        put("deviceSoftwareVersion", value);
    }

    public void setSubscriberId(String value) {
        put("subscriberId", value);
    }

    public void setLine1Number(String value) {
        put("line1Number", value);
    }

    public void setSimOperator(String value) {
        put("simOperator", value);
    }

    public void setSimSerialNumber(String value) {
        put("simSerialNumber", value);
    }
}
