// Plain stand-in for the Chainway SDK (com.rscja), written from the app's calls, not the vendor's
// code.
package com.rscja.deviceapi.entity;

public class BarcodeEntity {
    private final int resultCode;
    private final String barcodeData;
    private final int errCode;

    public BarcodeEntity(int resultCode, String barcodeData, int errCode) {
        this.resultCode = resultCode;
        this.barcodeData = barcodeData;
        this.errCode = errCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public int getErrCode() {
        return errCode;
    }
}
