/*
 * Abstract checked exception with no members, serving as the base that CameraException extends.
 */
package io.belvofen.sdk;

abstract class SdkException extends Exception {

}
