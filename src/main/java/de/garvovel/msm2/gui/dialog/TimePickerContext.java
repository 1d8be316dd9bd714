/*
 * Alert that opens TimePickerDialog with abort and apply actions and holds the picker state. The
 * dialog writes hour and minute, a step index rather than minutes, into the package-private
 * fields; getValue turns them into HH:MM, e.g. hour 9 and index 3 at step 15 give 09:45.
 */
package de.garvovel.msm2.gui.dialog;

import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;

import java.util.Locale;

public class TimePickerContext extends Alert {

    private static final String FORMAT = "%02d:%02d";

    int minuteStep = 1;
    int minTotalMinutes;
    int hour;
    int minute;

    public TimePickerContext() {
        super(TimePickerDialog.class, DialogAction.ABORT, DialogAction.APPLY);
    }

    public void setMinTotalMinutes(int minTotalMinutes) {
        this.minTotalMinutes = minTotalMinutes;
    }

    public void setMinuteStep(int minuteStep) {
        // Clamped to 1..30, so the dialog's 60 / minuteStep never divides by zero and a step of 45
        // becomes 30.
        this.minuteStep = UIMath.clamp(minuteStep, 1, 30);
    }

    public String getValue() {
        return String.format(Locale.GERMANY, FORMAT, hour, minute * minuteStep);
    }

    @Override
    public CharSequence title() {
        return Util.string(R.string.title_pick_time);
    }
}
