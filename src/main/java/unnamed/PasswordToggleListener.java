package unnamed;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import app.wifi.password.PasswordDialogHelper;

/**
 * Click listener shared by two views: mode 0 toggles password visibility,
 * mode 1 dismisses the dialog.
 */
public final class PasswordToggleListener implements View.OnClickListener {
  public final int mode;
  /**
   * Must be a PasswordDialogHelper in both modes, or the cast fails.
   */
  public final Object target;

  @Override public final void onClick(View view) {
    switch (this.mode) {
      case 0:
        // Invert the "show password" toggle
        view.setSelected(!view.isSelected());

        // Apply the toggle selection to the transformation method
        PasswordDialogHelper passwordDialogHelper = ((PasswordDialogHelper) this.target);
        EditText passwordInput = passwordDialogHelper.passwordInput;
        // Without an input only the selected state flips.
        if (passwordInput != null) {
          // Selected shows the text as typed; unselected masks it.
          passwordInput.setTransformationMethod(
            (view.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance())
          );
        }
        return;
      case 1:
        ((PasswordDialogHelper) this.target).dismissDialog();
        return;
    }
    // Any other mode throws NullPointerException.
    throw null;
  }

  public PasswordToggleListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }
}
