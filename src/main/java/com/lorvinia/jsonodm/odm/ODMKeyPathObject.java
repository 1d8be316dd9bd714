/*
 * Contract for resolving a dotted key path into string values on nested objects.
 */
package com.lorvinia.jsonodm.odm;

public interface ODMKeyPathObject {

    String[] getKeyPathValue(String keyPath);

}
