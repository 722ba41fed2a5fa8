/*
 * Runtime marker for methods and constructors; @Inherited has no effect here, because Java
 * inherits only annotations on classes.
 */
package net.fenratix.android.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ProguardKeepForTesting {}
