/*
 * A single shared detail dialog with abort and OK actions that asks how to route, through a
 * spinner offering the current day or a user-defined choice. The title, the spinner text and both
 * option labels are resolved once in the private constructor. isRouteTodaysJobsSelected reports
 * the choice.
 */
package de.garvovel.msm2.gui.context.job;

import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectOption;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.widget.dialog.detail.DetailDialogContext;
import de.garvovel.msm2.gui.widget.dialog.detail.DetailDialogFields;

import java.util.ArrayList;
import java.util.List;

public class JobRouteDialogContext extends DetailDialogContext {
    public static final JobRouteDialogContext INSTANCE = new JobRouteDialogContext();
    private final DetailDialogFields.Spinner spinner;
    private final String title;

    private JobRouteDialogContext() {
        super(DialogAction.ABORT, DialogAction.OK);
        title = Util.string(R.string.route_request_title);

        final List<SelectEntry> options = new ArrayList<>(2);
        options.add(new SelectOption(Util.string(R.string.option_current_day)));
        options.add(new SelectOption(Util.string(R.string.option_user_defined)));

        spinner = new DetailDialogFields.Spinner(0, options);
        spinner.title = Util.string(R.string.route_request_text);
        // Adding the spinner to the inherited fields list is what places it in the dialog.
        fields.add(spinner);
    }

    /**
     * Compares by identity with the first option object, so the result is true only while the
     * spinner's selected value is that exact instance from this list.
     */
    public boolean isRouteTodaysJobsSelected() {
        return spinner.selected == spinner.options.get(0);
    }

    @Override
    public String title() {
        return title;
    }
}
