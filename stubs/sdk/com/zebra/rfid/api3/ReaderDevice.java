// Plain stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), written from the app's calls,
// not the vendor's code.
package com.zebra.rfid.api3;

public class ReaderDevice {
    private final String name;
    private final RFIDReader reader;

    ReaderDevice(String name, RFIDReader reader) {
        this.name = name;
        this.reader = reader;
    }

    public String getName() {
        return name;
    }

    public RFIDReader getRFIDReader() {
        return reader;
    }
}
