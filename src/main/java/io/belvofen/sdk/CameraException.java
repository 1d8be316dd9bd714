/*
 * Abstract subclass of SdkException with no members, so only concrete subclasses can be thrown.
 */
package io.belvofen.sdk;

abstract class CameraException extends SdkException {

}
