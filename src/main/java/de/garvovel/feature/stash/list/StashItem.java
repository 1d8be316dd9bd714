/*
 * Defines the common contract for stash list rows (actions, boxes and kits), plus the shared
 * status colours and text spans. The row views use red for an error and blue for pending, and kits
 * use green when settled.
 */
package de.garvovel.feature.stash.list;

import android.graphics.Color;

import de.garvovel.base.gui.widget.text.TextSpan;

public interface StashItem {

   int    COLOR_GREEN  = Color.rgb(55, 180, 140);
   int    COLOR_BLUE   = Color.rgb(40, 185, 200);
   int    COLOR_RED    = Color.rgb(195, 50, 125);
   Object LINE_BREAK   = new TextSpan(0, 0, 0.5F);
   Object SPAN_GREEN   = new TextSpan(0, COLOR_GREEN, 0.9F);
   Object SPAN_BLUE    = new TextSpan(0, COLOR_BLUE, 0.9F);
   Object SPAN_RED     = new TextSpan(0, COLOR_RED, 0.9F);
   StringBuilder BUILDER = new StringBuilder(128);

   Type getType();

   CharSequence getText();

   String uuid();

   boolean hasError();

   boolean isPending();

   String error();

   enum Type {
      /**
       * The ordinals serve as the adapter's view types, so the order and count of these constants
       * matter.
       */
      ACTION, BOX, KIT
   }
}
