// Plain stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), written from the app's calls,
// not the vendor's code.
package com.zebra.rfid.api3;

/**
 * Only session S0 is defined here; the Zebra SDK also has sessions S1 to S3.
 */
public enum SESSION {
    SESSION_S0
}
