/*
 * Carries the picker's title string resource, the package names to offer and the listener that
 * receives the choice. It opens IntentPicker with ABORT as its only action, and title() turns the
 * resource id into text.
 */
package de.garvovel.msm2.gui.widget.dialog.intent;

import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.sys.util.Util;

import java.util.List;

public class IntentPickerContext extends Alert
{
    public final int             title;
    public final List<String>    packages;
    public final IntentPicker.Listener listener;

    public IntentPickerContext(final int title, List<String> packages, final IntentPicker.Listener listener)
    {
        super(IntentPicker.class, DialogAction.ABORT);

        this.title = title;
        this.packages = packages;
        this.listener = listener;
    }

    @Override
    public String title()
    {
        return Util.string(this.title);
    }
}
