/*
 * Exposes the native Capture signal as an enum constant whose integer value is fetched from native
 * code during class initialization.
 */
package io.belvofen.sdk.noleser;

import io.belvofen.sdk.SignalsBase;

public enum NoLeserSignals implements SignalsBase {
  Capture(NoLeserSwigJNI.Capture_get());

  private final int value;

  @Override
  public int asInt() { return value; }

  private NoLeserSignals(int value) {
    this.value = value;
    Holder.nextValue = value + 1;
  }

  private static class Holder { private static int nextValue = 0; }
}
