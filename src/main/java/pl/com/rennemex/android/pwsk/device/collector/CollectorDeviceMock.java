/*
 * Simulates an RFID collector with no hardware, for running the app without a reader. Connecting
 * only flips the connected flag and publishes STATE_DEVICE_READY. scanner() starts a background
 * loop that, while in reading mode, repeatedly picks a random tag from a fixed list and publishes
 * it through setState, and publishes PAUSED otherwise. The loop ends on disconnect, on
 * STATE_SCANNER_TERMINATING, or when neither non-stop nor scanning mode is active, then sets
 * STATE_SCANNER_TERMINATED.
 */
package pl.com.rennemex.android.pwsk.device.collector;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskTracer;

public class CollectorDeviceMock extends CollectorDevice {
  private static final String TAG = "CollectorDeviceMock";

  /**
   * Seeded with a constant, so every instance draws the same RSSI values and the same sequence of
   * tag picks, and runs repeat exactly.
   */
  private final Random randomGenerator = new Random(75L);

  /**
   * Filled in an instance initializer that calls getMockTag, which works only because
   * randomGenerator is declared above and so is initialized first. Every tag gets an empty TID and
   * the construction time as its timestamp.
   */
  private final List<CollectorTagModel> mockTags = new ArrayList<CollectorTagModel>() {{
    // TID, EPC
    add(getMockTag("", "AABB1230010000000000000000000000"));
    add(getMockTag("", "ABCABC00100000000000000000000000"));
    add(getMockTag("", "300ED89F3350014A1DD85820"));
    add(getMockTag("", "AABB1230020000000000000000000000"));
    add(getMockTag("", "ABCABC00200000000000000000000000"));
    add(getMockTag("", "AABB1230030000000000000000000000"));
    add(getMockTag("", "300ED89F3350014A1DD857BD"));
    add(getMockTag("", "AABB1230040000000000000000000000"));
    add(getMockTag("", "ABCABC00500000000000000000000000"));
    add(getMockTag("", "300ED89F3350014A1DD858B5"));
    add(getMockTag("", "AABB1230050000000000000000000000"));
    add(getMockTag("", "AABB1230060000000000000000000000"));
    add(getMockTag("", "BCFBCF00100000000000000000000000"));
    add(getMockTag("", "300ED89F3350014A1DD857B2"));
    add(getMockTag("", "300ED89F3350014A1DD857C7"));
    add(getMockTag("", "AABB1230070000000000000000000000"));
    add(getMockTag("", "BCFBCF00200000000000000000000000"));
    add(getMockTag("", "300ED89F3350014A1DD8578F"));
    add(getMockTag("", "300ED89F3350014A1DD8579A"));

    add(getMockTag("", "E28068942000402AB564154C"));
    add(getMockTag("", "300ED89F3350014A1DD857AA"));
  }};

  public CollectorDeviceMock(Context context, int power) {
    super(context, power);
  }

  @Override
  public void onInitDevice() {
    super.onInitDevice();
    // Initializing connects at once, so the mock is ready without a separate onConnect call.
    onConnect();
  }

  @Override
  public void onConnect() {
    super.onConnect();
    setConnected(true);
    setState(STATE_DEVICE_READY, null);
  }

  @Override
  public void onDisconnect() {
    super.onDisconnect();
    setConnected(false);
  }

  @Override
  public void scanner(boolean nonStop) {
    super.scanner(nonStop);
    // A new single-thread executor is made on each call, so the loop and all its setState calls
    // run on that worker thread, not the caller's.
    final var executor = Executors.newSingleThreadExecutor();

    executor.execute(() -> {
      try {
        setState(STATE_SCANNER_START, null);

        while (!Thread.currentThread().isInterrupted()) {
          if (!isConnected()) break;
          if (getState() == STATE_SCANNER_TERMINATING) break;
          // These checks run on every pass, so a state change made from another thread stops the
          // loop on its next pass.
          if (!(isNonStopScanner() || isScanning())) break;

          if (isInReadingMode()) {
            if (getState() != STATE_SCANNER_RUNNING) {
              setState(STATE_SCANNER_RUNNING, null);
            }

            // Picks with replacement from the 21 entries (nextInt(21) gives 0..20), so the same
            // tag can be reported many times in a row.
            CollectorTagModel mockTag = mockTags.get(randomGenerator.nextInt(mockTags.size()));
            setState(STATE_SCANNER_TAG, mockTag);

            // In single-shot mode, STATE_SCANNER_TERMINATING after one tag makes the next loop check exit.
            if (!isNonStopScanner()) setState(STATE_SCANNER_TERMINATING, null);
          } else {
            // While paused the loop keeps spinning, but PAUSED is published only once, on the
            // change.
            if (getState() != STATE_SCANNER_PAUSED) {
              setState(STATE_SCANNER_PAUSED, null);
            }
          }
        }
      } catch (Exception e) {
        PwskTracer.logUHF(TAG, "Error in [scanner]: " + e);
      }

      // Reached after a normal loop exit or a caught exception, so STATE_SCANNER_TERMINATED is always set last.
      setState(STATE_SCANNER_TERMINATED, null);
    });
  }

  private CollectorTagModel getMockTag(String tid, String epc) {
    // nextInt(90) gives 0..89, so the reported RSSI ranges from -90 to -1; for example, a draw of
    // 30 yields "-60".
    int rssi = randomGenerator.nextInt(90);
    return new CollectorTagModel(tid, epc, Integer.toString(rssi - 90), "1", System.currentTimeMillis());
  }
}
