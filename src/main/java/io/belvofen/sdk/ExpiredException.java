/*
 * Camera exception subtype with no members of its own.
 */
package io.belvofen.sdk;

class ExpiredException extends CameraException {
}
