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
        fragment.A1(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Unsubscribe");
        // Touching outside does not close the dialog, so the user has to pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        T1();
    }

    @Override
    public void s0(Bundle savedInstanceState) {
        super.s0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unsubscribe_dialogfragment, container, false);

        // Confirm (R.id.append) marks onboarding completed. Dismiss (R.id.keep) calls
        // finishOnboarding, which stores no marker.
        confirmButton = view.findViewById(R.id.append);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View myView) {

                OnboardingFragment toCallBack;
                try {
                    // The result of W() must be an OnboardingFragment. Any other type is logged
                    // and the ClassCastException rethrown. A null result passes the cast and skips
                    // the callback.
                    toCallBack = ((OnboardingFragment)W());
                }
                catch(ClassCastException ex) {
                    // The log tag reads OnboardingDialogFragment, not this class's name, so filter
                    // logs by that tag.
                    Log.e("OnboardingDialogFragment", "Callback of this class must be implemented by target fragment!", ex);
                    throw ex;
                }

                if (toCallBack != null)
                    toCallBack.markOnboardingCompleted();

                T1();
            }
        });

        dismissButton = view.findViewById(R.id.keep);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View myView) {

                OnboardingFragment toCallBack;
                try
                {
                    toCallBack = ((OnboardingFragment)W());
                }
                catch(ClassCastException ex)
                {
                    Log.e("OnboardingDialogFragment", "Callback of this class must be implemented by target fragment!", ex);
                    throw ex;
                }

                if (toCallBack != null)
                    toCallBack.finishOnboarding();

                T1();
            }
        });

        return view;
    }
}
