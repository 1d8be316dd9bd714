/*
 * Offers a single-choice filter: a fixed today option under a day heading and, when a project list
 * is given, one option per project under a project heading. The options are UIRadioView rows
 * inside a scrolling vertical layout. onClick selects the clicked row, clears the others and
 * stores its tag in the context's selected field. Building the content resets the selection to the
 * today option.
 */
package de.garvovel.msm2.gui.widget.dialog.job;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.group.BaseScrollView;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectOption;
import de.garvovel.detail.ui.field.UIRadioView;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.work.data.MSMProject;

import java.util.List;

public class JobFilterDialog extends BaseDialog
{

    private static final SelectOption TODAY = new SelectOption("", "Heute");
    private final JobFilterContext context;
    /**
     * The inner vertical layout that holds every heading, separator and option row; onClick scans
     * its children to update the selection.
     */
    private LinearLayout layout;

    public JobFilterDialog(BaseActivity activity,
                           DialogContext context,
                           DialogListener listener)
    {
        super(activity, context, listener);
        this.context = (JobFilterContext) context;
    }

    @Override
    protected void onCreateContent(Base base,
                                   LinearLayout layout)
    {
        UIRadioView radio;

        TextView l;
        UIRect   r;

        // t is the space above each heading. pad, half of t, is the space below each heading and
        // below each separator.
        int t = UI.scale(54);

        int horizontalMargin;

        int pad = t / 2;
        int m = UI.scale(3);

        // The dialog layout's own padding is removed, so the scroll view's horizontal padding
        // alone sets the side margins.
        layout.setPadding(0, 0, 0, 0);

        final BaseScrollView scroll;
        final List<MSMProject> projects;

        horizontalMargin = UI.scale(32);

        scroll = base.scroll(UI.MATCH_WRAP);
        scroll.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        scroll.setPadding(horizontalMargin, 0, horizontalMargin, 0);

        layout.addView(scroll);

        scroll.addView(this.layout = base.vertical(UI.MATCH_WRAP));

        l = base.text(UI.MATCH_WRAP, TID.WINDOW_LABEL_TITLE, R.string.job_filter_day);
        l.setPadding(0, t, 0, pad);
        UI.textColor(l, RES.TEXT_MEDIUM);

        r = new UIRect();
        // separator line: full width, m high
        r.set(0, 0, -1, m, 0, pad);
        r.background = RES.LIST_LINE;

        radio = UIRadioView.createDialogOption(base, TODAY, this);

        this.layout.addView(l);
        // One UIRect serves both separators; base.view builds a new view from it each time.
        this.layout.addView(base.view(r));
        this.layout.addView(radio);

        projects = this.context.projects;

        // With a null project list, only the today option is shown.
        if (projects != null) {
            l = base.text(UI.MATCH_WRAP, TID.WINDOW_LABEL_TITLE, R.string.job_filter_project);
            l.setPadding(0, t, 0, pad);
            UI.textColor(l, RES.TEXT_MEDIUM);

            this.layout.addView(l);
            this.layout.addView(base.view(r));

            for (MSMProject project : projects) {
                this.layout.addView(UIRadioView.createDialogOption(base, project, this));
            }
        }

        // The today option starts selected, and the context matches that row.
        this.context.selected = TODAY;
        radio.setSelected(true);
    }

    @Override
    public void onClick(View view)
    {
        int i;
        View c;

        if (view instanceof UIRadioView) {
            // Loops over every child. Headings and separators fail the type check, and only the
            // clicked row ends up selected.
            for (i = 0; i < this.layout.getChildCount(); i++) {
                c = this.layout.getChildAt(i);

                if (c instanceof UIRadioView) {
                    c.setSelected(view == c);
                }
            }

            // The clicked row's tag is taken as the chosen entry.
            this.context.selected = (SelectEntry)view.getTag();
        } else {
            super.onClick(view);
        }
    }
}
