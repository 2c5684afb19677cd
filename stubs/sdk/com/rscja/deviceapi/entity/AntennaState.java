// Plain stand-in for the Chainway SDK (com.rscja), written from the app's calls, not the vendor's
// code.
package com.rscja.deviceapi.entity;

import com.rscja.deviceapi.enums.AntennaEnum;

public class AntennaState {
    private final AntennaEnum antenna;
    private final boolean enable;

    public AntennaState(AntennaEnum antenna, boolean enable) {
        this.antenna = antenna;
        this.enable = enable;
    }
}
