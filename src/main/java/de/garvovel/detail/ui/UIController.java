/*
 * Keeps one shared controller that finds the detail fragment of the first activity on the activity
 * stack that has one, and hands its stack, scenario, group and context to the rest of the detail
 * UI. Field events such as context and visibility changes, numeric overflow, format errors and
 * signature edits pass through it to navigation, the event controller, alerts and the fragment's
 * listener. Fragments report pause and resume here: resuming a different fragment resets Belvofen
 * state and starts the inherited async task, pausing that fragment stops it, and each async
 * callback refreshes the current scenario's background.
 */
package de.garvovel.detail.ui;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.Fragment;
import de.garvovel.base.sys.sync.AsyncTask;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CStack;
import de.garvovel.detail.control.UIEventController;
import de.garvovel.detail.control.UIBelvofenController;
import de.garvovel.detail.ui.field.UISignature;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.gui.widget.dialog.signature.SignatureDialogContext;

public final class UIController extends Controller
{
    public static final UIController INSTANCE = new UIController();

    /**
     * Matches only an MSMActivity whose active detail fragment is non-null, so the cast in
     * getFragment cannot fail on a matched activity.
     */
    private static final ActivityStack.Selector SELECT_FRAGMENT = activity ->
    {
        return activity instanceof MSMActivity
            && ((MSMActivity)activity).getActiveDetailFragment() != null;
    };

    private Fragment.ID activeID;
    private Fragment.ID resumedID;

    /**
     * Every getter below starts from here, so each returns null when no activity holds a detail
     * fragment; the activity stack is searched again on every call, and nothing is cached.
     */
    public UIFragment getFragment()
    {
        BaseActivity activity = ActivityStack.INSTANCE.iterate(SELECT_FRAGMENT);
        return activity != null ? ((MSMActivity)activity).getActiveDetailFragment() : null;
    }

    public CStack getStack()
    {
        UIFragment fragment = getFragment();
        return fragment != null ? fragment.contextStack : null;
    }

    public UIScenario getScenario()
    {
        UIFragment fragment = getFragment();
        return fragment != null ? fragment.getScenario() : null;
    }

    public UIGroup getCurrentGroup()
    {
        UIScenario scenario = getScenario();
        return scenario != null ? scenario.getCurrentGroup() : null;
    }

    public CScenario getContext()
    {
        UIFragment fragment = getFragment();
        return fragment != null ? fragment.getContext() : null;
    }

    public CStack.Item getItem()
    {
        UIFragment fragment = getFragment();
        return fragment != null ? fragment.contextStack.last() : null;
    }

    /**
     * The order is fixed: navigation is refreshed only when the field's targets report a change,
     * the event controller is told in every case, even with no fragment, and the fragment's
     * listener, if there is one, is told last.
     */
    public void onContextChanged(UIField f)
    {
        UITargets targets = f.getTargets();
        UIFragment fragment = getFragment();

        if(targets != null && targets.onContextChanged())
        {
            if(fragment != null)
                fragment.updateNavigation();
        }

        UIEventController.onChange(f);

        if(fragment != null)
        {
            if(fragment.getListener() != null)
              fragment.getListener().onContextChanged(f);
        }
    }

    public void onVisibilityChanged(UIField f)
    {
        if(f.getTargets() != null)
            f.getTargets().onVisibilityChanged();
    }

    public void onNumericalValueExceeded()
    {
        UIScenario scenario = getScenario();
        
        // Missing scenarios and summary scenarios get no alert, because summary fields are not
        // editable.
        if(scenario != null && !scenario.isSummary())
            MSMAlert.showAttention(R.string.job_numeric_value_too_big);
    }

    public void onInvalidEditTextFormat(String id, String format)
    {
        UIScenario scenario = getScenario();
        
        // A null format shows nothing; an empty id falls back to the generic attention title, and
        // the format text is rendered as HTML.
        if(scenario != null && !scenario.isSummary() && format != null)
        {
            MSMAlert.show(Util.isEmpty(id) ? Util.string(R.string.title_attention) : id, Util.html(format));
        }
    }

    public void onEditSignature(UISignature signature)
    {
        new SignatureDialogContext(signature).show();
    }

    public void onDeleteSignature(final UISignature signature)
    {
        // The signature is cleared only if the user confirms the request.
        MSMAlert.showRequest(R.string.detail_delete_signature_title, R.string.detail_delete_signature_text, (dialog, action) ->
        {
            if(action.confirm)
                signature.clearSignature();
        });
    }

    void onFragmentPaused(UIFragment f)
    {
        // IDs are compared by reference, and only the fragment that holds resumedID can stop the
        // task, so a pause from any other fragment is ignored.
        if(resumedID == f.id())
        {
            resumedID = null;
            stopAsyncTask();
        }
    }

    void onFragmentResumed(UIFragment f)
    {
        // Belvofen state resets only when a different fragment becomes active; resuming the same
        // fragment again keeps it.
        if(activeID != f.id())
        {
            activeID = f.id();
            UIBelvofenController.INSTANCE.reset();
        }
        
        // Only one fragment holds resumedID at a time, so a second resume with no pause in between
        // does not start the task again.
        if(resumedID == null)
        {
            resumedID = f.id();
            startAsyncTask(500L);
        }
    }

    @Override
    public void onAsync(AsyncTask task)
    {
        UIScenario scenario = getScenario();
        if(scenario != null)
            scenario.updateBackground();
    }
}
