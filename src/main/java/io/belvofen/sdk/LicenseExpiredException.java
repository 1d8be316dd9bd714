/*
 * Camera exception subtype with no members, declared by Leser.addConfig and processFrame.
 */
package io.belvofen.sdk;

class LicenseExpiredException extends CameraException {
}
