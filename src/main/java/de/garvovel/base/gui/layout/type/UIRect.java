package de.garvovel.base.gui.layout.type;

import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.layout.UIHelper;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.widget.group.BaseLayoutParams;

/**
 * <h1>UIRect</h1>
 * UIRect is a container for a rectangular region.
 */

public class UIRect {

    /**
     * l and t act both as position, since right() and bottom() add w and h to them, and as
     * margins. r and b are only margins and never affect right() or bottom().
     */
    public int l;
    public int t;
    public int w;
    public int h;
    public int r;
    public int b;

    /**
     * By default the rect has no gravity and no weight share of spare space.
     */
    public int gravity = Gravity.NO_GRAVITY;
    public float weight = 0f;
    public UIR background;

    /**
     * default constructor for UIRect
     */
    public UIRect() {
    }

    /**
     * Constructor to initialize a UIRect instance.
     *
     * @param background UIR to set the background of this
     */
    public UIRect(UIR background) {
        this.background = background;
    }

    /**
     * Constructor to initialize a UIRect instance.
     *
     * @param w Width of this
     * @param h Height of this
     */
    public UIRect(int w, int h) {
        // All four margins stay 0 here; only the size is set, and the background where one is
        // given.
        this.w = w;
        this.h = h;
    }

    /**
     * Constructor to initialize a UIRect instance.
     *
     * @param w Width and height of this
     */
    public UIRect(int w) {
        this.w = w;
        this.h = w;
    }

    /**
     * Constructor to initialize a UIRect instance.
     *
     * @param w         Width of this
     * @param h         Height of this
     * @param resources UIResource for this
     */
    public UIRect(int w, int h, UIR resources) {
        this.background = resources;
        this.w = w;
        this.h = h;
    }

    /**
     * Constructor to initialize a UIRect instance.
     *
     * @param w          Width and height of this
     * @param background UIResource for this
     */
    public UIRect(int w, UIR background) {
        this.background = background;
        this.w = w;
        this.h = w;
    }

    /**
     * Constructor to initialize a UIRect instance.
     *
     * @param l Left of this
     * @param t Top of this
     * @param w Width of this
     * @param h Height of this
     */
    public UIRect(int l, int t, int w, int h) {
        this.set(l, t, w, h);
    }

    /**
     * Constructor to initialize a UIRect instance.
     *
     * @param l Left of this
     * @param t Top of this
     * @param w Width of this
     * @param h Height of this
     * @param r Right of this
     * @param b Bottom of this
     */
    public UIRect(int l, int t, int w, int h, int r, int b) {
        this.set(l, t, w, h, r, b);
    }

    /**
     * Set the margins fot this UIRect
     *
     * @param margin the margin
     */

    public void setMargin(int margin) {
        // Only the four margins change; width, height, gravity and weight keep their values.
        this.l = margin;
        this.t = margin;
        this.r = margin;
        this.b = margin;
    }

    /**
     * Set the margins fot this UIRect
     *
     * @param l Left margin
     * @param t Top margin
     * @param r Right margin
     * @param b Bottom margin
     */
    public void setMargin(int l, int t, int r, int b) {
        this.l = l;
        this.t = t;
        this.r = r;
        this.b = b;
    }

    /**
     * Set the margins and size fot this UIRect
     *
     * @param l Left margin
     * @param t Top margin
     * @param w Width
     * @param h Height
     * @param r Right margin
     * @param b Bottom margin
     */
    public void set(int l, int t, int w, int h, int r, int b) {
        this.l = l;
        this.t = t;
        this.w = w;
        this.h = h;
        this.r = r;
        this.b = b;
    }

    /**
     * Set the left and top margins and size fot this UIRect
     *
     * @param l Left margin
     * @param t Top margin
     * @param w Width
     * @param h Height
     */
    public void set(int l, int t, int w, int h) {
        // r and b keep whatever values they had before.
        this.l = l;
        this.t = t;
        this.w = w;
        this.h = h;
    }

    /**
     * Set width and height fot this UIRect
     *
     * @param w Width
     * @param h Height
     */
    public void setSize(int w, int h) {
        this.w = w;
        this.h = h;
    }

    /**
     * Set width and height fot this UIRect
     *
     * @param s Width and Height
     */
    public void setSize(int s) {
        this.w = s;
        this.h = s;
    }

    /**
     * get the right position for this UIRect
     *
     * @return This rights position
     */
    public int right() {
        // For example, l 10 and w 40 give 50.
        return this.l + this.w;
    }

    /**
     * get the bottom position for this UIRect
     *
     * @return This bottom position
     */
    public int bottom() {
        return this.t + this.h;
    }

    /**
     * Set the gravity for this UIRect
     *
     * @param gravity Gravity value
     */
    public UIRect gravity(int gravity) {
        // Returns this so calls can be chained, for example new
        // UIRect(40).gravity(Gravity.CENTER).weight(1f).
        this.gravity = gravity;
        return this;
    }

    /**
     * Set the weight for this UIRect
     *
     * @param weight the weight of this
     */
    public UIRect weight(float weight) {
        this.weight = weight;
        return this;
    }

    /**
     * Apply this UIRect to the given View
     *
     * @param view the view to apply to
     */
    public void apply(View view) {
        view.setLayoutParams(BaseLayoutParams.create(this));
        // Removing the state list animator drops the default press and elevation animation that
        // some widgets carry.
        view.setStateListAnimator(null);

        // Without a background the view keeps the background it already has.
        if (this.background != null) {
            UIHelper.background(view, this.background);
        }

        // Padding is zeroed last because a background drawable with padding of its own can change
        // the view's padding.
        view.setPadding(0, 0, 0, 0);
    }

    @Override
    public String toString() {
        return "[l: " + this.l + " t: " + this.t + " w: " + this.w + " h: " + this.h + " r: " + this.r + " b: " + this.b + "]";
    }
}
