// Stand-in for the unserved cn.blankapp library, written from the app's callers: marks a field
// that ViewInjector fills with the view of the given id.
package cn.blankapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewById {
    int value();
}
