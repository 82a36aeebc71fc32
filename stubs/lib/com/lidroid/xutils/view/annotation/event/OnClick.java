/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) @OnClick, which no registry serves.
 * Marks a method(View) that ViewUtils.inject binds as the click listener of each id in value().
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
