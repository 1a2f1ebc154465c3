package pl.rendator.rfcollector.parse;

/**
 * The device's and SIM's details, which a test's Context and a Measurment record both keep.
 */
public interface DeviceDetails {
    /**
     * Only setters, so code that fills in these details can fill either kind of record through
     * this one type.
     */
    void setAppVersion(String value);
    void setSdk(int value);
    void setRelease(String value);
    void setDevice(String value);
    void setHardware(String value);
    void setRadio(String value);
    void setManufacturer(String value);
    void setModel(String value);
    void setProduct(String value);
    void setDeviceId(String value);
    void setDeviceSoftwareVersion(String value);
    void setSubscriberId(String value);
    void setLine1Number(String value);
    void setSimOperator(String value);
    void setSimSerialNumber(String value);
}
