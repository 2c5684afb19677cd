// Plain stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), written from the app's calls,
// not the vendor's code.
package com.zebra.rfid.api3;

import android.content.Context;

import java.util.ArrayList;

/**
 * Lists one reader device on every transport.
 */
public class Readers {

    public interface RFIDReaderEventHandler {
        void RFIDReaderAppeared(ReaderDevice readerDevice);

        void RFIDReaderDisappeared(ReaderDevice readerDevice);
    }

    private final ReaderDevice device = new ReaderDevice("RFID reader", new RFIDReader("RFID reader"));
    private ENUM_TRANSPORT transport;

    public Readers(Context context, ENUM_TRANSPORT transport) {
        this.transport = transport;
    }

    /**
     * No reader appears or disappears during a run, so the handler is never called.
     */
    public static void attach(RFIDReaderEventHandler handler) {
    }

    public static void deattach(RFIDReaderEventHandler handler) {
    }

    /**
     * This always lists the same single device, whatever the transport; the Zebra SDK lists the
     * readers it actually finds.
     */
    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() {
        ArrayList<ReaderDevice> list = new ArrayList<>();
        list.add(device);
        return list;
    }

    public void setTransport(ENUM_TRANSPORT transport) {
        this.transport = transport;
    }

    public void Dispose() {
    }
}
