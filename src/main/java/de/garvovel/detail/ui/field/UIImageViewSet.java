/*
 * Pools UIImageView instances for a gallery: active holds the views now shown, in order, and
 * stored holds detached views kept for reuse. update moves every active view into stored, rebuilds
 * active from the images while reusing a view already bound to the same image, appends a button
 * view if asked, recycles whatever is left over and then loads thumbnails. update, recycle and the
 * locked part of updateBitmaps all synchronize on the set.
 */
package de.garvovel.detail.ui.field;

import android.view.ViewGroup;
import android.view.ViewParent;

import de.garvovel.base.gui.widget.Base;
import de.garvovel.detail.context.image.CImage;

import java.util.ArrayList;
import java.util.List;

public class UIImageViewSet
{
    private final List<UIImageView> stored = new ArrayList<>(), active = new ArrayList<>();
    /**
     * True once every active view has its thumbnail; update resets it so updateBitmaps runs again.
     */
    private boolean ready;

    //##############################################################################################
    // MARK: GET
    //##############################################################################################

    public int getImageCount()
    {
        // Counts only image views, so the add button is left out.
        int result = 0;
        for(UIImageView v : active) { if(v.isImage()) { result++; } }
        return result;
    }

    public UIImageView getImageView(int index)
    {
        // An index outside active gives null rather than an exception.
        return index >= 0 && index < active.size() ? active.get(index) : null;
    }

    public UIImageView getCameraButton()
    {
        for(UIImageView v : active) { if(v.isButton()) { return v; } }
        return null;
    }

    /**
     * Returns the live list, which the next update or recycle changes.
     */
    public List<UIImageView> getViews() { return active; }

    //##############################################################################################
    // MARK: SWAP
    //##############################################################################################

    public void recycle()
    {
        synchronized (this)
        { store(true); }
    }

    public <IMAGE extends CImage> void update(Base base, List<IMAGE> images, boolean addButton)
    {
        synchronized (this)
        {
            // false keeps the views bound to their images, so acquire can match them again by
            // image.
            store(false);

            if(images != null && images.size() > 0)
            { for(IMAGE i : images) { active.add(acquire(base, i)); } }

            if(addButton) { active.add(acquire(base, null)); }

            // Views not reused in this round release their thumbnails and stay in stored as empty
            // views.
            if(stored.size() > 0)
            { for(UIImageView v : stored) { v.recycle(); } }

            ready = false;

            updateBitmaps();
        }
    }

    public void updateBitmaps()
    {
        // Checked before locking, so calls after all thumbnails have loaded return at once.
        if(ready) return;

        synchronized (this)
        {
            ready = true;
            for(UIImageView view : active)
            {
                // One missing thumbnail keeps ready false, so the next call retries every view.
                if(view.updateBitmap()) { ready = false; }
            }
        }
    }

    private void store(boolean recycle)
    {
        if(active.size() > 0)
        {
            for(UIImageView v : active)
            {
                stored.add(v);
                if(recycle) { v.recycle(); }

                ViewParent p = v.getParent();
                // Removed from the old parent so the view can be added to another one later.
                if(p instanceof ViewGroup) { ((ViewGroup) p).removeView(v); }
            }

            active.clear();
        }
    }

    private UIImageView acquire(Base base, CImage image)
    {
        if(stored.size() > 0)
        {
            // Matched by identity; e.g. with stored views for A, B and C and image B, B's view
            // comes back as is, thumbnail included.
            if(image != null)
                for (int i = 0; i < stored.size(); i++)
                { if (stored.get(i).getImage() == image) { return stored.remove(i); } }

            // Without a match the last stored view is recycled and rebound; the button, with a
            // null image, always takes this path.
            return stored.remove(stored.size() - 1).recycle().setup(image);
        }

        return UIImageView.create(base).setup(image);
    }
}
