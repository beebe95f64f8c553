/*
 * Shows a dialog with yes and no buttons and reports the user's choice to the fragment set as its
 * target. Each button casts the target to OnboardingFragment and calls yesActivity or noActivity
 * on it. It then dismisses the dialog. A target of another type raises ClassCastException, which
 * is logged and rethrown. With no target set, the dialog only closes.
 */
package gov.fenvara.epss;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

public class OnboardingDialogFragment extends DialogFragment {

  private static final String TAG = "OnboardingDialogFragment";
  private Button mYesButton;
  private Button mNoButton;

  public static OnboardingDialogFragment newInstance() {
    Bundle args = new Bundle();
    OnboardingDialogFragment fragment = new OnboardingDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setTitle("Unsubscribe");
    // Touches outside the dialog do not close it.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    dismiss();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_onboarding, container, false);
    mYesButton = (Button) view.findViewById(R.id.button_onboarding_yes);

    mYesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        OnboardingFragment fragment = null;
        try {
          // getTargetFragment returns the fragment registered with setTargetFragment, or null when
          // none was set, in which case the callback below is skipped but the dialog is still
          // dismissed.
          fragment = (OnboardingFragment) getTargetFragment();
        } catch (ClassCastException e) {
          Log.e(TAG, "Callback of this class must be implemented by target fragment!", e);
          // Rethrowing after logging makes a wrongly typed target fail the click instead of
          // silently dropping the choice.
          throw e;
        }
        if (null != fragment) {
          fragment.yesActivity();
        }
        dismiss();
      }
    });

    mNoButton = (Button) view.findViewById(R.id.button_onboarding_no);
    mNoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        OnboardingFragment fragment = null;
        try {
          // This lookup works the same way as the yes button's; only the callback that is invoked
          // differs.
          fragment = (OnboardingFragment) getTargetFragment();
        } catch (ClassCastException e) {
          Log.e(TAG, "Callback of this class must be implemented by target fragment!", e);
          throw e;
        }
        if (null != fragment) {
          fragment.noActivity();
        }
        dismiss();
      }
    });

    return view;
  }

  public void cancel() {
    // Do nothing.
  }
}
