/*
 * Provides a non-cancelable dialog with a header and close icon, a content frame in which subviews
 * are swapped, and a row of two reusable buttons. showView creates subviews on first use by
 * reflection, caches them and activates the requested one while hiding the rest. setupButtons
 * assigns DialogActions to the buttons, and clicks pass those actions to the Listener. header,
 * content and buttons are set only in onCreate, so the title, button and layout methods rely on it
 * having run. dismiss notifies the listener once, clears it and detaches every cached subview.
 */
package de.garvovel.feature.job.external_device;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIStyle;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.dialog.BaseWindow;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.dialog.WindowHeader;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.ArrayList;
import java.util.List;

public class EDWindow
        extends BaseWindow
        implements Parent, View.OnClickListener
{
    /**
     * Caches subviews in creation order. showView searches it, and dismiss detaches every entry.
     */
    private final List<Subview> views;
    private WindowHeader header;
    private FrameLayout content;
    private LinearLayout buttons;
    private Listener listener;
    private IconView close;

    public EDWindow(BaseActivity activity)
    {
        super(activity, UIStyle.Window.STYLE);
        views = new ArrayList<>();
        setCancelable(false);
    }

    /**
     * Reads the listener into a local so the null check and the call use the same reference.
     */
    public void onViewEvent(Subview subview, Object value)
    {
        Listener listener = this.listener;

        if(listener != null)
            listener.onWindowEvent(subview, value);
    }

    public Listener getListener()
    {
        return listener;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void setupTitle(int title)
    {
        header.setTitle(title);
    }

    public void setupTitle(String title)
    {
        header.setTitle(title);
    }

    /**
     * Reuses the first cached view that is an instance of the type, so a subclass instance also
     * matches a request for its superclass. A new view is built from the first declared
     * constructor with this window as its only argument, as EDInfoView and EDProgressView provide.
     * If that fails, the error is logged and null is returned.
     */
    public <VIEW extends Subview> VIEW showView(Class<VIEW> type)
    {
        VIEW result = null;

        for(Subview view : views)
        {
            if(type.isInstance(view))
            {
                result = type.cast(view);
                break;
            }
        }

        if(result == null)
        {
            try
            {
                result = type.cast(type
                        .getDeclaredConstructors()[0]
                        .newInstance(this));

                views.add(result);
            }
            catch(Exception e)
            {
                Logger.error(this,"unable to create view [" + type.getSimpleName() + "]: " + e.getMessage());
                return null;
            }
        }

        // Only a view that is not yet activated is shown. Every other activated view is then
        // hidden, so the requested view is the one left showing.
        if(!result.activated())
        {
            result.show();

            for(Subview view : views)
            {
                if(view != result && view.activated())
                    view.hide();
            }
        }

        return result;
    }

    /**
     * Hides every button first, and then each action takes the next hidden button in order. With
     * the two buttons from onCreate, setupButtons(OK) labels the first one and leaves the second
     * hidden, and any action past the second is ignored. An empty call hides all buttons. Each
     * button is re-enabled here, and its tag keeps the action for onClick and enableButton.
     */
    public void setupButtons(DialogAction ... actions)
    {
        for(int i = 0; i < buttons.getChildCount(); i++)
            buttons.getChildAt(i).setVisibility(View.GONE);

        for(DialogAction action : actions)
        {
            for(int count = 0; count < buttons.getChildCount(); count++)
            {
                final View button = buttons.getChildAt(count);

                if(button.getVisibility() != View.GONE)
                    continue;

                button.setVisibility(View.VISIBLE);
                button.setEnabled(true);
                button.setTag(action);
                ((TextView)button).setText(action.text);
                break;
            }
        }
    }

    /**
     * Changes only the first visible button whose tag is the same action instance and whose state
     * differs. If none matches, nothing changes.
     */
    public void enableButton(DialogAction action, boolean enabled)
    {
        for(int i = 0; i < buttons.getChildCount(); i++)
        {
            View button = buttons.getChildAt(i);

            if(button.getTag() != action || button.getVisibility() != View.VISIBLE || button.isEnabled() == enabled)
                continue;

            button.setEnabled(enabled);
            return;
        }
    }

    /**
     * The listener is told after the window closes and is then cleared, so a later dismiss does
     * not notify it again until setListener runs. The view list is not cleared, so the cached
     * instances stay available to showView.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
        Listener listener = this.listener;

        if(listener != null)
        {
            listener.onWindowDismissed();
            this.listener = null;
        }

        for(Subview view : views)
            view.detach();
    }

    /**
     * Returns the content frame as the Parent layout that subviews created with this window
     * receive.
     */
    @Override
    public ViewGroup layout()
    {
        return content;
    }

    /**
     * The close icon lets the listener decide how to close, and the window dismisses itself only
     * when there is no listener. A button click forwards its tagged action only when a listener is
     * set.
     */
    @Override
    public void onClick(View view)
    {
        Listener listener = this.listener;

        if(view == close)
        {
            if(listener != null)
                listener.onWindowRequestsClose();
            else
                dismiss();
        }
        else if(view.getTag() instanceof DialogAction)
        {
            if(listener != null)
                listener.onWindowAction((DialogAction)view.getTag());
        }
    }

    /**
     * The content frame has weight 1, so it takes the height that the header and the button row
     * leave free. The row has a weight sum of 1 and holds two buttons of 0.42 each, leaving 0.16
     * unassigned around them. Creating exactly two buttons here caps how many actions setupButtons
     * can show.
     */
    @Override
    protected void onCreate(Base base)
    {
        LinearLayout root = WindowHeader.createContentView(base);
        root.setMinimumHeight(UI.scale(0.95f));
        setContentView(root);

        header = new WindowHeader(root, base);
        close = header.createCloseIcon(this);

        content = base.frame(UI.MATCH_WRAP);
        UI.weight(content, 1.0f);
        root.addView(content);

        buttons = base.horizontal(UI.MATCH_WRAP);
        buttons.setGravity(Gravity.CENTER_HORIZONTAL);
        buttons.setWeightSum(1);
        root.addView(buttons);
        createButton(0.42f);
        createButton(0.42f);
    }

    @Override
    protected WindowManager.LayoutParams onSetupParams(WindowManager.LayoutParams params)
    {
        params = super.onSetupParams(params);
        // The window height wraps its content rather than keeping the height the base class set.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * The button width is 0, so the weight sets its share of the row. Each button starts hidden
     * and sends its clicks to this window.
     */
    private void createButton(float weight)
    {
        int margin = UI.scale(32);
        int side_margin = UI.even(24);
        int bottom_margin = UI.scale(64);

        TextView button = text(new UIRect(0,-2), TID.ACCENT_BUTTON);
        UI.background(button, RES.ACCENT_BUTTON_SHAPE);
        button.setVisibility(View.GONE);
        button.setOnClickListener(this);
        button.setPadding(0,margin,0,margin);
        UI.margin(button, side_margin, 0, side_margin, bottom_margin);
        UI.weight(button, weight);
        buttons.addView(button);
    }

    @Override
    public boolean dismissOnPause()
    {
        return false;
    }

    /**
     * Is the contract showView and dismiss rely on. activated tells whether the view is currently
     * shown, and detach is called for every cached view on dismiss.
     */
    public interface Subview
    {
        void hide();

        void show();

        boolean activated();

        void detach();
    }

    /**
     * Receives subview events, the single dismissal notice, close requests from the close icon and
     * button actions.
     */
    public interface Listener
    {
        void onWindowEvent(Subview subview, Object value);

        void onWindowDismissed();

        void onWindowRequestsClose();

        void onWindowAction(DialogAction action);
    }
}
