/*
 * Task that may fail with TException; TRunner runs it on the main looper.
 */
package de.garvovel.msm2.gui.detail.test.context;

import de.garvovel.msm2.gui.detail.test.TException;

public interface TRunnable {
  void run() throws TException;
}
