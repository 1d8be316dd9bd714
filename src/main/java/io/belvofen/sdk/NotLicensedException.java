/*
 * Camera exception subtype with no members, declared by Leser.addConfig.
 */
package io.belvofen.sdk;

class NotLicensedException extends CameraException {
}
