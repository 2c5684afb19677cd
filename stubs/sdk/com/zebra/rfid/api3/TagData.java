// Plain stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), written from the app's calls,
// not the vendor's code.
package com.zebra.rfid.api3;

public class TagData {
    private String tagID;
    private String memoryBankData;
    private int peakRSSI;

    public TagData() {
    }

    TagData(String tagID, String memoryBankData, int peakRSSI) {
        this.tagID = tagID;
        this.memoryBankData = memoryBankData;
        this.peakRSSI = peakRSSI;
    }

    /**
     * The tag's EPC.
     */
    public String getTagID() {
        return tagID;
    }

    /**
     * The bank read by the running read event: the TID for MEMORY_BANK_TID, else the EPC.
     */
    public String getMemoryBankData() {
        return memoryBankData;
    }

    public int getPeakRSSI() {
        return peakRSSI;
    }
}
