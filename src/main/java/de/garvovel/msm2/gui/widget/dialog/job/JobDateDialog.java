/*
 * Lets the user pick the date, time and comment of a new appointment, while JobDateContext holds
 * the values and their rules. onCreateContent builds three labelled fields: date and time text
 * views that act as buttons, and a multi-line comment box. Tapping a button opens the platform
 * date or time picker, set to the context's current value. The picker's result goes back through
 * onDateSet or onTimeSet into the context, which may clamp it. The shown text is then refreshed
 * from the context, not from the picker. The TextWatcher callbacks store every comment edit.
 */
package de.garvovel.msm2.gui.widget.dialog.job;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.util.date.SimpleDate;
import de.garvovel.msm2.util.date.SimpleTime;

public class JobDateDialog extends BaseDialog implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, TextWatcher
{

    /**
     * Cast from the DialogContext, so this dialog must be opened with a JobDateContext.
     */
    private final JobDateContext context;

    private TextView dateView;
    private TextView timeView;

    public JobDateDialog(BaseActivity activity, DialogContext context, DialogListener listener)
    {
        super(activity, context, listener);

        this.context = (JobDateContext) context;
    }

    @Override
    public void onClick(View view)
    {
        final DatePickerDialog datePicker;
        final TimePickerDialog timePicker;
        final Window           window;

        if (view.equals(this.dateView)) {

            // The date picker opens only when the project allows choosing a date. The date view is
            // also disabled in that case, so this is a second guard.
            if (this.context != null && this.context.canSetDate()) {
                SimpleDate date;

                date = this.context.getDate();

                datePicker = new DatePickerDialog(this.activity(), R.style.PickerTheme, this, date.year, date.month, date.day);

                long maxDateTime = this.context.getMaxDateTime();

                // A maximum of 0 means no cap, so the picker's date range is left open.
                if (maxDateTime > 0) {
                    datePicker.getDatePicker().setMaxDate(maxDateTime);
                }
                window = datePicker.getWindow();
                if (window != null) {
                    // Clearing the dim flag stops the picker from darkening the screen behind it,
                    // this dialog included.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }

                datePicker.show();
            }
        } else if (view.equals(this.timeView)) {
            if (this.context != null) {
                SimpleTime time;

                time = this.context.getTime();

                // The final true selects 24-hour mode, so SimpleTime's hour is passed and shown
                // unchanged.
                timePicker = new TimePickerDialog(this.activity(), R.style.PickerTheme, this, time.hour, time.minute, true);

                window = timePicker.getWindow();

                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }

                timePicker.show();
            }
        } else {
            // Clicks on any other view go to the base dialog's click handling.
            super.onClick(view);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
        if (this.context != null) {
            this.context.setDate(year, month, dayOfMonth);

            // The view shows the context's date after validation, so a date past the cap appears
            // as the capped date, not the one picked.
            this.updateDateView();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        if (this.context != null) {
            this.context.setTime(hourOfDay, minute);

            this.updateTimeView();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        if (this.context != null) {
            // Every edit is stored trimmed in the context, so the context always holds the current
            // comment.
            this.context.setComment(editable.toString());
        }
    }

    @Override
    protected void onCreateContent(Base base, LinearLayout layout)
    {
        // Without a context no views are created, and dateView and timeView stay null.
        if (this.context != null) {
            final TextView dateLabel;
            final TextView timeLabel;
            final TextView descriptionLabel;

            final EditText description;

            dateLabel = base.text(UI.MATCH_WRAP, TID.TITLE, R.string.date);
            timeLabel = base.text(UI.MATCH_WRAP, TID.TITLE, R.string.time);
            descriptionLabel = base.text(UI.MATCH_WRAP, TID.TITLE, R.string.comment);

            UI.margin(timeLabel, 0, VID.DIALOG_MARGIN_A);
            UI.margin(descriptionLabel, 0, VID.DIALOG_MARGIN_A);

            this.dateView = base.text(UI.MATCH_WRAP, TID.LABEL_BUTTON, 0);
            this.timeView = base.text(UI.MATCH_WRAP, TID.LABEL_BUTTON, 0);

            description = base.edit(UI.MATCH_WRAP, TID.LABEL, 0, 0);

            UI.margin(this.dateView, 0, VID.DIALOG_MARGIN_B);
            UI.margin(this.timeView, 0, VID.DIALOG_MARGIN_B);
            UI.margin(description, 0, VID.DIALOG_MARGIN_B);

            this.dateView.setBackground(RES.LABEL_BORDER_BUTTON.drawable());
            this.timeView.setBackground(RES.LABEL_BORDER_BUTTON.drawable());
            description.setBackground(RES.LABEL_BORDER.drawable());

            description.setHint("...");

            // When dates are locked, the view is disabled and gets no listener; it shows today's
            // date as fixed by the context.
            if (this.context.canSetDate()) {
                this.dateView.setOnClickListener(this);
            } else {
                this.dateView.setEnabled(false);
            }
            this.timeView.setOnClickListener(this);

            // The text is set before the watcher is attached, so filling in a stored comment does
            // not trigger afterTextChanged.
            description.setText(this.context.getComment());
            description.addTextChangedListener(this);
            description.setSingleLine(false);
            description.setMaxHeight(VID.DIALOG_MAX_INPUT_HEIGHT);
            description.setVerticalScrollBarEnabled(true);

            this.updateDateView();
            this.updateTimeView();

            layout.addView(dateLabel);
            layout.addView(this.dateView);
            layout.addView(timeLabel);
            layout.addView(this.timeView);
            layout.addView(descriptionLabel);
            layout.addView(description);
        }
    }

    private void updateDateView()
    {
        this.dateView.setText(this.context.getDate().toString());
    }

    private void updateTimeView()
    {
        final String           time;

        time = this.context.getTime().toString();

        // The time is shown with a fixed suffix after SimpleTime's text.
        this.timeView.setText(time + " Uhr");
    }
}
