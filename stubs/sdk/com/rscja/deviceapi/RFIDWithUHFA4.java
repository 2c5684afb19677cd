// Plain stand-in for the Chainway SDK (com.rscja), written from the app's calls, not the vendor's
// code.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.enums.AntennaEnum;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Four-antenna reader with four inputs and four outputs. The inputs read 0; the outputs only keep
 * their state.
 */
public class RFIDWithUHFA4 extends StubUhfReader {

    private static RFIDWithUHFA4 instance;

    private final boolean[] outputs = new boolean[4];
    private final Map<AntennaEnum, Integer> antennaPower = new EnumMap<>(AntennaEnum.class);
    private List<AntennaState> antennas = new ArrayList<>();

    public static synchronized RFIDWithUHFA4 getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHFA4();
        }
        return instance;
    }

    /**
     * A fixed room temperature in degrees Celsius.
     */
    public int getTemperature() {
        return 25;
    }

    public void led() {
    }

    public List<GPIStateEntity> inputStatus() {
        List<GPIStateEntity> list = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            list.add(new GPIStateEntity("GPI" + i, 0));
        }
        return list;
    }

    public boolean output1On() {
        return setOutput(0, true);
    }

    public boolean output1Off() {
        return setOutput(0, false);
    }

    public boolean output2On() {
        return setOutput(1, true);
    }

    public boolean output2Off() {
        return setOutput(1, false);
    }

    public boolean output3On() {
        return setOutput(2, true);
    }

    public boolean output3Off() {
        return setOutput(2, false);
    }

    public boolean output4On() {
        return setOutput(3, true);
    }

    public boolean output4Off() {
        return setOutput(3, false);
    }

    public synchronized boolean setAntennaPower(AntennaEnum antenna, int power) {
        antennaPower.put(antenna, power);
        return true;
    }

    public synchronized boolean setANT(List<AntennaState> antennas) {
        this.antennas = new ArrayList<>(antennas);
        return true;
    }

    private synchronized boolean setOutput(int index, boolean on) {
        outputs[index] = on;
        return true;
    }
}
