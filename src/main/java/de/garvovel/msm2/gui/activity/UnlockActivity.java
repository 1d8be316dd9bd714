/*
 * Unlock screen that, once created, shows the inherited unlock view, passing false to display.
 */
package de.garvovel.msm2.gui.activity;

import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;

public class UnlockActivity extends MSMActivity {

    @Override
    public MSMActivityType getType() {
        return MSMActivityType.UNLOCK;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        getUnlockView().display(false);
    }
}
