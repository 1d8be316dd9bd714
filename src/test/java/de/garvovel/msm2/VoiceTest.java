/*
 * Runs dictation end to end under Robolectric. A stub server, started before and stopped after
 * each test, backs a measuring job. The test taps the icon beside the dictation field and feeds
 * two phrases through the shadow speech recognizer. It then applies the text, returns to the form
 * and checks that the joined phrases reached the field.
 */
package de.garvovel.msm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;

import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.feature.job.voice.VoiceActivity;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import msm.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Voice input: the speech recognizer's results land in the text field that asked for them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * A fresh server per test, so posts from one test never reach the next; the test only uses its
     * url().
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/data.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void recognisedSpeechLandsInTheTextField() {
        Activity form = DeviceInputTest.openMeasuringJob(server.url());
        View field = App.find(form.getWindow().getDecorView(), EditText.class, "Notiz diktieren");
        // The icon is searched from the field's parent, so it must sit in the same container as
        // the field.
        App.find((View) field.getParent(), IconView.class, null).performClick();

        Activity voice = App.over();
        assertEquals(VoiceActivity.class, voice.getClass());
        // Takes the most recently created recognizer, so VoiceActivity must have built it by the
        // time App.over() returns.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());
        assertEquals("de-DE", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Two separate result deliveries; the screen joins them with one space, as the next assert
        // expects.
        say(recognizer, "Zähler hinter der Tür");
        say(recognizer, "Plombe fehlt");
        assertTrue(App.texts(voice).contains("Zähler hinter der Tür Plombe fehlt"));
        App.click(voice.getWindow().getDecorView(), App.string(R.string.voice_apply));

        // Leaves the voice screen; the field is only read once the form is back in front.
        App.back(true);
        assertEquals("Zähler hinter der Tür Plombe fehlt", ((EditText) field).getText().toString());
    }

    /** One spoken phrase: the recognizer hears speech, ends it and delivers its best hypothesis. */
    private static void say(ShadowSpeechRecognizer recognizer, String phrase) {
        // Ready is signalled before the results so each phrase runs as a full recognition session.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
        recognizer.triggerOnResults(results);
        // Runs the main-looper work the results posted, so the screen shows the text before the
        // next phrase or assert.
        App.idle();
    }
}
