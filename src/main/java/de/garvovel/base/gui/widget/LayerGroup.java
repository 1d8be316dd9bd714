/*
 * Holds a fixed array of layers and switches between them: show makes one index visible and hides
 * every other, while get and getActivated find a layer by exact class or the first one reporting
 * activated.
 */
package de.garvovel.base.gui.widget;

public class LayerGroup {

  public final Layer[] layers;

  public LayerGroup(Layer... layers) {
    this.layers = layers;
  }

  public <T extends Layer> T get(Class<T> cls) {
    for (Layer layer : layers) {
      // Matching is by exact class, so subclasses do not match and the first match wins.
      if (layer.getClass() == cls) {
        return cls.cast(layer);
      }
    }
    return null;
  }

  public Layer getActivated() {
    for (Layer layer : layers) {
      if (layer != null && layer.activated()) {
        return layer;
      }
    }
    return null;
  }

  public void show(int index, boolean animated) {
    // An index outside the array is ignored.
    if (index >= 0 && index < layers.length) {
      for (int ii = 0; ii < layers.length; ii++) {
        if (ii == index) {
          layers[ii].show(animated);
        } else {
          layers[ii].hide(animated);
        }
      }
    }
  }
}
