/*
 * An IconID backed by an SVG asset, loaded lazily on first use through getSVG. setup makes the
 * height equal to size and derives the width from the document's aspect ratio. draw renders the
 * whole document onto the painter's canvas.
 */
package de.garvovel.base.gui.widget.icon;

import com.caverock.androidsvg.SVG;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Logger;

public class VectorIcon implements IconID {

    private final String filename;
    private SVG svg;
    private boolean initialized;

    private VectorIcon(String filename) {
        this.filename = filename;
    }

    public static VectorIcon fromAssets(String filename) {
        return new VectorIcon(filename);
    }

    /**
     * initialized is set before loading, so a failed load is tried only once. After a failure svg
     * stays null and setup and draw do nothing, which makes IconUtil return null for this icon.
     */
    public SVG getSVG() {
        if (!initialized) {
            initialized = true;
            try {
                svg = SVG.getFromAsset(BaseApplication.instance().getAssets(), filename);
            } catch (Exception e) {
                Logger.error(VectorIcon.class, "unable to load svg [" + filename + "]: " + e.getMessage());
                return null;
            }
        }
        return svg;
    }

    @Override
    public void setup(Params params) {
        final SVG svg = getSVG();
        if (svg != null) {
            // The height is exactly size; the width comes from size and the width-to-height ratio
            // through UIMath.round.
            params.setBounds(UIMath.round(params.size, svg.getDocumentAspectRatio()), params.size);
        }
    }

    @Override
    public void draw(Painter painter, Params params) {
        final SVG svg = getSVG();
        if (svg != null) {
            svg.renderToCanvas(painter.canvas());
        }
    }

}
