/*
 * Requests RECORD_AUDIO through Controller.performRestrictedTask, then opens the voice activity
 * for a result. When the result carries a "result" extra, that text replaces the given field's
 * value. An abort or a null field leaves the field unchanged.
 */
package de.garvovel.feature.job.voice;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.detail.ui.field.UIText;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;

public class VoiceController {
   public static void start(UIText field) {
      Controller.performRestrictedTask("android.permission.RECORD_AUDIO", () -> {
         Controller.requestResult(MSMActivityType.VOICE, (activity, result) -> {
            if(result.data != null) {
               String value = result.data.getStringExtra("result");
               if(value != null && field != null) {
                  field.setValue(value);
               }

            }
         });
      });
   }
}
