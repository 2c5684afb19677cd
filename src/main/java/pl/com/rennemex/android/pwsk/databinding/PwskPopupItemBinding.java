/*
 * View binding for pwsk_popup_item, a layout made of a single TextView that serves both as the
 * root and as popupItem.
 */
package pl.com.rennemex.android.pwsk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.com.rennemex.android.pwsk.R;

public final class PwskPopupItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView popupItem;

  private PwskPopupItemBinding(@NonNull TextView rootView, @NonNull TextView popupItem) {
    this.rootView = rootView;
    this.popupItem = popupItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PwskPopupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwskPopupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand afterwards, so bind gets the TextView itself;
    // attaching with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pwsk_popup_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwskPopupItemBinding bind(@NonNull View rootView) {
    // Checks for null explicitly because there is no child lookup that would catch a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Passes the same view for both fields, and the casts throw ClassCastException if the root is
    // not a TextView.
    return new PwskPopupItemBinding((TextView) rootView, (TextView) rootView);
  }
}
