// Stand-in for ActiveAndroid (not served by any registry): marks a model field stored as a column.
// Columns sharing a name in uniqueGroups form one UNIQUE key; a row saved with the same key
// replaces the old one.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    String[] uniqueGroups() default {};
}
