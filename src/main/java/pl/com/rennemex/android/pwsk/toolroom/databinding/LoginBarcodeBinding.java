/*
 * Holds typed references to the views of the login_barcode layout: two text inputs, each paired
 * with its TextInputLayout wrapper, inside a LinearLayout root. inflate builds the tree
 * unattached, optionally adds it to the given parent, then calls bind. bind looks up the four ids
 * in turn and returns a complete binding, or throws naming the first missing id.
 */
package pl.com.rennemex.android.pwsk.toolroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.toolroom.R;

public final class LoginBarcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText loginBarcodeInput;

  @NonNull
  public final TextInputLayout loginBarcodeInputLayout;

  /**
   * Holds the TextInputLayout wrapper, not the editable field; the typed text lives in
   * loginPasswordInput.
   */
  @NonNull
  public final TextInputLayout loginPassword;

  @NonNull
  public final TextInputEditText loginPasswordInput;

  /**
   * Private, so a binding only exists once bind has located all four views.
   */
  private LoginBarcodeBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText loginBarcodeInput,
      @NonNull TextInputLayout loginBarcodeInputLayout, @NonNull TextInputLayout loginPassword,
      @NonNull TextInputEditText loginPasswordInput) {
    this.rootView = rootView;
    this.loginBarcodeInput = loginBarcodeInput;
    this.loginBarcodeInputLayout = loginBarcodeInputLayout;
    this.loginPassword = loginPassword;
    this.loginPasswordInput = loginPasswordInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root is returned without layout
    // parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to derive layout parameters here; when attachToParent is true it must be
    // non-null for the addView call.
    View root = inflater.inflate(R.layout.login_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBarcodeBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the throw below while id keeps the
    // failing value.
    missingId: {
      // First of four checks. If both this and login_password_input are missing, only
      // login_barcode_input is reported.
      id = R.id.login_barcode_input;
      TextInputEditText loginBarcodeInput = ViewBindings.findChildViewById(rootView, id);
      if (loginBarcodeInput == null) {
        break missingId;
      }

      id = R.id.login_barcode_input_layout;
      TextInputLayout loginBarcodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginBarcodeInputLayout == null) {
        break missingId;
      }

      id = R.id.login_password;
      TextInputLayout loginPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.login_password_input;
      TextInputEditText loginPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordInput == null) {
        break missingId;
      }

      // Casting requires the layout's top view to be a LinearLayout; otherwise a
      // ClassCastException is thrown.
      return new LoginBarcodeBinding((LinearLayout) rootView, loginBarcodeInput,
          loginBarcodeInputLayout, loginPassword, loginPasswordInput);
    }
    // getResourceName maps the numeric id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
