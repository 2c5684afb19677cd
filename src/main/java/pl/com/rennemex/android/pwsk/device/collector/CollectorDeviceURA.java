/*
 * Wraps an RFIDWithUHFA4 reader, held in the reader field, for a multi-antenna device with GPIO
 * lines. onInitDevice obtains the reader instance, and onConnect initializes it and applies power
 * and EPC+TID mode before publishing READY. While reader is null, most methods fall back to the
 * base class or return 0. Tags can be read in two ways: scanner() polls the reader buffer on a
 * worker thread, while startInventory() registers a callback that publishes each tag as it
 * arrives. stopInventory() publishes TERMINATING, which also ends a running scanner loop, and then
 * TERMINATED.
 */
package pl.com.rennemex.android.pwsk.device.collector;

import android.content.Context;

import com.rscja.deviceapi.RFIDWithUHFA4;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.device.PwskDeviceConstant;

public final class CollectorDeviceURA extends CollectorDevice {
  private final String TAG = "CollectorDeviceURA";

  /**
   * Null until onInitDevice obtains an instance. It is reset to null when initialization fails in
   * onConnect and in onDestroy, and every hardware method checks it before use.
   */
  public RFIDWithUHFA4 reader = null;

  public CollectorDeviceURA(Context context, int power) {
    super(context, power);
  }

  @Override
  public String getDeviceModel() {
    // Read from the device configuration rather than the reader, so a model is returned even
    // before connecting.
    return DeviceConfiguration_qcom.getModel();
  }

  @Override
  public void onInitDevice() {
    super.onInitDevice();

    if (reader == null) {
      try {
        reader = RFIDWithUHFA4.getInstance();
        PwskUtils.sleep(10);

        // A null instance gets the device-specific no-device message. An exception gets the
        // generic message and a teardown that clears reader.
        if (reader == null) {
          setState(STATE_DEVICE_FAILURE, getString(R.string.pwsk_rfid_no_device_chainway));
        } else {
          onConnect();
        }
      } catch (Exception e) {
        PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        setState(STATE_DEVICE_FAILURE, getString(R.string.pwsk_rfid_no_device_or_connection));
        onDestroy();
      }
    } else {
      // With a reader already present, initialization only reconnects.
      onConnect();
    }
  }

  @Override
  public void onConnect() {
    super.onConnect();
    try {
      if (reader == null) {
        setState(STATE_DEVICE_FAILURE, getString(R.string.pwsk_UHF_init_failure));
      } else {
        // When already connected, reader.init is skipped and READY is simply published again.
        if (!isConnected()) {
          try {
            if (reader.init(getContext())) {
              PwskUtils.sleep(10);
              int power = getPower();
              reader.setPower(power);
              // Applied after a successful init, so every read carries both EPC and TID, which the
              // tag models below take from the reader.
              reader.setEPCAndTIDMode();
              setConnected(true);
              setState(STATE_DEVICE_READY, null);
            } else {
              // A false result is turned into an exception so one catch handles both cases. That
              // catch clears reader, so the next onInitDevice fetches a fresh instance.
              throw new Exception(getString(R.string.pwsk_UHF_init_failure));
            }
          } catch (Exception e) {
            setState(STATE_DEVICE_FAILURE, getString(R.string.pwsk_UHF_init_failure));
            reader = null;
          }
        } else {
          setState(STATE_DEVICE_READY, null);
        }
      }
    } catch (Exception e) {
      PwskTracer.logDebug(TAG, "Error in [onConnect]: " + e);
      // Errors raised outside the inner try publish the exception text and tear the device down.
      setState(STATE_DEVICE_FAILURE, e.toString());
      onDestroy();
    }
  }

  @Override
  public void onDisconnect() {
    super.onDisconnect();
    setConnected(false);
  }

  @Override
  public void onDestroy() {
    // Cleared before the base teardown, so any of this class's methods called during it take their
    // null fallbacks.
    reader = null;
    super.onDestroy();
  }

  @Override
  public int[] getGPI() {
    // Starts from the base array and overwrites indices 0 to 3 by GPI name, so that array must
    // hold at least four elements. Unknown names are ignored.
    int[] intRet = super.getGPI();

    if (reader != null) {
      List<GPIStateEntity> list = reader.inputStatus();

      if (list != null) {
        for (var item : list) {
          switch (item.getGpiName()) {
            case "GPI1" -> intRet[0] = item.getGpiState();
            case "GPI2" -> intRet[1] = item.getGpiState();
            case "GPI3" -> intRet[2] = item.getGpiState();
            case "GPI4" -> intRet[3] = item.getGpiState();
          }
        }
      }
    }

    return intRet;
  }

  @Override
  public boolean setGPO(int index, boolean on) {
    if (reader == null)
      return super.setGPO(index, on);

    // Indices are zero-based against the reader's one-based outputs: index 0 drives output1 and
    // index 3 drives output4. Any other index goes to the base class.
    switch (index) {
      case 3:
        if (on) {
          return reader.output4On();
        } else {
          return reader.output4Off();
        }
      case 2:
        if (on) {
          return reader.output3On();
        } else {
          return reader.output3Off();
        }
      case 1:
        if (on) {
          return reader.output2On();
        } else {
          return reader.output2Off();
        }
      case 0:
        if (on) {
          return reader.output1On();
        } else {
          return reader.output1Off();
        }
    }

    return super.setGPO(index, on);
  }

  @Override
  public void setAntennaPower(int[] power) {
    if (reader == null) {
      super.setAntennaPower(power);
      return;
    }

    for (int i = 0; i < power.length; i++) {
      // Each antenna gets at least MIN_POWER_URA4, so a lower requested value is raised to that
      // minimum. Entries past index 3 are ignored.
      int antennaPower = Math.max(power[i], PwskDeviceConstant.MIN_POWER_URA4);
      switch (i) {
        case 0 -> reader.setAntennaPower(AntennaEnum.ANT1, antennaPower);
        case 1 -> reader.setAntennaPower(AntennaEnum.ANT2, antennaPower);
        case 2 -> reader.setAntennaPower(AntennaEnum.ANT3, antennaPower);
        case 3 -> reader.setAntennaPower(AntennaEnum.ANT4, antennaPower);
      }
    }
  }

  @Override
  public void setAntennaState(boolean[] state) {
    // The base class receives the state even with no reader. The four reads below need at least
    // four elements, or an ArrayIndexOutOfBoundsException is thrown.
    super.setAntennaState(state);
    if (reader == null) return;

    List<AntennaState> listAntenna;//设置天线启用状态
    listAntenna = new ArrayList<AntennaState>();
    listAntenna.add(new AntennaState(AntennaEnum.ANT1, state[0]));
    listAntenna.add(new AntennaState(AntennaEnum.ANT2, state[1]));
    listAntenna.add(new AntennaState(AntennaEnum.ANT3, state[2]));
    listAntenna.add(new AntennaState(AntennaEnum.ANT4, state[3]));
    reader.setANT(listAntenna);
  }

  @Override
  public void setPower(int overallLevel) {
    super.setPower(overallLevel);
    if (reader == null) return;
    // The base keeps the level, which onConnect later reads through getPower() for the next
    // connection.
    reader.setPower(overallLevel);
  }

  @Override
  public int getDevicePower() {
    // 0 means no reader, not a measured power.
    if (reader == null) return 0;
    return reader.getPower();
  }

  @Override
  public int getDeviceTemperature() {
    if (reader == null) return 0;
    return reader.getTemperature();
  }

  @Override
  public void led() {
    super.led();
    if (reader == null) return;
    reader.led();
  }

  @Override
  public void scanner(boolean nonStop) {
    super.scanner(nonStop);
    // With no reader, this returns without publishing START or TERMINATED, unlike the worker path
    // below, which always ends with TERMINATED.
    if (reader == null) return;

    final var executor = Executors.newSingleThreadExecutor();

    executor.execute(() -> {
      try {
        setState(STATE_SCANNER_START, null);

        if (isConnected()) {
          // If the inventory fails to start, the loop is skipped and only STATE_SCANNER_TERMINATED follows.
          if (reader.startInventoryTag()) {
            setState(STATE_SCANNER_RUNNING, null);

            while (!Thread.currentThread().isInterrupted()) {
              if (!isConnected()) break;
              if (getState() == STATE_SCANNER_TERMINATING) break;
              if (!(isNonStopScanner() || isScanning())) break;

              if (isInReadingMode()) {
                if (getState() != STATE_SCANNER_RUNNING) {
                  setState(STATE_SCANNER_RUNNING, null);
                }

                // Polls the reader's buffer, which yields null when no tag is waiting, so the loop
                // just tries again.
                UHFTAGInfo uhfTagInfo = reader.readTagFromBuffer();
                if (uhfTagInfo != null) {
                  // Unlike the callback path, these tags carry the current time as their
                  // timestamp.
                  setState(STATE_SCANNER_TAG,
                      new CollectorTagModel(
                          uhfTagInfo.getTid(),
                          uhfTagInfo.getEPC(),
                          uhfTagInfo.getRssi(),
                          uhfTagInfo.getAnt(),
                          Calendar.getInstance().getTimeInMillis()));

                  // In single-shot mode, the first tag read ends the loop on its next check.
                  if (!isNonStopScanner()) setState(STATE_SCANNER_TERMINATING, null);
                }
              } else {
                if (getState() != STATE_SCANNER_PAUSED) {
                  setState(STATE_SCANNER_PAUSED, null);
                }
              }
            }

            // Stop errors are swallowed so that STATE_SCANNER_TERMINATED is still set after the loop.
            try {
              reader.stopInventory();
            } catch (Exception e2) {
              // do nothing
            }
          }
        }
      } catch (Exception e) {
        PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
      }

      setState(STATE_SCANNER_TERMINATED, null);
    });
  }

  @Override
  public void startInventory() {
    super.startInventory();
    // Acts as a toggle: if inventory is already running, or there is no reader, the call stops
    // instead of starting.
    if ((reader == null) || reader.isInventorying()) {
      stopInventory();
    } else {
      setState(STATE_SCANNER_START, null);
      try {
        // Each tag is published from the reader's callback with timestamp -1. Unlike scanner(),
        // there is no reading-mode or single-shot check here.
        reader.setInventoryCallback(info -> {
          if (info != null) {
            setState(STATE_SCANNER_TAG,
                new CollectorTagModel(
                    info.getTid(),
                    info.getEPC(),
                    info.getRssi(),
                    info.getAnt(),
                    -1
                ));
          }
        });

        if (reader.startInventoryTag()) {
          if (getState() != STATE_SCANNER_RUNNING) {
            // update state
            setState(STATE_SCANNER_RUNNING, null);
          }
        } else {
          // A refused start is published as a device failure with no message payload.
          setState(STATE_DEVICE_FAILURE, null);
        }
      } catch (Exception e) {
        PwskTracer.logUHF(TAG, "Error in [startInventory]: " + e);
      }
    }
  }

  @Override
  public void stopInventory() {
    super.stopInventory();
    // Without a reader, neither TERMINATING nor TERMINATED is published.
    if (reader == null) return;

    try {
      // STATE_SCANNER_TERMINATING is set before the hardware stop so that a running scanner loop exits. finally
      // sets 29 even if the stop throws.
      setState(STATE_SCANNER_TERMINATING, null);
      reader.stopInventory();
    } catch (Exception e) {
      PwskTracer.logUHF(TAG, "Error in [stopInventory]: " + e);
    } finally {
      setState(STATE_SCANNER_TERMINATED, null);
    }
  }
}
