/*
 * Launches the app the way the manifest does and checks that the application class is
 * ToolroomApplication and the first screen is LoginActivity. It then idles until the login layout
 * shows. At that point the password, barcode and settings controls must all be visible and
 * enabled.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromManifestOnLoginScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ToolroomApplication);
        final Activity activity = AppStart.launch().get();
        assertTrue(activity instanceof LoginActivity);
        // with no server address the update check fails at once and the login buttons are shown
        assertTrue(AppStart.idleUntil(() -> activity.findViewById(R.id.main_login_layout).getVisibility() == View.VISIBLE));
        // The layout becoming visible is not enough: each of these controls must also be shown and
        // clickable.
        for (int id : new int[] {R.id.login_button, R.id.login_by_barcode, R.id.action_bar_settings}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            assertTrue(activity.findViewById(id).isEnabled());
        }
    }
}
