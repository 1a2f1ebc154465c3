/*
 * Device record stored as the Parse class "Context". Write-only setters put the app version, OS
 * release and SDK level, hardware and model names, and phone and SIM identifiers under fixed keys,
 * and BaseTest.setContext links one of these records to a test.
 */
package pl.rendator.rfcollector.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Sets the Parse class name under which these records are stored and queried.
 */
@ParseClassName("Context")
public class Context extends ParseObject implements DeviceDetails {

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
