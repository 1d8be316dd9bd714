/*
 * Launch screen that shows a full-size accent-colored view, then routes straight on: to
 * UnlockActivity if the session already has a user, otherwise to LoginActivity.
 */
package de.garvovel.msm2.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.layout.type.RES;

public class SplashActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View content = new View(this);
        UI.setup(content, UI.MATCH);
        UI.background(content, RES.ACCENT);
        setContentView(content);

        if (SessionManager.INSTANCE.hasUser()){
            startActivity(new Intent(this, UnlockActivity.class));
        }else{
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }
}
