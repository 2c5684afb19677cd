/*
 * Drives the built-in reader through the RFIDManager singleton. onConnect connects the manager
 * once and pushes the stored power. scanner() calls inventory(false), which registers readerCall
 * and starts one inventory round. The reader then reports tags to onTag and the end of each round
 * to onSuccess. onSuccess calls inventory again with isStopped(), which either starts another
 * round or unregisters the callback and publishes STATE_SCANNER_TERMINATED, so continuous scanning
 * is a chain of rounds that these callbacks drive. onFailed reports a device failure and stops the
 * chain.
 */
package pl.com.rennemex.android.pwsk.device.collector;

import android.content.Context;

import com.sunmi.rfid.RFIDManager;
import com.sunmi.rfid.ReaderCall;
import com.sunmi.rfid.entity.DataParameter;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;

public class CollectorDeviceSunmi extends CollectorDevice {
  private final String TAG = "CollectorDeviceSunmi";

  /**
   * Created once in the constructor and reused. inventory(false) registers it before each round,
   * and inventory(true) unregisters it.
   */
  private final ReaderCall readerCall;

  public CollectorDeviceSunmi(Context context, int power) {
    super(context, power);
    readerCall = new ReaderCall() {

      @Override
      public void onSuccess(byte cmd, DataParameter data) {
        if (data != null) {
          PwskTracer.logUHF(TAG, "onSuccess: cmd: " + Integer.toHexString(cmd) +
              "| time: " + (data.getLong("end_time") - data.getLong("start_time")));
        }

        // Only round completions for these two commands drive the chain. In single-shot mode
        // TERMINATING is set first, so isStopped() is true and inventory(true) ends scanning after
        // the current round.
        if (cmd == -119 || cmd == -117) {
          if (!isNonStopScanner()) setState(STATE_SCANNER_TERMINATING, null);
          inventory(isStopped());
        }
      }

      @Override
      public void onTag(byte cmd, byte flag, DataParameter data) {
        // Reports with other commands or flags are ignored entirely, including for state changes.
        if (data != null && (cmd == -119 || cmd == -117) &&
            (flag == 1 || flag == 2)) {
          PwskTracer.logUHF(TAG, "onTag: cmd=" + Integer.toHexString(cmd) +
              "| state=" + flag + "| tag: " + data);

          if (isInReadingMode()) {
            if (getState() != STATE_SCANNER_RUNNING) {
              setState(STATE_SCANNER_RUNNING, null);
            }

            CollectorTagModel tagInfo = buildTagModel(data);
            // Reads with an empty TID are dropped. buildTagModel gives an empty TID for data of 24
            // characters or fewer, so those never reach STATE_SCANNER_TAG.
            if (tagInfo != null && !tagInfo.getTID().isEmpty()) {
              setState(STATE_SCANNER_TAG, tagInfo);
              if (!isNonStopScanner()) setState(STATE_SCANNER_TERMINATING, null);
            }
          } else {
            // Tags that arrive while not in reading mode are discarded, and only the PAUSED
            // transition is published.
            if (getState() != STATE_SCANNER_PAUSED) {
              setState(STATE_SCANNER_PAUSED, null);
            }
          }
        }
      }

      @Override
      public void onFailed(byte cmd, byte errCode, String errInfo) {
        if (errInfo == null)
          errInfo = "";
        PwskTracer.logUHF(TAG, "onFailed cmd: " + Integer.toHexString(cmd) +
            "| error: " + errCode + "| message: " + errInfo);
        // Every failure is reported with the same no-device message, and inventory(true) then
        // stops the chain.
        setState(STATE_DEVICE_FAILURE, getString(R.string.pwsk_rfid_no_device_or_connection));
        inventory(true);
      }
    };
  }

  @Override
  public void onInitDevice() {
    super.onInitDevice();
    onConnect();
  }

  @Override
  public void onConnect() {
    super.onConnect();
    try {
      // The manager is connected only if it is not already, and the stored power is pushed to the
      // hardware right after connecting.
      if (!RFIDManager.getInstance().isConnect()) {
        RFIDManager.getInstance().setPrintLog(true);
        RFIDManager.getInstance().connect(getContext());
        setPower(getPower());
      }
      // READY is published before setConnected(true), so a listener that reads isConnected() while
      // handling READY still sees the previous value.
      setState(STATE_DEVICE_READY, null);
      setConnected(true);
    } catch (Exception e) {
      setState(STATE_DEVICE_FAILURE, e.toString());
      // Any exception while connecting publishes its text as the failure payload and tears the
      // device down.
      onDestroy();
    }
  }

  @Override
  public void onDisconnect() {
    super.onDisconnect();
    RFIDManager.getInstance().disconnect();
    setConnected(false);
  }

  @Override
  public String getDeviceModel() {
    // The hardware model is queried only when the manager is connected and has a helper. An
    // unmatched code gives "Unknown", and an exception or missing connection falls back to the
    // base model.
    if (RFIDManager.getInstance().isConnect()) {
      if (RFIDManager.getInstance().getHelper() != null) {
        try {
          return switch (RFIDManager.getInstance().getHelper().getScanModel()) {
            case 101 -> "UHF R2000";
            case 102 -> "Inner";
            case 103 -> "UHF S7100";
            default -> "Unknown";
          };
        } catch (Exception e) {
          PwskTracer.logDebug(TAG, e.toString());
        }
      }
    }

    return super.getDeviceModel();
  }

  @Override
  public void setPower(int powerDb) {
    super.setPower(powerDb);
    try {
      if (RFIDManager.getInstance().getHelper() != null) {
        // The cast keeps only the low 8 bits, so levels above 127 wrap around. For example, 300 is
        // sent as 44.
        RFIDManager.getInstance().getHelper().setOutputAllPower((byte) powerDb);
      }
    } catch (Exception e) {
      PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
    }
  }

  private CollectorTagModel buildTagModel(DataParameter data) {
    String tag = data.getString("tag_epc");

    if (tag != null) {
      PwskTracer.logUHF(TAG, tag);
      // When the string has more than 24 characters, the last 24 are the TID and the EPC is
      // everything before the last 28, so the 4 characters in between are dropped. For example, a
      // 56-character string gives EPC = chars 0..27 and TID = chars 32..55.
      if (tag.length() > 24) {
        String tid = tag.substring(tag.length() - 24);
        tag = tag.substring(0, tag.length() - 28);
        return new CollectorTagModel(tid, tag, data.getString("tag_rssi"), null, -1);
      } else {
        return new CollectorTagModel("", data.getString("tag_epc"), data.getString("tag_rssi"), null, -1);
      }
    }

    return null;
  }

  /**
   * Uses the same stop conditions as the polling loops in the other collectors. It is evaluated on
   * the callback's thread at the end of each round.
   */
  private boolean isStopped() {
    return
        Thread.currentThread().isInterrupted() ||
            !isConnected() ||
            (getState() == STATE_SCANNER_TERMINATING) ||
            !(isNonStopScanner() || isScanning());
  }

  @Override
  public void scanner(boolean nonStop) {
    super.scanner(nonStop);
    // Returns as soon as the first round is started. Later rounds and the final TERMINATED state
    // come from readerCall.
    inventory(false);
  }

  public void inventory(boolean stop) {
    // With no connection or helper, nothing is registered, so no callback will ever end this scan
    // beyond the failure state.
    if (!RFIDManager.getInstance().isConnect() || RFIDManager.getInstance().getHelper() == null) {
      setState(STATE_DEVICE_FAILURE, getString(R.string.pwsk_rfid_no_device_or_connection));
      return;
    }

    if (stop) {
      // The callback is unregistered first, so no later onSuccess can restart the chain.
      // TERMINATED is then published at once.
      RFIDManager.getInstance().getHelper().unregisterReaderCall();
      RFIDManager.getInstance().getHelper().inventory((byte) 1);
      setState(STATE_SCANNER_TERMINATED, null);
    } else {
      // START is published only when isScanning() is false, so a restart from onSuccess while
      // scanning does not republish it.
      if (!isScanning()) {
        setState(STATE_SCANNER_START, null);
      }

      //开启连续盘存
      //start inventory
      RFIDManager.getInstance().getHelper().registerReaderCall(readerCall);
      //设置快速获取TID
      //Set quick access TID
      RFIDManager.getInstance().getHelper().setImpinjFastTid(true, false);
      // Each call registers readerCall again before the round starts, including the restarts made
      // from onSuccess.
      RFIDManager.getInstance().getHelper().realTimeInventory((byte) 1);
    }
  }
}
