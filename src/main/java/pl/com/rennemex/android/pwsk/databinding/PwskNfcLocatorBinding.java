/*
 * View binding for the pwsk_nfc_locator layout that exposes only its root ScrollView and binds no
 * child views by ID.
 */
package pl.com.rennemex.android.pwsk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.com.rennemex.android.pwsk.R;

public final class PwskNfcLocatorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private PwskNfcLocatorBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PwskNfcLocatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwskNfcLocatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind always receives the layout root; attaching happens afterwards
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.pwsk_nfc_locator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwskNfcLocatorBinding bind(@NonNull View rootView) {
    // Checks for null explicitly since there are no child lookups to catch a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a ScrollView.
    return new PwskNfcLocatorBinding((ScrollView) rootView);
  }
}
