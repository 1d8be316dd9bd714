/*
 * Dialog content with two NumberPickers for hour and minute, bound to a TimePickerContext that
 * holds the chosen values. onCreateContent works out the earliest allowed time from
 * minTotalMinutes, fills the pickers with zero-padded labels and sets the starting positions.
 * After that, onValueChange copies each pick into the context and pushes values below the minimum
 * back up to it. The minute picker works on step indexes, so its labels are multiples of
 * minuteStep.
 */
package de.garvovel.msm2.gui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CDateUtil;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;

import java.lang.reflect.Field;
import java.util.Calendar;

public class TimePickerDialog extends BaseDialog implements NumberPicker.OnValueChangeListener {

    /**
     * Reflective handle to NumberPicker's private divider drawable; when it is null, pickers keep
     * their default divider.
     */
    private static final Field SELECTION_DIVIDER = Util.findField(NumberPicker.class, "mSelectionDivider");

    private final TimePickerContext context;
    private NumberPicker hour;
    private NumberPicker minute;
    /**
     * Earliest allowed hour and minute step index; with no minimum set both are 0, which turns the
     * checks in onValueChange off.
     */
    private final int[] minTime = new int[]{0, 0};

    public TimePickerDialog(BaseActivity activity, DialogContext context, DialogListener listener) {
        super(activity, context, listener);
        this.context = (TimePickerContext) context;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newValue) {
        // Both pickers share this listener, so comparing the picker reference decides which
        // context field gets the new value.
        if (hour == picker)
            context.hour = newValue;
        else context.minute = newValue;
        // Einschränkungen prüfen
        if (minTime[0] > 0 && context.hour < minTime[0]) {
            // An hour below the minimum hour snaps back to it, and the picker is moved to match.
            context.hour = minTime[0];
            hour.setValue(context.hour);
        }
        // Minutes are raised only at or below the minimum hour; e.g. minimum 8:30 at step 15
        // (index 2): picking 8 with index 1 resets to index 2, while 9 with index 1 is kept.
        if (minTime[1] > 0 && context.minute < minTime[1] && context.hour <= minTime[0]) {
            context.minute = minTime[1];
            minute.setValue(context.minute);
        }
    }

    @Override
    protected void onCreateContent(Base base, LinearLayout content) {
        BaseLinearLayout container = base.horizontal(UI.WRAP);
        UI.gravity(container, Gravity.CENTER_HORIZONTAL);
        content.addView(container);

        int minuteStep = context.minuteStep, minTotal = context.minTotalMinutes;
        if (minTotal > 0)
            setupTime(minuteStep, minTotal, minTime);
        else minTime[0] = minTime[1] = 0;
        // 24 hour labels, 00 to 23.
        hour = createPicker(container, base, createValues(0, 24, 1));
        // 60 / minuteStep labels spaced by minuteStep, e.g. step 15 gives 00, 15, 30, 45; picker
        // values are indexes into these labels.
        minute = createPicker(container, base, createValues(0, 60 / minuteStep, minuteStep));
        context.hour = minTime[0];
        context.minute = minTime[1];
        // With no minimum the current time is used, floored to a step index, e.g. 10:47 at step 15
        // gives hour 10 and index 3 (45).
        if (minTotal == 0) {
            Calendar time = CDateUtil.getCurrent();
            context.hour = time.get(Calendar.HOUR_OF_DAY);
            context.minute = time.get(Calendar.MINUTE) / minuteStep;
        }
        // NumberPicker.setValue does not fire the change listener, which is why the context fields
        // are set directly before this.
        hour.setValue(context.hour);
        minute.setValue(context.minute);
    }

    private NumberPicker createPicker(LinearLayout container, Base base, String[] values) {
        NumberPicker picker = new NumberPicker(base.activity());
        UI.setup(picker, RID.NUMBER_PICKER);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        // Picker values run 0..length-1 and serve as indexes into the displayed labels.
        picker.setMaxValue(values.length - 1);
        picker.setOnValueChangedListener(this);
        if (SELECTION_DIVIDER != null)
            Util.setField(SELECTION_DIVIDER, picker, new ColorDrawable(RES.ACCENT.color()));
        container.addView(picker);
        return picker;
    }

    /**
     * Setzt Minuten auf den nächsthöheren richtigen Schritt. 1:03 = 1:05 bei 5 Minuten Schritte
     */
    private static void setupTime(int minuteStep, int total, int[] outTime) {
        // Example: total 503 at step 5 gives h 8, m 23 and index 4; since 20 < 23 the index rises
        // to 5, i.e. 8:25.
        int h = total / 60;
        int m = total - h * 60;
        outTime[0] = h;
        outTime[1] = m / minuteStep;
        if (outTime[1] * minuteStep < m) {
            outTime[1] += 1;
            // Rounding up can reach the full hour: total 1435 (23:55) at step 10 gives index 6 =
            // 60 minutes, so the hour becomes 24 and wraps to 0:00.
            if (outTime[1] * minuteStep >= 60) {
                // Stunde erhoehen
                outTime[0] = h + 1;
                outTime[1] = 0;
                if (outTime[0] >= 24)
                    outTime[0] = 0;
            }
        }
    }

    /**
     * Builds count labels offset + i * step, each padded with a leading zero below 10.
     */
    private static String[] createValues(int offset, int count, int step) {
        String[] result = new String[count];
        for (int i = 0; i < result.length; i++) {

            int n = i * step + offset;
            if (n < 10)
                result[i] = "0" + n;
            else {
                result[i] = String.valueOf(n);
            }
        }
        return result;
    }


}
