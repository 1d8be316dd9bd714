/*
 * Base class for one field's view inside a section, pairing its CField context with an Android
 * View that is created lazily. The section calls update, which on first use runs the subclass's
 * onCreate (which must call setContentView) and then onApplyContext; on every call it attaches the
 * view and syncs enabled state, status background, visibility and the optional debug info. Changes
 * flow back through notifyContextChanged, which marks the context and informs UIController;
 * reloadMapperData and onSourceUpdated reapply the context before notifying. The CField holds the
 * visibility state, and updateVisibility copies it onto the view and asks the section to recompute
 * when they differ.
 */
package de.garvovel.detail.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.sys.util.Loggable;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.ui.util.UIStatusDrawable;

public abstract class UIField extends Loggable
{
    private View view;

    private UITargets targets;
    private UIStatusDrawable statusDrawable;

    /**
     * This holds the last enabled state passed to the subclass; it starts true, so a field that is
     * enabled from the start never receives onUpdateEnabled(true).
     */
    private boolean enabled = true;

    public final UISection section;
    public final CField context;

    public final boolean summary;

    public final UIFieldInfo info;

    public UIField(UISection section, CField context)
    {
        this.section = section;
        this.context = context;

        // The summary flag is fixed when the field is built, from its scenario; isEditable is
        // simply its inverse.
        this.summary = section.group.scenario.isSummary();

        // This stays null unless the debug setting is on and the field's scenario is a job.
        this.info = UIFieldInfo.create(context);
    }

    public CField getContext() { return context; }

    public void focus()
    {
        if(view != null && view.getVisibility() == View.VISIBLE)
            view.requestFocus();
    }

    //==[FIELD INTERFACE]==

    public final Base base()
    {
        return section.group.scenario;
    }

    public final UIScenario scenario()
    {
        return section.group.scenario;
    }

    public final UIGroup group()
    {
        return section.group;
    }

    public final boolean isSummary() { return summary; }

    public final boolean isEditable() { return !summary; }

    public final boolean isVisible() { return context.isVisible(); }
  
    public final boolean isEnabled() { return context.isEnabled(isSummary()); }

    public final String id() { return context.id(); }

    public final String getName() { return context.name(); }

    public final UIType type() { return context.uiType; }

    public final String source() { return context.field.getSource(); }

    public final String sourceFlags() { return context.field.getSourceFlags(); }

    public final String mapper() { return context.field.getMapperString(); }


    //==[FUNCTIONALITY]==

    public final void notifyContextChanged()
    {
        context.notifyContextChanged();
        UIController.INSTANCE.onContextChanged(this);
    }

    /**
     * Before the view exists this does nothing; update applies the context itself once onCreate
     * has set a view.
     */
    public final void applyContext()
    {
        if(view == null)
            return;

        onApplyContext();

        updateVisibility(false);
    }

    public final void reloadMapperData()
    {
        // The mapper data comes from the group's context and is applied to the field data first,
        // so the view and listeners see the new values.
        context.field.applyMapper(section.group.context.getMapperData());
        this.applyContext();
        this.notifyContextChanged();
    }

    public final UITargets getTargets()
    {
        return targets;
    }

    protected final View getContentView()
    {
        return view;
    }
    
    protected final ViewGroup getContentViewGroup()
    {
        return view instanceof ViewGroup
            ? (ViewGroup) view
            : null;
    }
    
    protected boolean canRequestFocus()
    {
        return false;
    }

    public final void setVisibility(boolean visible)
    {
        // The context is written and the view relaid only when the value actually changes.
        if(context.isVisible() != visible)
        {
            context.setVisibility(visible);
            updateVisibility(false);
        }
    }

    /**
     * With report true, the previous visibility is taken and the cache invalidated so that
     * isVisible recomputes; after the view is updated, a flip (for example from true to false) is
     * reported through UIController. A null previous value is never reported.
     */
    public final boolean updateVisibility(boolean report)
    {
        Boolean oldValue = null;
        if(report)
        {
            oldValue = context.getCurrentVisibility();
            context.invalidateVisibility();
        }
        boolean newValue = context.isVisible();

        // This compares against the view's state before it is changed, and with no view it counts
        // as hidden, so a visible context always asks the section to recompute.
        if(newValue != isContentViewVisible())
            section.updateVisibility();

        if(view != null)
        {
            if(view.getVisibility() == View.VISIBLE)
            {
                //hide
                if(!newValue)
                {
                    View focused = Controller.getCurrentFocus();
                    if(focused != null)
                    {
                        // Focus is cleared only from non-EditText views before hiding; an EditText
                        // keeps its focus.
                        if(!(focused instanceof EditText))
                            focused.clearFocus();
                    }

                    view.setVisibility(View.GONE);
                }
            }
            else
            {
                //show
                if(newValue)
                    view.setVisibility(View.VISIBLE);
            }
        }

        if(report && oldValue != null)
        {
            if(oldValue != newValue)
                UIController.INSTANCE.onVisibilityChanged(this);
        }
        
        return newValue;
    }

    public final void updateActivation()
    {
        context.invalidateActivation();
        updateEnabled();
    }

    public void updateStatus()
    {
        if(statusDrawable != null)
            statusDrawable.setStatus(getDrawableStatus());
    }

    public void onSourceUpdated()
    {
        if(context.onSourceUpdated())
        {
            this.applyContext();
            this.notifyContextChanged();
        }
    }

    protected abstract void onCreate(Base parent);

    protected abstract void onApplyContext();

    protected void onUpdateBackground() { }

    protected void onUpdateEnabled(boolean enabled) { }

    protected void requestFocus() { }

    protected final void update(Parent parent)
    {
        // If onCreate sets no view, the error is logged and the rest is skipped, so the next
        // update tries to create it again.
        if(view == null)
        {
            onCreate(parent);

            if(view != null)
                this.onApplyContext();
            else
                this.error("unable to create content view for [" + context.uiType + "] [" + this.id() + "]");
        }

        if(view != null)
        {
            // A view detached from its parent, for example after a relayout, is added again here.
            if(view.getParent() == null)
                parent.addView(view);

            updateEnabled();
            updateStatus();

            boolean visible = updateVisibility(false);
            
            if(info != null)
                info.update(parent, visible);
        }
    }

    protected final boolean isContentViewVisible()
    {
        return view != null ? view.getVisibility() == View.VISIBLE : false;
    }

    protected final void updateBackground()
    {
        if(view != null)
            onUpdateBackground();
    }

    protected final void initializeReferences()
    {
        // Targets are built once; getTargets returns null until this has been called.
        if(targets == null)
            targets = UITargets.create(scenario(), context.getTargets());
    }

    protected final void setContentView(View contentView)
    {
        view = contentView;

        // contentView must not be null. Only a UIStatusDrawable background is tracked; with any
        // other background, updateStatus does nothing.
        if(view.getBackground() instanceof UIStatusDrawable)
            statusDrawable = (UIStatusDrawable)view.getBackground();
    }

    protected final CField.Status getDrawableStatus()
    {
        CField.Status status = context.getStatus();

        // In summary mode, highlighted statuses are shown as MISSING.
        if(this.isSummary() && CField.Status.highlighted(status))
            status = CField.Status.MISSING;

        return status;
    }

    private void updateEnabled()
    {
        boolean newValue = isEnabled();

        // With no view nothing is recorded, so the real state is applied on the next update once
        // the view exists.
        if(view != null && enabled != newValue)
        {
            enabled = newValue;

            onUpdateEnabled(enabled);
        }
    }

    protected final void requestNextFieldFocus()
    {
        section.group.requestNextFocus(section, this);
    }

    public static final class AccessUtil
    {
        public static boolean enabled(UIField f) { return f.isEnabled(); }

        public static boolean visible(UIField f) { return f.isVisible(); }
    }
}
