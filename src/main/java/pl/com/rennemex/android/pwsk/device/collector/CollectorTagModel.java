/*
 * Holds one tag read and normalizes every field in its setters, filling in defaults, trimming and
 * upper-casing. Identity rests on the TID alone. Two static helpers pad text to an EPC length and
 * map an RSSI value to a distance figure.
 */
package pl.com.rennemex.android.pwsk.device.collector;

import java.util.Objects;

import pl.com.rennemex.android.pwsk.PwskUtils;

public class CollectorTagModel {

    public final static int EPC_STRING_MAX_256 = 64;
    public final static int EPC_STRING_MAX_96 = 24;

    /**
     * CollectorDeviceZebra.writeTag treats a null lockPassword as "do not lock".
     */
    private String password = "0";
    private String lockPassword = null;
    private String epc;
    private String tid;
    private String rssi;
    private String antenna;
    private String user;
    private String sourceTextEPC;
    private long time;

    public CollectorTagModel(String tmpTid, String tmpEpc, String tmpRSSI, String tmpAntenna, long tmpTime) {
        setTID(tmpTid);
        setEPC(tmpEpc);
        setUser(null);
        setRssi(tmpRSSI);
        setAntenna(tmpAntenna);
        setTime(tmpTime);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLockPassword() {
        return lockPassword;
    }

    public void setLockPassword(String lock) {
        this.lockPassword = lock;
    }

    public String getAntenna() {
        return antenna;
    }

    public void setAntenna(String antenna) {
        this.antenna = antenna == null || antenna.isEmpty() ? "1" : antenna;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time < 0 ? -1 : time;
    }

    public String getTID() {
        return tid;
    }

    public void setTID(String tid) {
        // A TID of 16 or 24 zeros counts as absent and becomes "", like null or empty. The zero
        // check runs before trimming.
        this.tid = tid == null || tid.isEmpty() || tid.equals("0000000000000000") || tid.equals("000000000000000000000000") ? "" : tid.trim().toUpperCase();
    }

    public void setEPC(String epc) {
        this.epc = epc == null ? "" : epc.trim().toUpperCase();
    }

    public String getEPC() {
        return epc;
    }

    public void setUser(String user) {
        this.user = user == null ? "" : user.trim().toUpperCase();
    }

    public String getUser() {
        return user;
    }

    public void setSourceTextEPC(String sourceTextEPC) {
        this.sourceTextEPC = sourceTextEPC == null ? "" : sourceTextEPC.trim();
    }

    public String getSourceTextEPC() {
        return this.sourceTextEPC;
    }

    public String epcToText() {
        return epc;
    }

    /**
     * Cuts the text to 64 characters, then pads it with "0" to 24 or 64 characters. For example,
     * "abc" becomes "ABC" plus 21 zeros, a 30-character text is padded to 64, and a 70-character
     * text is cut to 64.
     */
    public static String textToEPC(String text) {
        if (text == null) {
            text = "";
        }

        if (text.length() > EPC_STRING_MAX_256) {
            text = text.substring(0, EPC_STRING_MAX_256);
        }

        StringBuilder builder = new StringBuilder(text);
        int utilMax = text.length() > EPC_STRING_MAX_96 ? EPC_STRING_MAX_256 : EPC_STRING_MAX_96;
        while (builder.length() < utilMax) {
            builder.append("0");
        }

        return builder.toString().toUpperCase();
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        // A null value becomes "-100.0", and commas become dots, so "-55,5" becomes "-55.5".
        this.rssi = rssi == null ? "-100.0" : rssi.trim().replace(",", ".");
    }

    /**
     * Maps RSSI bands between 0 and 95 to falling values, for example 65 to 70 and 90 to 15.
     * Everything outside them gives 5. Which edges each band includes depends on
     * PwskUtils.inRange.
     */
    public static int getDistanceByRSSI(double rssi) {
        if (PwskUtils.inRange(0, rssi,50)) {
            return 100;
        }
        else if (PwskUtils.inRange(50, rssi,60)) {
            return 85;
        }
        else if (PwskUtils.inRange(60, rssi,70)) {
            return 70;
        }
        else if (PwskUtils.inRange(70, rssi,75)) {
            return 55;
        }
        else if (PwskUtils.inRange(75, rssi,85)) {
            return 30;
        }
        else if (PwskUtils.inRange(85, rssi,95)) {
            return 15;
        }
        return 5;
    }

    @Override
    public String toString() {
        return "TID=" + (tid == null ? "null" : tid) + " | EPC=" + (epc == null ? "null" : epc) + " | RSSI=" + (rssi == null ? "null" : rssi);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CollectorTagModel)) return false;
        CollectorTagModel that = (CollectorTagModel) o;
        // Only the TID is compared, so reads with different EPC or RSSI are equal, and so are any
        // two reads whose TID was normalized to "".
        return Objects.equals(tid, that.tid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tid);
    }
}
