/*
 * Confirmation dialog that OnboardingFragment opens when skip is pressed before the last page.
 * Each of its two buttons casts the target fragment to OnboardingFragment, calls one method on it
 * and closes. The confirm button marks onboarding completed; the dismiss button finishes
 * onboarding without marking it.
 */
package app.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import gov.fenvara.epss.R;

public class UnsubscribeDialogFragment extends DialogFragment {

    private Button confirmButton;
    private Button dismissButton;

    public static UnsubscribeDialogFragment newInstance() {
        final Bundle args = new Bundle();
        final UnsubscribeDialogFragment fragment = new UnsubscribeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Unsubscribe");
        // A touch outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unsubscribe_dialogfragment, container, false);

        confirmButton = view.findViewById(R.id.append);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View myView) {

                OnboardingFragment toCallBack;
                try {
                    // The result of getTargetFragment() must be an OnboardingFragment. Any other type is logged
                    // and the ClassCastException rethrown. A null result passes the cast and skips
                    // the callback.
                    toCallBack = ((OnboardingFragment)getTargetFragment());
                }
                catch(ClassCastException ex) {
                    Log.e("OnboardingDialogFragment", "Callback of this class must be implemented by target fragment!", ex);
                    throw ex;
                }

                // Without a target fragment no callback runs, yet the dialog still closes.
                if (toCallBack != null)
                    toCallBack.markOnboardingCompleted();

                // Dismissed after the callback, by which time markOnboardingCompleted has already
                // asked the activity to finish.
                dismiss();
            }
        });

        dismissButton = view.findViewById(R.id.keep);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View myView) {

                OnboardingFragment toCallBack;
                try
                {
                    // Same cast rule as the confirm button: a wrong target type is logged and
                    // rethrown, and a null target skips the call.
                    toCallBack = ((OnboardingFragment)getTargetFragment());
                }
                catch(ClassCastException ex)
                {
                    Log.e("OnboardingDialogFragment", "Callback of this class must be implemented by target fragment!", ex);
                    throw ex;
                }

                // finishOnboarding closes the activity and sets the shared flag without writing
                // the completion preference.
                if (toCallBack != null)
                    toCallBack.finishOnboarding();

                dismiss();
            }
        });

        return view;
    }
}
