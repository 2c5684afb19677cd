/*
 * Hosts the settings screens: a root header list plus device, sync and about sub-screens, each a
 * PreferenceFragmentCompat placed in one container. Tapping a header entry that names a fragment
 * class goes through onPreferenceStartFragment, which builds that fragment, pushes it on the back
 * stack and sets the title from the entry. Going back with Up, or the back stack emptying, returns
 * to the previous screen and resets the settings title. The title is saved across recreation. The
 * sub-screens fill default values, show or hide entries by device type, scan a QR code into the
 * host field, confirm a full data reset and show version details.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import java.util.Set;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.toolroom.databinding.SettingsActivityBinding;

public class SettingsActivity extends PwskBaseActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    private static final String TAG = SettingsActivity.class.getName();
    /**
     * Key for the saved title, prefixed with the class name so it cannot clash with other entries
     * in the state bundle.
     */
    private static final String TITLE = TAG + ".title";
    /**
     * Set in onCreate; its settingsContainer id is the target of every fragment replace.
     */
    private SettingsActivityBinding binding;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title of the shown sub-screen is not rebuilt on recreation, so it is saved here and
        // read back in onCreate.
        outState.putCharSequence(TITLE, getTitle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up front, so the caller receives RESULT_OK however the screen is closed.
        setResult(RESULT_OK);
        // Sub-screens set their own titles; once the last one is popped and only the header list
        // remains, the settings title is put back.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setTitle(R.string.action_settings);
            }
        });

        binding = SettingsActivityBinding.inflate(getLayoutInflater());
        // Edge-to-edge handling is applied to the root view before it becomes the content view.
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        // The header fragment is added only on first creation; after recreation the fragment
        // manager restores the shown fragments itself, and adding another header would stack a
        // duplicate.
        if (savedInstanceState == null) {
            Fragment header = new SettingsActivity.HeaderFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(binding.settingsContainer.getId(), header)
                    .commit();
        } else {
            // Restores the title saved in onSaveInstanceState.
            setTitle(savedInstanceState.getCharSequence(TITLE));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up first closes an open sub-screen; only from the header list does it fall through to
        // the default Up handling.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        try {
            String fragmentClassName = pref.getFragment();
            if (fragmentClassName == null) {
                // A preference without a fragment class cannot be opened; the exception only
                // routes to the catch block.
                throw new IllegalArgumentException("pref.getFragment returns null");
            }
            // getClass must equal one of these exactly, so a subclass of a listed fragment is
            // rejected.
            Set<Class<? extends PreferenceFragmentCompat>> acceptedCallers = Set.of(
                    HeaderFragment.class,
                    DevicePref.class,
                    SyncPref.class,
                    AboutPref.class
            );
            if (!acceptedCallers.contains(caller.getClass())) {
                throw new IllegalStateException("Unhandled Preference from the Caller: " + caller.getClass().getSimpleName());
            }

            // The preference's extras become the new fragment's arguments.
            Bundle args = pref.getExtras();
            // The fragment is built by class name through the manager's FragmentFactory, so the
            // name in the preference XML must resolve with this class loader.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                    getClassLoader(),
                    fragmentClassName);
            fragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(binding.settingsContainer.getId(), fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commit();
            setTitle(pref.getTitle());
            return true;
        } catch (Exception e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        }
        return false;
    }

    /**
     * Root screen listing the entries that lead to the other settings screens.
     */
    public static class HeaderFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.header_preferences, rootKey);
        }
    }

    public static class DevicePref extends PreferenceFragmentCompat {
        /**
         * Kept from onAttach for setDefaultValues, which runs later in onCreatePreferences.
         */
        public Context context;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }

        /**
         * Shows or hides entries according to the chosen device type position; newValue is looked
         * up among the list's values, and a null list does nothing.
         */
        private void setupOnDeviceDependency(ListPreference listPreference, String newValue) {
            if (listPreference == null) return;
            // findIndexOfValue gives -1 for a value not in the list, which counts as not 0 and not
            // 3 below.
            int index = listPreference.findIndexOfValue(newValue);
            SeekBarPreference powerPref = getPreferenceManager().findPreference(getString(R.string.pref_uhf_power_key));
            SeekBarPreference finderPref = getPreferenceManager().findPreference(getString(R.string.pref_uhf_power_finder_key));
            if (powerPref != null) {
                // Both UHF power sliders are hidden only for the first device type in the list.
                powerPref.setVisible(index != 0);
            }
            if (finderPref != null) {
                finderPref.setVisible(index != 0);
            }
            // The screen group and its switch use keys from the pwsk library's resources, not this
            // module's.
            PreferenceCategory preferenceCategory = getPreferenceManager().findPreference(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_pref_screen_group_key));
            if (preferenceCategory != null) {
                SwitchPreference smartPanelPref = getPreferenceManager().findPreference(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_pref_screen_orientation_key));
                if (smartPanelPref != null) {
                    // The screen switch and its group are shown only for the device type at
                    // position 3.
                    smartPanelPref.setVisible(index == 3);
                }
                preferenceCategory.setVisible(index == 3);
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.device_preferences, rootKey);
            // Writes the XML defaults for this screen's keys without overwriting values already
            // stored.
            PreferenceManager.setDefaultValues(context, R.xml.device_preferences, false);
            ListPreference listPreference = getPreferenceManager().findPreference(getString(R.string.pref_device_type_key));
            if (listPreference != null) {
                // The listener runs before the new value is stored, so it passes newValue rather
                // than reading getValue.
                listPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    setupOnDeviceDependency((ListPreference) preference, newValue.toString());
                    return true;
                });
                // Applies visibility once for the stored value, so the screen opens in the right
                // state.
                setupOnDeviceDependency(listPreference, listPreference.getValue());
            }
        }
    }

    public static class SyncPref extends PreferenceFragmentCompat {
        public Context context;
        /**
         * Registered as a field initializer because launchers must be registered before the
         * fragment is created; a non-blank scanned code replaces the host preference text.
         */
        private final ActivityResultLauncher<Intent> cameraActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                if (result.getData() != null) {
                    String qrCode = result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT);
                    if (this.preferenceScreen != null && qrCode != null && !qrCode.isBlank()) {
                        this.preferenceScreen.setText(qrCode);
                    }
                }
            }
        });
        /**
         * Only starts the sync report screen; its result is not used.
         */
        private final ActivityResultLauncher<Intent> reportActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        });
        /**
         * The host address preference that receives the scanned QR code.
         */
        private EditTextPreference preferenceScreen;
        /**
         * Kept so onDetach can dismiss a still-open reset dialog instead of leaving it attached to
         * a gone context.
         */
        private AlertDialog dialog;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.sync_preferences, rootKey);
            PreferenceManager.setDefaultValues(context, R.xml.sync_preferences, false);
            EditTextPreference ftpPasswordTextPref = getPreferenceManager().findPreference(getString(R.string.pref_sync_ftp_password_key));
            if (ftpPasswordTextPref != null) {
                ftpPasswordTextPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    preference.setSummary(preference.getSummary());
                    return true;
                });
            }
            preferenceScreen = getPreferenceManager().findPreference(getString(R.string.pref_sync_ws_host_key));
            Preference preference = getPreferenceManager().findPreference(getString(R.string.pref_sync_ws_host_qr_code_key));
            if (preference != null) {
                preference.setOnPreferenceClickListener(preference1 -> {
                    // Opens the camera scanner; its result arrives in the cameraActivity callback.
                    cameraActivity.launch(new Intent(context, CameraCodeScannerActivity.class));
                    return true;
                });
            }
            preference = findPreference(getString(R.string.pref_sync_data_reset_key));
            if (preference != null) {
                preference.setOnPreferenceClickListener(preference12 -> {
                    // Asks for confirmation before a full data reset; the dialog is stored in the
                    // field for onDetach.
                    dialog = new AlertDialog.Builder(context, R.style.MyAlertDialog)
                            .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_full_sync_warning_title)
                            .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_warning)
                            .setMessage(System.lineSeparator()
                                    + getString(pl.com.rennemex.android.pwsk.R.string.pwsk_full_sync_warning_line_1)
                                    + System.lineSeparator()
                                    + getString(pl.com.rennemex.android.pwsk.R.string.pwsk_full_sync_warning_line_2)
                                    + System.lineSeparator()
                                    + System.lineSeparator()
                                    + getString(pl.com.rennemex.android.pwsk.R.string.pwsk_full_sync_warning_line_3)
                                    + System.lineSeparator())
                            .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dialog, which) -> {
                                // Confirming opens the login screen with REQUEST_DATA_RESET set to
                                // true.
                                Intent intent = new Intent(context, LoginActivity.class)
                                        .putExtra(LoginActivity.REQUEST_DATA_RESET, true);
                                startActivity(intent);
                            })
                            .setNegativeButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                            .show();
                    return true;
                });
            }
            preference = findPreference(getString(R.string.pref_sync_report_key));
            if (preference != null) {
                preference.setOnPreferenceClickListener(preference1 -> {
                    Intent intent = new Intent(context, SyncReportActivity.class);
                    reportActivity.launch(intent);
                    return true;
                });
            }
        }
    }

    public static class AboutPref extends PreferenceFragmentCompat {
        public Context context;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // no preference for this fragment
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.about_layout, container, false);
            String app_version = getString(R.string.app_version) + ' ' + PwskUtils.getVersionName(context);
            // The API label is followed by fixed text and a line separator.
            String syncSchemaVersion = getString(R.string.app_api_version) + " 10" + System.lineSeparator();
            // Shown as returned by ToolroomUtils.getAppPrivateKey for this context.
            String apkId = ToolroomUtils.getAppPrivateKey(context);

            TextView aboutTextView = view.findViewById(R.id.about_version);
            aboutTextView.setText(app_version);

            aboutTextView = view.findViewById(R.id.about_api_version);
            aboutTextView.setText(syncSchemaVersion);

            aboutTextView = view.findViewById(R.id.about_apk_id);
            aboutTextView.setText(apkId);

            return view;
        }
    }
}
