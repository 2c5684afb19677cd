// Plain stand-in for the Sunmi SDK (com.sunmi), written from the app's calls, not the vendor's code.
package com.sunmi.rfid;

/**
 * The settings of an inventory that reads each tag's TID after it.
 */
public class RealTimeInventoryWithTid {
    private final RFIDHelper helper;
    private final int tagCount;
    private final byte btTidWordAdd;
    private final byte btTidWordCnt;
    private final byte[] btAryPassWord;
    private final byte btRepeat;

    public RealTimeInventoryWithTid(RFIDHelper helper, int tagCount, byte btTidWordAdd, byte btTidWordCnt,
                                    byte[] btAryPassWord, byte btRepeat) {
        this.helper = helper;
        this.tagCount = tagCount;
        this.btTidWordAdd = btTidWordAdd;
        this.btTidWordCnt = btTidWordCnt;
        this.btAryPassWord = btAryPassWord;
        this.btRepeat = btRepeat;
    }

    public RFIDHelper getHelper() {
        return helper;
    }

    public int getTagCount() {
        return tagCount;
    }

    public byte getBtTidWordAdd() {
        return btTidWordAdd;
    }

    public byte getBtTidWordCnt() {
        return btTidWordCnt;
    }

    public byte[] getBtAryPassWord() {
        return btAryPassWord;
    }

    public byte getBtRepeat() {
        return btRepeat;
    }
}
