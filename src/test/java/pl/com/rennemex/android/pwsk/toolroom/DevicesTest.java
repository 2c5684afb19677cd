/*
 * Covers the RFID readers from the settings screen that picks a device type to the Collector
 * messages that a screen's handler receives. Collector is a single shared instance: getInstance
 * with a type, power and buzzer flag makes or retunes the reader, and it reports progress to the
 * screen Handler as Message codes. The tests record those codes in reports. startReader and scan
 * wait for the codes that mean ready and done, and tearDown resets the device type and the tag
 * input so that no reader carries into the next test.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.zebra.rfid.api3.RFIDReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.com.rennemex.android.pwsk.PwskSoundPoolManager;
import pl.com.rennemex.android.pwsk.device.PwskDeviceConstant;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceChainway;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceSunmi;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceURA;
import pl.com.rennemex.android.pwsk.device.collector.CollectorDeviceZebra;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlesListActivity;
import stubserver.StubServer;

/** The RFID readers: chosen in the settings, started by the screens, scanning through the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * A tag's EPC and TID, used as reads fed in through AppStart.standInInput and as the values a
     * reported tag must carry.
     */
    private static final String EPC = "3000AAAABBBBCCCCDDDD0001";
    private static final String TID = "E28011700000020F1A2B0002";

    private final Context app = RuntimeEnvironment.getApplication();
    /** What a reader reports to a screen's handler. */
    private final List<Message> reports = new CopyOnWriteArrayList<>();
    private final Handler screen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // The looper recycles a Message once handleMessage returns, so a copy is kept, or its
            // what and obj could change later.
            reports.add(Message.obtain(message));
        }
    };

    /**
     * Leaves no tag reads queued and sets the device back to "0", the phone with no reader, so
     * later tests start without a connected Collector.
     */
    @After
    public void tearDown() {
        System.clearProperty("stub.rfid.tags");
        AppStart.useDevice("0");
    }

    @Test
    public void deviceChosenInSettingsIsTheReaderTheLoginScreenStarts() throws Exception {
        // Device type "0" is set first so that the RFID login button starts hidden and its later
        // appearance proves that the settings change took effect.
        AppStart.useDevice("0");
        final ActivityController<? extends Activity> controller = AppStart.launch();
        assertEquals(View.GONE, controller.get().findViewById(R.id.login_by_rfid).getVisibility());
        controller.get().findViewById(R.id.action_bar_settings).performClick();
        final SettingsActivity settings = AppStart.next(controller.get(), SettingsActivity.class).get();
        // The first preference opens the device subscreen, which replaces the fragment. That is
        // why preferences() is called again afterwards instead of reusing the old fragment.
        preferences(settings).getPreferenceScreen().getPreference(0).performClick();
        AppStart.idle();
        final PreferenceFragmentCompat device = preferences(settings);
        final ListPreference type = device.findPreference(app.getString(R.string.pref_device_type_key));
        // The value is stored only if the change listener accepts it, the same order the
        // preference follows for a real choice, so the app's own checks still run.
        if (type.callChangeListener("1")) type.setValue("1");
        ((SeekBarPreference) device.findPreference(app.getString(R.string.pref_uhf_power_finder_key))).setValue(100);
        settings.finish();
        // Handing the settings result back to the login screen is what makes it build the reader
        // for the new type.
        AppStart.returnResult(controller.get(), settings);

        final Activity login = controller.get();
        assertTrue(Collector.getCollector().getDevice() instanceof CollectorDeviceChainway);
        assertTrue(AppStart.idleUntil(Collector::isConnected));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_by_rfid).getVisibility());
        // The reader's power must be the 100% finder setting converted for type "1".
        assertEquals(Collector.convertToPower("1", 100), RFIDWithUHFUART.getInstance().getPower());
        login.findViewById(R.id.login_by_rfid).performClick();
        assertTrue(AppStart.idleUntil(() -> RFIDWithUHFUART.getInstance().isInventorying()));
        // the trigger pauses the reading, and the login screen then stops the scanner
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY));
        assertTrue(AppStart.idleUntil(() -> !RFIDWithUHFUART.getInstance().isInventorying()
                && login.findViewById(R.id.login_by_rfid).isEnabled()));
    }

    @Test
    public void toolCardsUhfScanShowsTheCardOfTheTag() throws Exception {
        // This test starts its own server and stops it in finally, so the server is stopped even
        // when an assert fails.
        final StubServer server = AppStart.startServer();
        try {
            AppStart.useDevice("1");
            final MainActivity main = AppStart.login("adam", "adam123");
            main.findViewById(R.id.app_menu_good_cards).performClick();
            final ArticlesListActivity list = AppStart.next(main, ArticlesListActivity.class).get();
            final RecyclerView cards = list.findViewById(R.id.recycler);
            // The list must first hold more than one card, so a drop to exactly one after the scan
            // shows that the scan filtered it.
            assertTrue(AppStart.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 1));
            assertTrue(AppStart.idleUntil(Collector::isConnected));
            // One read: EPC, then TID, then a signal value, separated by commas.
            AppStart.standInInput("stub.rfid.tags", EPC + "," + TID + ",-52");
            list.findViewById(R.id.filter_by_scanner).performClick();
            assertTrue(AppStart.idleUntil(() -> cards.getAdapter().getItemCount() == 1));
            assertTrue(AppStart.screenText(cards).contains("Wiertarka udarowa"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void eachDeviceTypeMakesItsReaderWhichReportsTheTag() throws Exception {
        AppStart.standInInput("stub.rfid.tags", EPC + "," + TID + ",-52");
        // Maps each device-type code to the reader class that Collector must build for it. Map.of
        // gives no fixed order, so every pass sets up its own reader through startReader and does
        // not depend on the one before.
        final Map<String, Class<?>> readers = Map.of("1", CollectorDeviceChainway.class, "11", CollectorDeviceChainway.class,
                "12", CollectorDeviceChainway.class, "9", CollectorDeviceURA.class, "2", CollectorDeviceZebra.class,
                "3", CollectorDeviceZebra.class, "4", CollectorDeviceSunmi.class);
        for (Map.Entry<String, Class<?>> reader : readers.entrySet()) {
            final String type = reader.getKey();
            startReader(type, false);
            assertEquals(type, reader.getValue(), Collector.getCollector().getDevice().getClass());
            Collector.startReadingMode();
            Collector.startScanner(false);
            // Code 29 is the one scan() also waits for. The report with code 25 carries the
            // CollectorTagModel in obj, and the first such report is checked.
            assertTrue(type, AppStart.idleUntil(() -> reported(29)));
            final CollectorTagModel tag = (CollectorTagModel) reports.stream().filter(m -> m.what == 25).findFirst().orElseThrow().obj;
            assertEquals(type, TID, tag.getTID());
            assertEquals(type, EPC, tag.getEPC());
        }
        // Going back to "0" through getInstance must leave no device ready, unlike every reader
        // type above.
        AppStart.useDevice("0");
        Collector.getInstance(app, "0", 0, false, false, screen);
        assertFalse(Collector.isDeviceReady());
    }

    @Test
    public void zebraReaderTakesThePowerOnConnectAndOnChange() throws Exception {
        startReader("2", false);
        // The Zebra reader object is private, so it is read by reflection to look at antenna 1's
        // power index.
        final RFIDReader reader = ReflectionHelpers.getField(Collector.getCollector().getDevice(), "reader");
        assertEquals(Collector.convertToPower("2", 50), reader.Config.Antennas.getAntennaRfConfig(1).getTransmitPowerIndex());
        // the next screen asks for another power
        Collector.getInstance(app, "2", Collector.convertToPower("2", 100), false, false, screen);
        assertEquals(Collector.convertToPower("2", 100), reader.Config.Antennas.getAntennaRfConfig(1).getTransmitPowerIndex());
    }

    @Test
    public void readerBeepsOnEachTagOnlyWithItsBuzzerOn() throws Exception {
        AppStart.standInInput("stub.rfid.tags", EPC + "," + TID + ",-52");
        startReader("1", true);
        // The played list is cleared before each scan, so each check counts only the sounds from
        // that scan.
        final SoundPool sounds = ReflectionHelpers.getField(PwskSoundPoolManager.getInstance(app), "soundPool");
        shadowOf(sounds).clearPlayed();
        scan();
        assertTrue(shadowOf(sounds).wasResourcePlayed(pl.com.rennemex.android.pwsk.R.raw.beep_ok));
        assertFalse(shadowOf(sounds).wasResourcePlayed(pl.com.rennemex.android.pwsk.R.raw.beep_error));

        // the next screen wants no buzzer
        Collector.getInstance(app, "1", 19, false, false, screen);
        shadowOf(sounds).clearPlayed();
        scan();
        assertFalse(shadowOf(sounds).wasResourcePlayed(pl.com.rennemex.android.pwsk.R.raw.beep_ok));
    }

    @Test
    public void powerPercentStartsAtEachReadersLowestPower() {
        // 0% maps to each reader's lowest power. The Sunmi line checks its highest power at 100%
        // instead.
        assertEquals(PwskDeviceConstant.MIN_POWER_C72, Collector.convertToPower("1", 0));
        assertEquals(PwskDeviceConstant.MIN_POWER_MC51, Collector.convertToPower("12", 0));
        assertEquals(PwskDeviceConstant.MIN_POWER_P80, Collector.convertToPower("11", 0));
        assertEquals(PwskDeviceConstant.MIN_POWER_URA4, Collector.convertToPower("9", 0));
        assertEquals(PwskDeviceConstant.MIN_POWER_ZEBRA, Collector.convertToPower("3", 0));
        assertEquals(PwskDeviceConstant.MAX_POWER_SUNMI, Collector.convertToPower("4", 100));
        // and ends at its highest
        assertEquals(PwskDeviceConstant.MAX_POWER_C72, Collector.convertToPower("1", 100));
        assertEquals(PwskDeviceConstant.MAX_POWER_ZEBRA, Collector.convertToPower("3", 100));
        // no setting counts as 50%; a phone has no reader power
        assertEquals(Collector.convertToPower("1", 50), Collector.convertToPower("1", -1));
        assertEquals(0, Collector.convertToPower("0", 100));
    }

    @Test
    public void triggerKeysCountOnReaderDevicesOnly() {
        // Every reader type counts as UHF; the phone, type 0, does not.
        for (int type : new int[] {1, 2, 3, 4, 9, 11, 12}) assertTrue(PwskDeviceUtils.isDeviceUHF(type));
        assertFalse(PwskDeviceUtils.isDeviceUHF(0));
        assertTrue(PwskDeviceUtils.isUHFKeyCode(1, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY));
        assertTrue(PwskDeviceUtils.isUHFKeyCode(12, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_MC51));
        assertFalse(PwskDeviceUtils.isUHFKeyCode(0, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY));
        // the P80's two trigger codes scan barcodes and count as its UHF trigger; on other devices neither
        assertTrue(PwskDeviceUtils.isBarcodeKeyCode(11, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_P80_V09));
        assertTrue(PwskDeviceUtils.isUHFKeyCode(11, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_P80_V13));
        assertFalse(PwskDeviceUtils.isBarcodeKeyCode(1, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_P80_V09));
        assertFalse(PwskDeviceUtils.isUHFKeyCode(1, PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_P80_V13));
    }

    @Test
    public void tagsAreOneTagByTheirTid() throws Exception {
        // The TID and EPC are trimmed and upper-cased, so this lower-case TID padded with spaces
        // becomes equal to TID.
        final CollectorTagModel tag = new CollectorTagModel(" e28011700000020f1a2b0002 ", "3000aaaa", null, null, -1);
        assertEquals(TID, tag.getTID());
        assertEquals("3000AAAA", tag.getEPC());
        // Tags are equal when their TIDs match, even if the EPC, signal and other values differ. A
        // different TID makes a different tag.
        assertEquals(tag, new CollectorTagModel(TID, "3000BBBB", "-60", "2", 0));
        assertNotEquals(tag, new CollectorTagModel("E28011700000020F1A2B0003", "3000AAAA", null, null, -1));
        assertEquals("", new CollectorTagModel("000000000000000000000000", EPC, null, null, -1).getTID());

        // a continuous scan reports a tag once however often the reader sees it; a read without TID not at all
        AppStart.standInInput("stub.rfid.tags", EPC + "," + TID, EPC + "," + TID, "3000AAAABBBBCCCCDDDD0003");
        startReader("1", false);
        Collector.startReadingMode();
        Collector.startScanner(true);
        assertTrue(AppStart.idleUntil(() -> reported(25)));
        // Gives the continuous scan time to take all three reads before it is stopped; stopping
        // sooner could pass without the duplicate ever being read.
        Thread.sleep(200);
        Collector.stopScanner();
        assertTrue(AppStart.idleUntil(() -> reported(29)));
        assertEquals(1, reports.stream().filter(m -> m.what == 25).count());
    }

    /** Creates the reader of the type as the screens do on resume, and waits until it is ready. */
    private void startReader(String type, boolean buzzer) {
        // The device preference is set as well, since screens read the type from it. reports is
        // emptied so that the ready code 1 must come from this reader.
        AppStart.useDevice(type);
        reports.clear();
        Collector.getInstance(app, type, Collector.convertToPower(type, 50), buzzer, false, screen);
        assertTrue(type, AppStart.idleUntil(() -> reported(1)));
    }

    /** One single-tag scan, as the screens' UHF buttons start it. */
    private void scan() {
        // Cleared so that code 29, and any tag report, belong to this scan alone.
        reports.clear();
        Collector.startReadingMode();
        Collector.startScanner(false);
        assertTrue(AppStart.idleUntil(() -> reported(29)));
    }

    private boolean reported(int what) {
        return reports.stream().anyMatch(m -> m.what == what);
    }

    /**
     * The settings screen keeps its current preference fragment in settings_container; after the
     * device subscreen opens, this returns the subscreen.
     */
    private static PreferenceFragmentCompat preferences(SettingsActivity settings) {
        final Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        return (PreferenceFragmentCompat) fragment;
    }
}
