/*
 * Lets subclasses react only to finished edits by routing afterTextChanged into one abstract hook.
 */
package pl.com.rennemex.android.pwsk;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Subclasses implement only onAfterTextChanged. The other two callbacks do nothing.
 */
public abstract class PwskTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable e) {
        // The Editable passed on is the live text, so edits a subclass makes to it fire this
        // watcher again.
        onAfterTextChanged(e);
    }

    public abstract void onAfterTextChanged(Editable e);
}
