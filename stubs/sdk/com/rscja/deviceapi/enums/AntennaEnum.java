// Plain stand-in for the Chainway SDK (com.rscja), written from the app's calls, not the vendor's
// code.
package com.rscja.deviceapi.enums;

public enum AntennaEnum {
    ANT1, ANT2, ANT3, ANT4
}
