/*
 * Non-cancelable wait dialog shown while the Q4 module runs. The static instance marks a scan as
 * pending. show sets it, and close dismisses the dialog and reports whether one was open, which
 * Q4Controller.onResult uses to accept or drop a result. A dialog action also clears the instance,
 * so a result arriving afterwards is ignored.
 */
package de.garvovel.feature.job.q4_device;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.dialog.DialogEvent;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.dialog.ProgressDialog;
import de.garvovel.msm2.R;

public class Q4Progress extends DialogFragment implements DialogListener
{
    private static Q4Progress instance;

    public Q4Progress()
    {
        setCancelable(false);
    }

    public static void show(BaseActivity activity)
    {
        // With a null activity no dialog is shown and instance keeps its previous value.
        if(activity != null)
        {
            instance = new Q4Progress();
            instance.show(activity.getSupportFragmentManager(), "Q4 Progress");
        }
    }

    public static boolean close()
    {
        if(instance != null)
        {
            instance.dismiss();
            instance = null;
            return true;
        }

        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Alert alert = Alert.progress().setup(R.string.title_wait, R.string.q4_progress);
        alert.notCancelable();
        return new ProgressDialog((BaseActivity) requireActivity(), alert, this);
    }

    @Override
    public void onDialogAction(BaseDialog dialog, DialogAction action)
    {
        // Clearing instance before dismissing makes a later close() return false, so the pending
        // scan result is discarded.
        instance = null;
        dismiss();
    }

    @Override
    public void onDialogEvent(BaseDialog dialog, DialogEvent event)
    {
    }
}
