/*
 * Drives the app inside Robolectric the way a user would. launch builds the manifest's launcher
 * activity, the login helpers type credentials and follow the sync and dashboard screens, and the
 * other helpers tap dialogs, drop-downs and list rows and read back the visible text. Each helper
 * runs the main looper afterwards, because background work posts its results there and nothing
 * appears until the looper runs. The server address and device type go into the app's preferences,
 * so set them before launching.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentActivity;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the app as Android does: the manifest's Application, then its launcher activity, and prints what the
 * screen shows. Run by the README's start command; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The launcher activity that the manifest names, created, started and resumed. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        final Context app = RuntimeEnvironment.getApplication();
        // The intent is null when the manifest declares no launcher activity, and the next line
        // then throws. setup() below drives create, start and resume in one call.
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return controller;
    }

    /** The activity that {@code from} started last, created, started and resumed (Robolectric only records the start). */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each start can be taken only
        // once. Callers that only want to look use peekNextStartedActivity, as enter does.
        final Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        final ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    public static void returnResult(Activity from, Activity finished) {
        // A start made for a result is taken from its own queue when one is present; otherwise the
        // finished activity's intent is used. receiveResult then delivers the finished activity's
        // result code and data to from.
        final Intent started = shadowOf(from).peekNextStartedActivityForResult() != null
                ? shadowOf(from).getNextStartedActivityForResult().intent : finished.getIntent();
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Logs in on the launcher's login dialog against the replacement server; when the app forces a sync, runs the sync
     * screen until it finishes. Returns the dashboard.
     */
    public static MainActivity login(String user, String password) throws Exception {
        // The cast assumes the manifest's launcher is LoginActivity; any other class throws
        // ClassCastException here.
        final LoginActivity login = (LoginActivity) launch().get();
        enterLogin(login, user, password);
        return enter(login);
    }

    /** After a login was sent: runs the sync screen when the app forces one, and returns the dashboard. */
    public static MainActivity enter(LoginActivity login) {
        // This peeks rather than takes, so the started intent stays queued for next to consume
        // below.
        if (!idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null))
            throw new AssertionError("login started nothing");
        if (shadowOf(login).peekNextStartedActivity().getComponent().getClassName().equals(SyncActivity.class.getName())) {
            final SyncActivity sync = next(login, SyncActivity.class).get();
            if (!idleUntil(sync::isFinishing)) throw new AssertionError("sync did not finish");
            returnResult(login, sync);
            // This waits for the start that follows the sync result, which next below must find to
            // be MainActivity or it throws.
            idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        }
        return next(login, MainActivity.class).get();
    }

    /** Opens the login dialog of the login screen, types the user and password into it and confirms. */
    public static void enterLogin(LoginActivity login, String user, String password) {
        // The wait's result is ignored, so the click is tried even if the layout never showed
        // within ten seconds.
        idleUntil(() -> login.findViewById(R.id.main_login_layout).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.login_button).performClick();
        // Idling lets the dialog appear, so getLatestDialog returns it rather than an older one.
        idle();
        final androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.login_user_input)).setText(user);
        ((TextView) dialog.findViewById(R.id.login_password_input)).setText(password);
        // No idle follows the confirm; enter's idleUntil runs the looper while the login is
        // processed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the main looper until the condition holds (background tasks post to it), for ten seconds at most. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // Example: a condition that turns true after 300 ms of posted work takes about fifteen
        // rounds of idle plus a 20 ms sleep. An interrupt ends the wait early with false.
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Chooses the device type in the settings as a fresh process would see it: a reader made for an
     * earlier type is disconnected and dropped (the app keeps one for the life of its process).
     */
    public static void useDevice(String type) {
        // The old reader is disconnected before the static field is cleared, so no connection
        // outlives its reference. The next Collector lookup then starts from null.
        if (Collector.isDeviceReady()) Collector.getCollector().getDevice().onDisconnect();
        ReflectionHelpers.setStaticField(Collector.class, "collector", null);
        final Context app = RuntimeEnvironment.getApplication();
        PwskUtils.getPreference(app).edit().putString(app.getString(R.string.pref_device_type_key), type).apply();
    }

    /** Gives the SDK stand-ins their input: lines of the file that the system property names (stub.rfid.tags, stub.barcodes). */
    public static void standInInput(String property, String... lines) throws IOException {
        // Each call writes a new temporary file, deleted when the JVM exits, and points the
        // property at it, so the latest call's lines replace earlier ones.
        final File file = File.createTempFile(property, ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        System.setProperty(property, file.getPath());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of a view tree, one a line, indented by depth. */
    public static String screenText(View view) {
        final StringBuilder out = new StringBuilder();
        print(view, 0, out);
        return out.toString();
    }

    private static void print(View view, int depth, StringBuilder out) {
        // A view that is not VISIBLE is dropped with its whole subtree, because the return comes
        // before the children are walked.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views print their text, and other clickable views print their id's resource entry
        // name. A view without an id (NO_ID, -1) never passes the id test, so getResourceEntryName
        // is not called with it.
        if (view instanceof TextView) {
            final TextView tv = (TextView) view;
            // Empty text falls back to the hint, and line breaks become spaces so each view stays
            // on one output line. Example: a TextView at depth 2 reading OK prints four spaces,
            // then [TextView] OK.
            final CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0)
                out.append("  ".repeat(depth)).append('[').append(view.getClass().getSimpleName()).append("] ")
                        .append(text.toString().replace('\n', ' ')).append(view.isEnabled() ? "" : " (disabled)").append('\n');
        } else if (view.isClickable() && view.getId() > 0x00ffffff)
            out.append("  ".repeat(depth)).append('[').append(view.getClass().getSimpleName()).append("] ")
                    .append(view.getResources().getResourceEntryName(view.getId())).append('\n');
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1, out);
        }
    }

    /** The replacement server from stubs/ on a free port of this machine, and the app's server address setting pointed at it. */
    public static StubServer startServer() throws Exception {
        // The started server is pointed at and returned, so the caller must stop it, as start
        // does.
        return pointAppAt(StubServer.start(0, -1, null, null, null));
    }

    /** The app's server address setting pointed at the given replacement server. */
    public static StubServer pointAppAt(StubServer server) {
        final Context app = RuntimeEnvironment.getApplication();
        // The preference holds the server's base URL with the fixed service path appended, so any
        // server handed in here receives the app's requests at that path.
        PwskUtils.getPreference(app).edit()
                .putString(app.getString(R.string.pref_sync_ws_host_key), server.getBaseUrl() + "/PWSKRestMobNarz.dll").apply();
        return server;
    }

    /** Taps the entry with this text in the list of the dialog on show. */
    public static void chooseInDialog(String text) {
        final ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item's toString must match exactly. The first equal entry is clicked with a null
        // view and its index as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        throw new AssertionError("no " + text + " in the dialog's list");
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog on show. */
    public static void clickDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling after the click ensures that whatever the button opens or dismisses has happened
        // before returning.
        idle();
    }

    /** Types the text into a drop-down field and taps the first entry that its adapter offers. */
    public static void pick(AutoCompleteTextView field, String text) {
        // Focus comes first so the drop-down may show. Each idle lets the filter's background
        // result post to the main thread before the next step, and performCompletion writes the
        // first entry's converted text into the field.
        field.requestFocus();
        field.setText(text);
        idle();
        field.showDropDown();
        idle();
        field.setListSelection(0);
        field.performCompletion();
        idle();
    }

    /** Presses a row of a list long, as a user does to select it. */
    public static void longPress(RecyclerView list, int position) {
        // The row must be laid out, or findViewByPosition returns null. The touch lands 5 px
        // inside its corner, and advancing the looper clock by a second between down and up lets
        // the long-press timeout fire.
        final View row = list.getLayoutManager().findViewByPosition(position);
        final long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        idle();
    }

    /** Taps "New document" on the dashboard and picks the type by its name; returns the document's form. */
    public static ActivityController<DocumentActivity> newDocument(MainActivity main, String type) {
        // Each step waits for the one before. The document screen must exist before its type
        // dialog can be answered, and the form counts as ready once doc_number is shown.
        main.findViewById(R.id.app_menu_document).performClick();
        final ActivityController<DocumentActivity> document = next(main, DocumentActivity.class);
        chooseInDialog(type);
        if (!idleUntil(() -> document.get().findViewById(R.id.doc_number).isShown()))
            throw new AssertionError("no " + type + " document");
        return document;
    }

    /** A test's replacement server: started before each test, as {@link #startServer()} does, and stopped after it. */
    public static class Server extends ExternalResource {
        private StubServer server;

        @Override
        protected void before() throws Exception {
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public StubServer get() {
            return server;
        }
    }

    @Test
    public void start() throws Exception {
        final StubServer server = startServer();
        System.out.println("Server: " + server.getBaseUrl());
        final Activity activity = launch().get();
        // The wait's result is not checked, so the printout shows whatever screen is up after at
        // most ten seconds.
        idleUntil(() -> activity.findViewById(R.id.main_login_layout).getVisibility() == View.VISIBLE);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
        System.out.print(screenText(activity.getWindow().getDecorView()));
        server.stop();
    }
}
