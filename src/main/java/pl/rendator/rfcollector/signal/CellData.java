/*
 * Takes a snapshot of the serving cell's identity from an Android CellLocation. Each field is a
 * labelled RawSignalValue that starts from the value passed to its constructor. create() returns
 * an object with every field still at that starting value. create(CellLocation) fills either the
 * GSM group (CID, LAC, PSC) or the CDMA group (base station, network, system ids), depending on
 * the runtime subtype, and leaves the other group untouched. toString prints the GSM group on one
 * line and the CDMA group on the next.
 */
package pl.rendator.rfcollector.signal;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public class CellData {
    public static final String TAG = CellData.class.getSimpleName();

    private RawSignalValue<Boolean> mIsGsm = new RawSignalValue<Boolean>("Is GSM", null, null);
    private RawSignalValue<Integer> mCid = new RawSignalValue<Integer>("CID", null, -1);
    private RawSignalValue<Integer> mLac = new RawSignalValue<Integer>("LAC", null, -1);
    private RawSignalValue<Integer> mPsc = new RawSignalValue<Integer>("PSC", null, -1);

    private RawSignalValue<Boolean> mIsCdma = new RawSignalValue<Boolean>("Is CDMA", null, null);
    private RawSignalValue<Integer> mBaseStationId = new RawSignalValue<Integer>("Base Station Id", null, -1);
    private RawSignalValue<Integer> mNetworkid = new RawSignalValue<Integer>("Network Id", null, -1);
    private RawSignalValue<Integer> mSystemId = new RawSignalValue<Integer>("System Id", null, -1);

    /**
     * The constructor is private, so instances come only from the two create factories.
     */
    private CellData() {
    }

    public RawSignalValue<Boolean> getIsGsm() {
        return mIsGsm;
    }

    public RawSignalValue<Integer> getCid() {
        return mCid;
    }

    public RawSignalValue<Integer> getLac() {
        return mLac;
    }

    public RawSignalValue<Integer> getPsc() {
        return mPsc;
    }

    public RawSignalValue<Boolean> getIsCdma() {
        return mIsCdma;
    }

    public RawSignalValue<Integer> getBaseStationId() {
        return mBaseStationId;
    }

    public RawSignalValue<Integer> getNetworkid() {
        return mNetworkid;
    }

    public RawSignalValue<Integer> getSystemId() {
        return mSystemId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb
                .append(mIsGsm)
                .append(mCid)
                .append(mLac)
                .append(mPsc)
                .append("\n");
        sb
                .append(mIsCdma)
                .append(mBaseStationId)
                .append(mNetworkid)
                .append(mSystemId);

        return sb.toString();
    }

    public static CellData create() {
        return new CellData();
    }

    public static CellData create(CellLocation cellLocation) {
        final CellData newData = new CellData();

        // instanceof is false for null, so a null location, or any other subtype, sets neither
        // flag. Every field then keeps its constructor value.
        if (cellLocation instanceof GsmCellLocation) {
            final GsmCellLocation gsmCell = (GsmCellLocation) cellLocation;
            newData.mIsGsm.setRawValue(true);
            newData.mIsCdma.setRawValue(false);
            newData.mCid.setRawValue(gsmCell.getCid());
            newData.mLac.setRawValue(gsmCell.getLac());
            newData.mPsc.setRawValue(gsmCell.getPsc());
        } else if (cellLocation instanceof CdmaCellLocation) {
            final CdmaCellLocation cdmaCell = (CdmaCellLocation) cellLocation;
            // Both flags are set explicitly, so a consumer can tell which group holds real values.
            // The GSM group keeps its constructor values here.
            newData.mIsGsm.setRawValue(false);
            newData.mIsCdma.setRawValue(true);
            
            newData.mBaseStationId.setRawValue(cdmaCell.getBaseStationId());
            newData.mNetworkid.setRawValue(cdmaCell.getNetworkId());
            newData.mSystemId.setRawValue(cdmaCell.getSystemId());
        }

        return newData;
    }
}
