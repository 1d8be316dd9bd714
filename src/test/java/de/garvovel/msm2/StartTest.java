package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.garvovel.msm2.gui.activity.LoginActivity;
import de.garvovel.msm2.gui.activity.SplashActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: SplashActivity through the real MSMApplication routes a new user to the login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashRoutesNewUserToLoginScreen() throws Exception {
        Activity login = App.start();
        assertEquals(LoginActivity.class, login.getClass());

        List<String> texts = App.texts(login);
        System.out.println("Screen " + login.getClass().getSimpleName() + ": " + texts);
        File picture = App.picture(login, new File("target/start-screen.png"));
        System.out.println("Picture: " + picture.getAbsolutePath());

        assertTrue(texts.toString(), texts.contains(login.getString(R.string.login_button_text)));
        assertTrue(texts.toString(), texts.contains(login.getString(R.string.login_email_hint)));
        assertTrue(texts.toString(), texts.contains(login.getString(R.string.login_password_hint)));
    }
}
