/*
 * Supplies the overlay text that the preview view draws while its overlay is visible.
 */
package io.belvofen.sdk;

interface TextProvider {
    String provideText(PreviewView2 preview);
}
