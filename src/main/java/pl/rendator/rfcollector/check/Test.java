package pl.rendator.rfcollector.check;

/**
 * One network test of a server at target:port. run() carries it out on the calling thread; other
 * threads follow it through the getters, and once isFinished() the results and, if it failed,
 * getError() hold.
 */
public abstract class Test implements Runnable {

    /**
     * Set before run; execute resolves them.
     */
    protected String mTarget;
    protected int mPort;
    /**
     * The address that the target resolved to.
     */
    protected volatile String mIp;

    private volatile boolean mFinished;
    private volatile boolean mSuccessful;
    /**
     * Empty, never null, until a failure sets it.
     */
    private volatile String mError = "";
    private volatile String mInfo = "";
    private volatile int mProgress;

    public void setTarget(String target) {
        mTarget = target;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public String getIp() {
        return mIp;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public String getError() {
        return mError;
    }

    public String getInfo() {
        return mInfo;
    }

    protected void setInfo(String info) {
        mInfo = info;
    }

    /**
     * Percent done, 0 to 100.
     */
    public int getProgress() {
        return mProgress;
    }

    protected void setProgress(int progress) {
        mProgress = progress;
    }

    public abstract String getHumanReadableResult();

    public abstract String getJSONResult();

    /**
     * The test itself; an exception ends it as failed, its message kept as the error.
     */
    protected abstract void execute() throws Exception;

    @Override
    public final void run() {
        try {
            execute();
            // Set only when execute returns normally.
            mSuccessful = true;
        } catch (Exception e) {
            // Falls back to toString when the exception has no message.
            mError = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            mProgress = 100;
            // Written last; a thread that sees it true also sees success, error and 100 progress.
            mFinished = true;
        }
    }
}
