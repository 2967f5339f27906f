package com.zennobex.keyboardtrace.trace.upload.database;

public class TracePackageDbItem {

    public long id;

    public int strategyType;

    public String strategyTypeName;

    public String tracePackage;

    public long time;

    public int retry;

    /**
     * strategyType 0, 1 and 2 get a name; any other value leaves strategyTypeName null, which is
     * stored as NULL. time is the creation moment in milliseconds.
     */
    public TracePackageDbItem(String tracePackage, int strategyType) {
        this.tracePackage = tracePackage;
        this.strategyType = strategyType;
        switch (strategyType) {
            case 0:
                this.strategyTypeName = "aether";
                break;

            case 1:
                this.strategyTypeName = "tesseract";
                break;

            case 2:
                this.strategyTypeName = "scepter";
                break;

            default:

        }
        this.time = System.currentTimeMillis();
        this.retry = 0;
    }
}
