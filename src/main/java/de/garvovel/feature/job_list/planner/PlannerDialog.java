/*
 * Window for the planner with two header rows, a title row with back and close icons and a
 * subtitle row with previous and next icons, above a frame holding one layer per PlannerContext
 * state. The layers array is indexed by state ordinal, so updateView shows the layer at the
 * current ordinal and hides the others. Clicks and the back key are forwarded to
 * PlannerController, which changes the context and calls back into updateNavigation and
 * updateContent. layout returns the content frame as the container for the state layers.
 */
package de.garvovel.feature.job_list.planner;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIStyle;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.dialog.BaseWindow;
import de.garvovel.base.gui.widget.dialog.WindowHeader;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.feature.job_list.planner.context.PlannerContext;
import de.garvovel.feature.job_list.planner.ui.PlannerDayView;
import de.garvovel.feature.job_list.planner.ui.RequestView;
import de.garvovel.feature.job_list.planner.ui.WeekOverview;
import de.garvovel.msm2.R;

public class PlannerDialog extends BaseWindow implements View.OnClickListener, DialogInterface.OnKeyListener, Parent
{
    /**
     * Array slots come from the enum ordinals, so the layers follow the state order without fixed
     * numbers.
     */
    private static final int INDEX_OVERVIEW = PlannerContext.State.WEEK_VIEW.ordinal();
    private static final int INDEX_DAY_VIEW = PlannerContext.State.DAY_VIEW.ordinal();
    private static final int INDEX_REQUEST = PlannerContext.State.REQUEST_VIEW.ordinal();

    private IconView close;
    private IconView back;

    private IconView prev;
    private IconView next;

    private FrameLayout content;
    private Layer[] views;

    private WindowHeader headerB;

    public PlannerDialog(BaseActivity activity)
    {
        super(activity, UIStyle.Window.STYLE);
        setOnKeyListener(this);
    }

    /**
     * In the request view the arrows are hidden and disabled; INVISIBLE keeps their space so the
     * header does not shift. Otherwise they are enabled from the controller's boundary checks, and
     * the subtitle is refreshed in both cases.
     */
    public void updateNavigation()
    {
        if (PlannerContext.INSTANCE.getState() == PlannerContext.State.REQUEST_VIEW)
        {
            prev.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);

            prev.setEnabled(false);
            next.setEnabled(false);
        }
        else
        {
            prev.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);

            prev.setEnabled(PlannerController.INSTANCE.canNavigatePrev());
            next.setEnabled(PlannerController.INSTANCE.canNavigateNext());
        }

        headerB.setTitle(PlannerContext.INSTANCE.getSubtitle());
    }

    /**
     * State changes switch layers with animation, unlike the first display in show.
     */
    public void updateContent()
    {
        int state = PlannerContext.INSTANCE.getState().ordinal();
        updateView(state, true);
    }

    @Override
    public void show()
    {
        // Navigation and the current layer are refreshed after the base show, and the first layer
        // appears without animation.
        super.show();

        updateNavigation();
        updateView(PlannerContext.INSTANCE.getState().ordinal(), false);
    }

    @Override
    public void onClick(View view)
    {
        if (view == back)
            PlannerController.INSTANCE.back();

        else if (view == close)
            PlannerController.INSTANCE.close();

        else if (view == prev)
            PlannerController.INSTANCE.onNavigatePrev();

        else if (view == next)
            PlannerController.INSTANCE.onNavigateNext();
    }

    /**
     * Acts only on key release so one press is handled once. Back first tries to step to the
     * previous state and closes the dialog only from the first state; returning true stops the
     * default back handling.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
    {
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK)
        {
            if (!PlannerController.INSTANCE.back())
                PlannerController.INSTANCE.close();

            return true;
        }

        return false;
    }

    @Override
    public ViewGroup layout()
    {
        return content;
    }

    @Override
    protected void onCreate(Base base)
    {
        LinearLayout panelL = WindowHeader.createContentView(base);
        setContentView(panelL);

        WindowHeader headerA = new WindowHeader(panelL, base);
        // The second header is also kept in a field so updateNavigation can set its subtitle
        // later.
        WindowHeader headerB = new WindowHeader(panelL, base);

        headerA.setTitle(R.string.planner_title);

        back = headerA.createIcon(this, BaseIcon.CHEVRON_LL, Gravity.START);
        close = headerA.createCloseIcon(this);

        prev = headerB.createIcon(this, BaseIcon.CHEVRON_L, Gravity.START);
        next = headerB.createIcon(this, BaseIcon.CHEVRON_R, Gravity.END);

        this.headerB = headerB;

        // Weight 1 lets the content frame fill all space below the two headers.
        content = base.frame(UI.MATCH);
        UI.weight(content, 1);

        panelL.addView(content);

        // One layer per state; updateView walks this array, so its length must match the number of
        // states.
        views = new Layer[3];
        views[INDEX_OVERVIEW] = new WeekOverview(this);
        views[INDEX_DAY_VIEW] = new PlannerDayView(this);
        views[INDEX_REQUEST] = new RequestView(this);
    }

    /**
     * Back is enabled only past the first state. The layer at the given ordinal is shown and
     * updated, every other one hidden, so only one layer is visible at a time.
     */
    private void updateView(int state, boolean animate)
    {
        back.setEnabled(state > 0);

        for (int i = 0; i < views.length; i++)
        {
            if (i == state)
            {
                views[i].show(animate);
                views[i].update();
            }
            else
            {
                views[i].hide(animate);
            }
        }
    }
}
