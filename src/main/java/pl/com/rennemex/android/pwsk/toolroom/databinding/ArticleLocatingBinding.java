/*
 * Binds the article_locating layout, a LinearLayout holding a sensitivity label and slider, an
 * RFID text field with its wrapper, and a scanner button. inflate creates the tree and defers to
 * bind, which looks up the five children in a fixed order. bind either returns a complete binding
 * or throws, naming the first absent child, so callers can read the public fields without null
 * checks.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class ArticleLocatingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView readingSensitivityLabel;

  @NonNull
  public final SeekBar readingSensitivitySlider;

  @NonNull
  public final TextInputEditText rfidCode;

  @NonNull
  public final TextInputLayout rfidLayout;

  @NonNull
  public final Button scanner;

  private ArticleLocatingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView readingSensitivityLabel, @NonNull SeekBar readingSensitivitySlider,
      @NonNull TextInputEditText rfidCode, @NonNull TextInputLayout rfidLayout,
      @NonNull Button scanner) {
    this.rootView = rootView;
    this.readingSensitivityLabel = readingSensitivityLabel;
    this.readingSensitivitySlider = readingSensitivitySlider;
    this.rfidCode = rfidCode;
    this.rfidLayout = rfidLayout;
    this.scanner = scanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleLocatingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to derive layout params from, so the root's
    // layout_width and layout_height attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleLocatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params for root. Adding the view by hand keeps the
    // returned view equal to the inflated root, but it requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.article_locating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleLocatingBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.reading_sensitivity_label;
      // The generic lookup result is cast when assigned to this typed local, so a view with this
      // ID but a different class throws ClassCastException here, not later at use.
      TextView readingSensitivityLabel = ViewBindings.findChildViewById(rootView, id);
      if (readingSensitivityLabel == null) {
        break missingId;
      }

      id = R.id.reading_sensitivity_slider;
      SeekBar readingSensitivitySlider = ViewBindings.findChildViewById(rootView, id);
      if (readingSensitivitySlider == null) {
        break missingId;
      }

      id = R.id.rfid_code;
      TextInputEditText rfidCode = ViewBindings.findChildViewById(rootView, id);
      if (rfidCode == null) {
        break missingId;
      }

      id = R.id.rfid_layout;
      TextInputLayout rfidLayout = ViewBindings.findChildViewById(rootView, id);
      if (rfidLayout == null) {
        break missingId;
      }

      id = R.id.scanner;
      Button scanner = ViewBindings.findChildViewById(rootView, id);
      if (scanner == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast assumes rootView is the
      // LinearLayout root of article_locating, as inflate produces it.
      return new ArticleLocatingBinding((LinearLayout) rootView, readingSensitivityLabel,
          readingSensitivitySlider, rfidCode, rfidLayout, scanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
