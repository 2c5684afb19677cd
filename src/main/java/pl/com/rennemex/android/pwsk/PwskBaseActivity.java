/*
 * Shared base for the app's screens: onCreate turns on edge-to-edge drawing, every pause and
 * resume hides the soft keyboard, and each resume also re-applies the orientation stored in
 * preferences.
 */
package pl.com.rennemex.android.pwsk;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

public class PwskBaseActivity extends AppCompatActivity {

    /**
     * Reads the orientation preference on every call, so a change made elsewhere takes effect the
     * next time a screen resumes; when the key has never been saved, the default true gives
     * portrait.
     */
    private void fixOrientation() {
        Configuration configuration = getResources().getConfiguration();
        // orientation
        boolean isManualOrientation = true;
        boolean screenPortrait = PwskUtils.getPreference(this).getBoolean(getString(R.string.pwsk_pref_screen_orientation_key), isManualOrientation);
        if (screenPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (!screenPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // edge-to-edge layout
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PwskUtils.hideSoftKeyboard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PwskUtils.hideSoftKeyboard(this);
        fixOrientation();
    }
}
