/*
 * Static hooks for test entries: the login logo and the top-bar title both lock the active
 * application activity, and the first test function calls MSMFile.print.
 */
package de.garvovel.msm2.gui.controller;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.util.file.MSMFile;

public final class TestController
{
    public static void onLoginLogoClicked()
    {
        onTopBarTitleClick();
    }

    public static void onTopBarTitleClick()
    {
        // When no activity is active, nothing is locked.
        MSMActivity activity = ActivityStack.INSTANCE.getActive(MSMActivity.class);
        if (activity != null)
        {
            activity.lockApplication();
        }
    }

    public static void callTestFunction1()
    {
        MSMFile.print();
    }

    public static void callTestFunction2()
    {
    }

    public static void callTestFunction3()
    {
    }
}
