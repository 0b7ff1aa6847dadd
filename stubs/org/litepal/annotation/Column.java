/*
 * Stand-in for the LitePal ORM library: the column annotation read by the stand-in store
 * (org.litepal.crud.DataSupport) when it builds a model's table.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * The column gets a UNIQUE constraint, so saving a second row with the same value fails.
     */
    boolean unique() default false;
}
