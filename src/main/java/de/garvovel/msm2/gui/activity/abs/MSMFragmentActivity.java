/*
 * Activity base that hosts a fixed set of fragments, one per ID from getFragmentIDS(), inside a
 * full-size frame layer. At most one fragment is tracked as active, and it is updated through the
 * onShow window callback. That callback hides all the others, and it also records the active
 * fragment as the detail fragment when it is a UIFragment. Resume either resumes the active
 * fragment or shows the initial one. Back first defers to the detail fragment, then returns to the
 * initial fragment before letting the activity close.
 */
package de.garvovel.msm2.gui.activity.abs;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Fragment;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.animation.VisibilityAnimator;
import de.garvovel.detail.ui.UIFragment;

public abstract class MSMFragmentActivity extends MSMActivity implements Fragment.WindowListener {

    /**
     * Sized from getFragmentIDS() while the object is being constructed, and filled in onCreate in
     * the same order as the IDs.
     */
    private final Fragment[] fragments = new Fragment[getFragmentCount()];

    private Fragment active;
    private UIFragment activeDetail;

    @Override
    public final void onShow(Fragment active, boolean isVisible) {
        this.active = active;
        if (active instanceof UIFragment) {
            this.activeDetail = (UIFragment) active;
        }else {
            this.activeDetail = null;
        }
        for (Fragment f : fragments) {
            if (f != active) {
                f.hide(isVisible);
            }
        }
    }

    @Override
    public final void onHide(Fragment f, boolean isVisible) {
        //DO NOTHING
    }

    public final void showFragment(Fragment.ID id) {
        Fragment f = getFragment(id);
        // Passes whether some fragment was already active, so the very first show is told that
        // nothing preceded it.
        if (f != null)
            f.show(active != null);
    }

    public final Fragment getActiveFragment() {
        return active;
    }

    public final Fragment getFragment(Fragment.ID id) {
        // Linear scan in array order. The first fragment with a matching ID wins, and null means
        // no match.
        for (Fragment f : fragments) {
            if (f.id() == id) {
                return f;
            }
        }
        return null;
    }

    public final <T extends Fragment> T getFragment(Class<T> clazz) {
        for (Fragment f : fragments) {
            // Matches subclasses too, so the first fragment that is an instance of the class is
            // returned.
            if (clazz.isInstance(f)) {
                return clazz.cast(f);
            }
        }
        return null;
    }

    @Override
    public UIFragment getActiveDetailFragment() {
        return activeDetail;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (active != null) {
            active.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(active != null){
            active.resume();
        }else{
            // Nothing has been shown yet, so the first resume shows the initial fragment. Its
            // onShow callback then sets active.
            showFragment(getInitialFragmentID());
        }
    }

    protected abstract Fragment.ID[] getFragmentIDS();

    /**
     * Returns the id of the initial fragment
     * Default: The first from the array of {@link #getFragmentIDS()}
     */
    protected Fragment.ID getInitialFragmentID() {
        Fragment.ID[] ids = getFragmentIDS();
        if(ids != null && ids.length > 0){
            return ids[0];
        }
        return null;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        final Fragment.ID[] ids = getFragmentIDS();
        // With no IDs, no wrapper layer or fragments are created, and the fragment array stays
        // empty.
        if (ids == null || ids.length == 0) {
            return;
        }

        final Layer wrapper = new Layer(this, Layer.Type.FRAME, UI.MATCH);
        wrapper.attach();

        for (int i = 0; i < ids.length; i++) {
            // Each fragment is built inside the shared frame wrapper and reports its show and hide
            // events back to this activity.
            fragments[i] = ids[i].instantiate(wrapper);
            fragments[i].setMode(VisibilityAnimator.Mode.DETACH);
            fragments[i].setWindowListener(this);
        }
    }

    private int getFragmentCount() {
        Fragment.ID[] ids = getFragmentIDS();
        return ids != null ? ids.length : 0;
    }

    @Override
    protected boolean allowBackPress() {
        // Example: with IDs [A, B] and B active, back shows A and is consumed. With A active, back
        // is allowed. A detail fragment that refuses blocks back in both cases.
        if (activeDetail == null || activeDetail.allowBackPress()) {
            if (active != null) {
                Fragment.ID initial = getInitialFragmentID();
                if (initial != null && initial != active.id()) {
                    showFragment(initial);
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
