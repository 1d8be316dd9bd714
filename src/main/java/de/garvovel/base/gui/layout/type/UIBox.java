package de.garvovel.base.gui.layout.type;

import android.view.MotionEvent;

/**
 * <h1>UIBox</h1>
 * Simple class to describe a Box of pixel to draw
 */

public class UIBox {

    /**
     * x position
     */
    public int x;

    /**
     * y position
     */
    public int y;

    /**
     * w width
     */
    public int w;

    /**
     * h height
     */
    public int h;

    /**
     * Get the center x position of this box
     *
     * @return the center x
     */
    public int cx() {
        // Integer division rounds down, so x 10 with w 5 gives 12.
        return this.x + this.w / 2;
    }

    /**
     * Get the center y position of this box
     *
     * @return the center y
     */
    public int cy() {
        return this.y + this.h / 2;
    }

    /**
     * Set the values of this box
     *
     * @param x x position
     * @param y y position
     * @param w width
     * @param h height
     */
    public void set(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * Inset the box
     *
     * @param inset Amount of pixels to inset
     */
    public void inset(int inset) {
        this.x += inset;
        this.y += inset;
        // Width and height shrink by twice the inset, so 0,0,100,50 with inset 10 becomes
        // 10,10,80,30. A negative inset grows the box.
        this.w -= inset + inset;
        this.h -= inset + inset;
    }

    /**
     * Check if this box contains the position from a motionevent
     *
     * @param event motion event
     * @return if the event is inside this box
     */
    public boolean contains(MotionEvent event) {
        // Event coordinates are cut toward zero, so 9.7 counts as 9.
        return this.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Check if this box contains a position
     *
     * @param x x position
     * @param y y position
     * @return if the event is inside this box
     */
    public boolean contains(int x, int y) {
        // Both edges are inclusive, so x 0 with w 10 accepts 0 through 10. A negative width or
        // height matches nothing.
        return x >= this.x && x <= this.x + this.w && y >= this.y && y <= this.y + this.h;
    }

    @Override
    public String toString() {
        return "[" + this.x + " | " + this.y + " | " + this.w + " | " + this.h + "]";
    }
}
