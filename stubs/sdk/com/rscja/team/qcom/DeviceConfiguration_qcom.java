// Plain stand-in for the Chainway SDK (com.rscja), written from the app's calls, not the vendor's
// code.
package com.rscja.team.qcom;

import android.os.Build;

public class DeviceConfiguration_qcom {

    /**
     * The model the system reports.
     */
    public static String getModel() {
        return Build.MODEL;
    }
}
