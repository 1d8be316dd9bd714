/*
 * Runs continuous German free-form speech recognition and builds the recognized phrases into one
 * text that the user can shorten, clear, apply or abort. The recognizer is created in
 * onPostCreate, after onCreate has built the result view that appendText writes into. It is
 * restarted right after each result, and 2000 ms after end of speech or an error. The stopped
 * flag, set in onStop, turns every later restart into a no-op. The history list holds the text,
 * and rebuildText redraws the view from it after each change.
 */
package de.garvovel.feature.job.voice;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.detail.ui.util.UIIcon;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.SID;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceActivity extends MSMActivity implements RecognitionListener {
   public static final String INTENT_EXTRA_RESULT = "result";
   /**
    * Built once and reused for every restart: free-form language model with the German locale tag.
    */
   private static final Intent INTENT = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM).putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.GERMANY.toLanguageTag());
   /**
    * Scratch buffer reused by rebuildText, which clears it first.
    */
   private final StringBuilder builder = new StringBuilder();
   /**
    * Recognized phrases, oldest first; undo removes the last entry and clear removes all of them.
    */
   private final List<String> history = new ArrayList<>();
   private SpeechRecognizer recognizer;
   private TextView result;
   /**
    * True from beginning of speech until end of speech or an error; startListening does nothing
    * while it is set, so listening is not restarted in the middle of an utterance.
    */
   private boolean ready;
   /**
    * Set in onStop, and no shown code clears it, so listening does not resume if the activity
    * becomes visible again.
    */
   private boolean stopped;

   public MSMActivityType getType() {
      return MSMActivityType.VOICE;
   }

   public void onBeginningOfSpeech() {
      this.updateStatus(true);
   }

   public void onBufferReceived(byte[] buffer) {
   }

   /**
    * Clears the speaking state first so that the restart, handed to SyncHandler.ui with a 2000 ms
    * delay, passes the guard in startListening.
    */
   public void onEndOfSpeech() {
      this.updateStatus(false);
      SyncHandler.ui(2000L, this::startListening);
   }

   /**
    * The error code is ignored; every error takes the same recovery path as end of speech.
    */
   public void onError(int error) {
      this.updateStatus(false);
      SyncHandler.ui(2000L, this::startListening);
   }

   public void onEvent(int event, Bundle params) {
   }

   public void onPartialResults(Bundle partialResults) {
   }

   public void onReadyForSpeech(Bundle params) {
   }

   /**
    * Only the first hypothesis is kept. The key equals SpeechRecognizer.RESULTS_RECOGNITION.
    * Listening restarts at once only when a hypothesis was appended; a null or empty list changes
    * nothing here.
    */
   public void onResults(Bundle results) {
      List<String> hypotheses = results.getStringArrayList("results_recognition");
      if(hypotheses != null && !hypotheses.isEmpty()) {
         this.appendText(hypotheses.get(0));
         this.startListening();
      }

   }

   public void onRmsChanged(float rms) {
   }

   protected void onCreate() {
      super.onCreate();
      int bm = UI.scale(96);
      int sm = UI.even(48);
      int size = UI.even(220);
      BaseLinearLayout frame;
      this.addView(frame = vertical(UI.MATCH_WRAP));
      frame.setPadding(bm, 0, bm, 0);
      IconView iconView = IconView.create(this, UI.MATCH);
      // 17 is Gravity.CENTER.
      iconView.setIconGravity(17);
      iconView.setIcon(UIIcon.VOICE_CIRCLE);
      iconView.setIconSize(size);
      UI.weight(iconView, 0.82F);
      frame.addView(iconView);
      // This one UIRect instance is passed to both the undo and discard buttons, so they share its
      // size and its left value sm.
      UIRect layoutParams = new UIRect(UI.even(140));
      layoutParams.l = sm;
      IconView undoButton;
      (undoButton = IconView.create(this, layoutParams)).setBackground(SID.ROUNDED_RECT.drawable(RES.WHITE));
      undoButton.setOnClickListener((v) -> {
         this.removeLastText();
      });
      undoButton.setIconColor(RES.ACCENT_BUTTON);
      undoButton.setIcon(BaseIcon.CHEVRON_LL);
      undoButton.setIconScale(0.32F);
      IconView discardButton;
      (discardButton = IconView.create(this, layoutParams)).setBackground(SID.ROUNDED_RECT.drawable(RES.WHITE));
      discardButton.setOnClickListener((v) -> {
         this.clearText();
      });
      discardButton.setIconColor(RES.ACCENT_BUTTON);
      discardButton.setIcon(UIIcon.TRASH_CAN);
      discardButton.setIconScale(0.62F);
      BaseLinearLayout container = horizontal(UI.WRAP);
      // 8388613 is Gravity.END, which places the button row at the trailing edge.
      UI.gravity(container, 8388613);
      container.addView(undoButton);
      container.addView(discardButton);
      frame.addView(container);
      UIRect vmp = new UIRect(-1, UI.scale(0.8F));
      // Gives the result text a gap of sm above and below.
      vmp.t = vmp.b = sm;
      this.result = this.text(vmp, TID.VOICE_TEXT);
      this.result.setBackground(SID.ROUNDED_RECT.drawable(RES.WHITE));
      frame.addView(this.result);
      BaseLinearLayout scrollParent;
      frame.addView(scrollParent = horizontal(UI.MATCH_WRAP));
      frame.addView(spacer(1.0F));
      // Abort gets im on its right and apply gets im on its left, so the two buttons are sm apart.
      int im = sm / 2;
      scrollParent.addView(this.createButton(R.string.voice_abort, -1, im, false));
      scrollParent.addView(this.createButton(R.string.voice_apply, im, -1, true));
   }

   protected void onDestroy() {
      super.onDestroy();
      if(this.recognizer != null) {
         this.recognizer.destroy();
         this.recognizer = null;
      }

   }

   /**
    * super.onPostCreate runs before the recognizer is created and started, so the layout from
    * onCreate already exists when the first result arrives.
    */
   protected void onPostCreate() {
      super.onPostCreate();
      (this.recognizer = SpeechRecognizer.createSpeechRecognizer(this)).setRecognitionListener(this);
      this.startListening();
   }

   protected void onStop() {
      super.onStop();
      // Set before stopListening, so any restart that is still scheduled, or an error callback
      // caused by stopping, cannot start listening again.
      this.stopped = true;
      if(this.recognizer != null) {
         this.recognizer.stopListening();
      }

   }

   protected UIR getBackgroundColor() {
      return RES.ACCENT;
   }

   protected UIR getNavigationBarColor() {
      return RES.ACCENT;
   }

   private void startListening() {
      if(!this.stopped && !this.ready) {
         this.recognizer.startListening(INTENT);
      }

   }

   /**
    * result is true only for the apply button; it decides whether the text is put into the
    * returned intent.
    */
   private TextView createButton(int text, int x1, int x2, boolean result) {
      TextView btn;
      (btn = this.text(UI.MATCH_WRAP, TID.VOICE_BUTTON)).setBackground(SID.ROUNDED_RECT.drawable(RES.NEUTRAL_BUTTON));
      btn.setOnClickListener((v) -> {
         this.onRecordingFinished(result);
      });
      btn.setText(text);
      UI.weight(btn, 1.0F);
      UI.margin(btn, x1, -1, x2, -1);
      return btn;
   }

   private void updateStatus(boolean ready) {
      // Once the activity is stopped, the flag keeps its last value.
      if(!this.stopped && this.ready != ready) {
         this.ready = ready;
      }

   }

   private void onRecordingFinished(boolean result) {
      Intent intent = new Intent();
      if(result) {
         // The literal "result" is the same key as INTENT_EXTRA_RESULT and the key VoiceController
         // reads.
         intent.putExtra("result", this.result.getText().toString());
      }

      // -1 is Activity.RESULT_OK. Abort also returns OK; the caller tells abort apart only by the
      // missing extra.
      this.setResult(-1, intent);
      this.finish();
   }

   private void appendText(String text) {
      this.history.add(text);
      this.rebuildText();
   }

   private void removeLastText() {
      if(!this.history.isEmpty()) {
         this.history.remove(this.history.size() - 1);
         this.rebuildText();
      }

   }

   private void clearText() {
      if(!this.history.isEmpty()) {
         this.history.clear();
         this.rebuildText();
      }

   }

   /**
    * Joins the phrases with single spaces, for example ["nach", "Absprache"] gives "nach
    * Absprache". An empty history gives an empty text.
    */
   private void rebuildText() {
      this.builder.setLength(0);
      if(!this.history.isEmpty()) {
         for(String entry : this.history) {
            if(this.builder.length() > 0) {
               this.builder.append(' ');
            }

            this.builder.append(entry);
         }
      }

      String entry = this.builder.toString();
      this.result.setText(entry);
   }
}
