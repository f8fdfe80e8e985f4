/*
 * Field-only annotation kept at runtime, so reflection can read its single int value.
 */
package com.tordavia.basekit.mvp.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用注解获取View UI实例.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldView {
    int value();
}
