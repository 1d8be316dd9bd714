/*
 * Runtime-retained marker annotation that applies only to fields, so reflection can detect it on a
 * class.
 */
package com.lorvinia.jsonodm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
