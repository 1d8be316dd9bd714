/*
 * Receives each progress, success and error message that EDWindowHandle shows.
 */
package de.garvovel.feature.job.external_device;

public interface EDLogger
{
    void onProgress(String message);

    void onSuccess(String message);

    void onError(String message);
}
