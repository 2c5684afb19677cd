// Plain stand-in for the Chainway SDK (com.rscja), written from the app's calls, not the vendor's
// code.
package com.rscja.deviceapi.entity;

public class GPIStateEntity {
    private final String gpiName;
    private final int gpiState;

    public GPIStateEntity(String gpiName, int gpiState) {
        this.gpiName = gpiName;
        this.gpiState = gpiState;
    }

    public String getGpiName() {
        return gpiName;
    }

    public int getGpiState() {
        return gpiState;
    }
}
