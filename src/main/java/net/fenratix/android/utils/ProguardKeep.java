/*
 * Marker annotation for types, kept at runtime and inherited by subclasses of a marked class; it
 * has no members.
 */
package net.fenratix.android.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProguardKeep {}
