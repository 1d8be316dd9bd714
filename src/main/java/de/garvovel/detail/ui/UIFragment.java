/*
 * Base fragment for a detail scenario: onCreate builds a vertical layout with spacers for the
 * status and navigation bars, a top bar chosen by the stack's mode, a UIStack that holds the
 * scenarios, a UINavigation, and a position view for job modes. The scenario and context getters
 * go through the UIStack and return null before onCreate. Pause and resume are reported to
 * UIController, and both show and resume refresh the stack, which updates navigation when the
 * stack reports changes.
 */
package de.garvovel.detail.ui;

import android.view.ViewGroup;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Fragment;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.detail.context.CMode;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;
import de.garvovel.detail.control.UINavigationController;

public abstract class UIFragment extends Fragment
{
    /**
     * Both bar types are refreshed with the new scenario whenever the shown scenario changes.
     */
    protected static interface TopBar
    {
        public void update(UIScenario scenario);
    }

    private TopBar topBar;
    private UINavigation navigation;
    private UIPosition position;

    /**
     * This is null until onCreate, and every getter guards against that.
     */
    private UIStack stack;

    public final CStack contextStack;

    public UIFragment(Parent parent, Fragment.ID id, CStack stack)
    {
        super(parent, id);

        this.contextStack = stack;
    }

    public boolean allowBackPress()
    {
        return UINavigationController.INSTANCE.allowBackPress();
    }
    
    public UIScenario getScenario()
    {
        return stack != null ? stack.getScenario() : null;
    }

    public CScenario getContext()
    {
        return stack != null ? stack.getContext() : null;
    }

    public void resetScrollPosition()
    {
        UIScenario scenario = getScenario();

        if(scenario != null)
        {
            ViewGroup layout = scenario.parent.layout();

            if(layout != null)
                layout.scrollTo(0, 0);
        }
    }

    public void updateStack()
    {
        // Navigation is refreshed only when updateChanges reports a change, which avoids a rebuild
        // on every show or resume.
        if(stack != null)
        {
            if(stack.updateChanges())
                this.updateNavigation();
        }
    }

    public UINavigation getNavigation()
    {
        return navigation;
    }

    public void updateNavigation()
    {
        if(navigation != null)
            navigation.update(getScenario());

        // A position view exists only for job modes, so other modes update navigation alone.
        if(position != null)
            position.update(getScenario());
    }

    protected void onScenarioChanged(UIScenario oldScenario, UIScenario newScenario)
    {
        // A null new scenario leaves the top bar showing the old one.
        if(topBar != null && newScenario != null)
            topBar.update(newScenario);
    }

    protected void onNavigationAction(UINavigation.Action action)
    {
        if(getScenario() != null)
            UINavigationController.INSTANCE.onNavigationAction(action);
    }

    protected void onPageSelected(int page)
    {
        UIScenario scenario = getScenario();

        // Pages outside the scenario's valid range are ignored and no page change is requested.
        if(scenario != null && scenario.isValidIndex(page))
            UINavigationController.INSTANCE.requestPageChange(page);
    }

    @Override
    protected void onShow(boolean onAttach)
    {
        super.onShow(onAttach);

        updateStack();
    }

    @Override
    protected void onCreate()
    {
        this.setLayout(Layer.Type.VERTICAL, UI.MATCH);

        CMode mode = contextStack.getMode();

        this.addView(UI.statusBarSpacer(activity));

        if(mode.hasDefaultTopBar())
            topBar = new UITopBar(this, mode.topBarIcon());
        else
            topBar = new UITitleBar(this);

        stack = new UIStack(this);
        // The stack is attached before the navigation is built and before the position view is
        // added.
        stack.attach();

        navigation = new UINavigation(this, mode);

        if(mode.isJob())
            this.addView(position = UIPosition.create(this));

        this.addView(UI.navigationBarSpacer(activity));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        UIController.INSTANCE.onFragmentPaused(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // UIController is told first, so that on a fragment change the Belvofen reset happens
        // before the stack refresh.
        UIController.INSTANCE.onFragmentResumed(this);

        updateStack();
    }

    /**
     * There is no listener by default; UIController checks for null before using one.
     */
    public UIListener getListener()
    {
        return null;
    }
}
