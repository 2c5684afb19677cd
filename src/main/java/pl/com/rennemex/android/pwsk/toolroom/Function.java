/*
 * Helpers for screens: an intent to this app's system settings page, wiring for dropdown
 * dictionary fields, and the saved reader power for the configured device. A dictionary field is
 * built from a TextInputLayout, an auto-complete view and a CustomCursorAdapter.
 * setupDictionaryView must run before setupDictionaryInput, because the latter pushes the record
 * id into the adapter it finds on the view. getDevicePower picks a range from the device type, and
 * calculatePower reads the stored value and passes it with that range to Collector.scalePower.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pl.com.rennemex.android.pwsk.CustomCursorAdapter;
import pl.com.rennemex.android.pwsk.PwskFunction;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.toolroom.model.BaseModel;

public final class Function {

    public static Intent appSettingsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The new-task flag lets the intent be started from any Context, not only from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI carrying this app's package name selects this app's details page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    public static void setupDictionaryView(CustomCursorAdapter adapter, TextInputLayout layout, @NonNull final AppCompatAutoCompleteTextView tv) {
        // The end icon clears both the error and the chosen text.
        layout.setEndIconOnClickListener(v -> {
            layout.setError(null);//czyscimy komunikat tylko przy próbie ponownego wyboru
            tv.setText(null);
        });
        // The keyboard is hidden first so it does not cover the dropdown. A disabled layout only
        // loses its error and opens nothing.
        layout.setStartIconOnClickListener(v -> {
            PwskFunction.hideSoftKeyboard(tv.getRootView());
            layout.setError(null);
            if (layout.isEnabled()) {
                tv.requestFocus();
                tv.showDropDown();
            }
        });
        tv.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                layout.setError(null);
            }
        });
        // The adapter is both the data source and the item click listener, so it receives the
        // picked row directly.
        tv.setAdapter(adapter);
        tv.setOnItemClickListener(adapter);
    }

    public static void setupDictionaryView(boolean isExpert, CustomCursorAdapter adapter, TextInputLayout layout, @NonNull final AppCompatAutoCompleteTextView tv) {
        if (isExpert) {
            setupDictionaryView(adapter, layout, tv);
        } else {
            // Outside expert mode the whole field is hidden, and no listeners or adapter are
            // attached.
            layout.setVisibility(View.GONE);
        }

    }


    public static void setupDictionaryInput(BaseModel item, AppCompatAutoCompleteTextView tv) {
        tv.setText(item.toString());
        // This is null when the view was never set up; then only the text is shown and no id is
        // stored.
        CustomCursorAdapter adapter = ((CustomCursorAdapter) tv.getAdapter());
        if (adapter != null) {
            adapter.setId(item.getRecordId());
        }
    }

    public static int getDevicePower(Context context, int key_resource_id) {
        String deviceType = SharedParams.getDeviceType(context);
        int power = 0;
        // The default type "0", or any unlisted type, leaves power at 0 without reading
        // preferences.
        switch (deviceType) {
            case "1":
                power = calculatePower(context, key_resource_id, 8, 22);
                break;
            case "2":
            case "3":
                power = calculatePower(context, key_resource_id, 100, 170);
                break;
            case "4":
                power = calculatePower(context, key_resource_id, 0, 33);
                break;
            default:
                break;

        }
        return power;
    }

    public static int calculatePower(Context context, int key_resource_id, int min, int max) {
        BigDecimal decimalMin = new BigDecimal(min);
        BigDecimal decimalMax = new BigDecimal(max);
        // The default is half the span, not the midpoint, floored at scale 0: 8..22 gives 7,
        // 100..170 gives 35, and 0..33 gives 16.
        BigDecimal mid = decimalMax.subtract(decimalMin).divide(new BigDecimal("2.0"), RoundingMode.FLOOR);
        SharedPreferences preferences = PwskFunction.getPreference(context);
        // A stored value is used as is; the default applies only when the key is missing.
        int value = preferences.getInt(context.getString(key_resource_id), mid.intValue());
        return Collector.scalePower(value, min, max);
    }

}
