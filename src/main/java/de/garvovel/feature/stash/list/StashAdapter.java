/*
 * Feeds a mixed list of StashItem rows to an Android list and picks one of three row views from
 * each item's type. Each Type's ordinal doubles as its list view type. Android hands back a
 * recycled view only for the same view type, so the casts in getView find the class that was built
 * for that type. The shared Parent supplies the activity context for every row view created here.
 */
package de.garvovel.feature.stash.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.garvovel.base.gui.layout.UIHelper;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.feature.stash.data.StashBox;
import de.garvovel.feature.stash.data.StashKit;

import java.util.List;

public class StashAdapter extends ArrayAdapter<StashItem> {

   private final Parent parent;

   public StashAdapter(Parent pParent, List<StashItem> pItems) {
      super(pParent.activity(), 0, pItems);

      parent = pParent;
   }

   @Override
   public int getViewTypeCount() {
      // One view type per Type constant, so adding a constant raises the count. Every ordinal
      // stays below this number.
      return StashItem.Type.values().length;
   }

   @Override
   public int getItemViewType(int pPosition) {
      // For example, a BOX item reports ordinal 1, so it is only given recycled box views.
      return getItem(pPosition).getType().ordinal();
   }

   @Override
   public boolean isEnabled(int pPosition) {
      // Every row is clickable, including the action buttons.
      return true;
   }

   @Override
   public View getView(int pPosition, View pContentView, ViewGroup pRoot) {
      StashItem item = getItem(pPosition);
      StashItem.Type type = item.getType();

      if (type == StashItem.Type.ACTION) {
         if (pContentView == null) {
            pContentView = StashActionView.create(parent);

            // A view is built only when there is nothing to recycle. After that it is rebound to
            // the current item.
            UIHelper.listViewType(pContentView, type.ordinal());
         }

         ((StashActionView) pContentView).setup((StashAction) item);
      } else if (type == StashItem.Type.KIT) {
         if (pContentView == null) {
            pContentView = StashKitView.create(parent);

            UIHelper.listViewType(pContentView, type.ordinal());
         }

         ((StashKitView) pContentView).setup((StashKit) item);
      } else {
         if (pContentView == null) {
            pContentView = StashBoxView.create(parent);

            UIHelper.listViewType(pContentView, type.ordinal());
         }

         ((StashBoxView) pContentView).setup((StashBox) item);
      }

      return pContentView;
   }

}
