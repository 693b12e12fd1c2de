package io.fennemex.oversea.distribute.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a UriHelper url constant: the param keys, in order, whose values go into that route's sign.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SignKeys {
    String[] value();
}
