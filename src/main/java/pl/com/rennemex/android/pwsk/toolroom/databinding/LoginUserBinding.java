/*
 * Holds typed references to the views of the login_user layout: a user-name field and a password
 * field, each with its TextInputLayout wrapper, under a LinearLayout root. inflate creates the
 * tree and calls bind. bind resolves the four ids in order and either returns a binding with every
 * reference set or throws with the name of the first missing id.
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

public final class LoginUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the TextInputLayout around the password field; the editable view itself is
   * loginPasswordInput.
   */
  @NonNull
  public final TextInputLayout loginPassword;

  @NonNull
  public final TextInputEditText loginPasswordInput;

  @NonNull
  public final TextInputEditText loginUserInput;

  @NonNull
  public final TextInputLayout loginUserLayout;

  /**
   * Parameter order must match the call in bind; two TextInputLayouts and two TextInputEditTexts
   * could be swapped without a compile error.
   */
  private LoginUserBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout loginPassword, @NonNull TextInputEditText loginPasswordInput,
      @NonNull TextInputEditText loginUserInput, @NonNull TextInputLayout loginUserLayout) {
    this.rootView = rootView;
    this.loginPassword = loginPassword;
    this.loginPasswordInput = loginPasswordInput;
    this.loginUserInput = loginUserInput;
    this.loginUserLayout = loginUserLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and false, so the root comes back detached and without container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout parameters at this step; attachToParent true with a
    // null parent fails on addView.
    View root = inflater.inflate(R.layout.login_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginUserBinding bind(@NonNull View rootView) {
    // Carries the id being looked up; after a break it identifies the missing view.
    int id;
    missingId: {
      // The password wrapper is checked first, so if it and login_user_input are both absent, the
      // exception names login_password.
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

      id = R.id.login_user_input;
      TextInputEditText loginUserInput = ViewBindings.findChildViewById(rootView, id);
      if (loginUserInput == null) {
        break missingId;
      }

      id = R.id.login_user_layout;
      TextInputLayout loginUserLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginUserLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; otherwise ClassCastException.
      return new LoginUserBinding((LinearLayout) rootView, loginPassword, loginPasswordInput,
          loginUserInput, loginUserLayout);
    }
    // getResourceName turns the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
