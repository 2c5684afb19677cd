// Plain stand-in for the Chainway SDK (com.rscja), written from the app's calls, not the vendor's
// code.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private final String epc;
    private final String tid;
    private final String rssi;
    private final String ant;

    public UHFTAGInfo(String epc, String tid, String rssi, String ant) {
        this.epc = epc;
        this.tid = tid;
        this.rssi = rssi;
        this.ant = ant;
    }

    public String getEPC() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public String getRssi() {
        return rssi;
    }

    public String getAnt() {
        return ant;
    }
}
