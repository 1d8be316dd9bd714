/*
 * Represents a list row for a user command (adding a box or adding a kit) rather than stashed
 * data. It carries the triggering Event, an optional route and a label looked up from the event's
 * text resource when it is constructed. It has no uuid, never reports an error or pending state,
 * and answers Type.ACTION, so the adapter renders it with StashActionView.
 */
package de.garvovel.feature.stash.list;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.stash.StashIcon;
import de.garvovel.msm2.R;

public class StashAction implements StashItem {

   public final Event  event;
   public final long   route;
   public final String text;

   public StashAction(Event pEvent) {
      // With no route given, the route is 0.
      this(pEvent, 0);
   }

   public StashAction(Event pEvent, long pRoute) {
      text = Util.string(pEvent.text);
      event = pEvent;
      route = pRoute;
   }

   @Override
   public Type getType() {
      return Type.ACTION;
   }

   @Override
   public CharSequence getText() {
      return text;
   }

   @Override
   public String uuid() {
      return null;
   }

   @Override
   public boolean hasError() {
      return false;
   }

   @Override
   public boolean isPending() {
      return false;
   }

   @Override
   public String error() {
      return null;
   }

   public enum Event {
      ADD_BOX(R.string.button_add_box, StashIcon.ADD_BOX), ADD_KIT(R.string.button_add_kit, StashIcon.ADD_KIT);

      final int    text;
      final IconID icon;

      Event(int pText, IconID pIcon) {
         text = pText;
         icon = pIcon;
      }
   }
}
