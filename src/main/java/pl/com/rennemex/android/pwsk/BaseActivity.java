/*
 * Applies a screen-orientation preference to each activity built on this class, on create and on
 * resume. With the preference on (the default), a landscape screen is forced to portrait. With it
 * off, a portrait screen is forced to landscape.
 */
package pl.com.rennemex.android.pwsk;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private void fixOrientation() {
        Configuration config = getResources().getConfiguration();
        final boolean isScreenOrientationSmart = PwskUtils.getPreference(this).getBoolean(getString(R.string.pwsk_pref_screen_orientation_key), true);
        // Only the current orientation is checked, so a screen that already matches the wanted
        // orientation gets no request.
        if (isScreenOrientationSmart && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (!isScreenOrientationSmart && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fixOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fixOrientation();
    }
}
