package io.belvofen.sdk;

/**
 * Measures the seconds since the last start. Stopping freezes the value until the next start;
 * before the first start it is 0.
 */
final class FrameClock {
    private volatile long startNanos;
    private volatile long stopNanos;
    private volatile boolean running;

    void start() {
        startNanos = System.nanoTime();
        running = true;
    }

    void stop() {
        // A stop without a running clock keeps the last value.
        if (running) {
            stopNanos = System.nanoTime();
            running = false;
        }
    }

    double getSeconds() {
        final long end = running ? System.nanoTime() : stopNanos;
        return (end - startNanos) / 1e9;
    }
}
