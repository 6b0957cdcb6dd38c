/* Stand-in for Rong IM's MessageTag annotation (the chat cloud's SDK is served by no registry): names a message
 * type and says whether the in-process store keeps it (ISPERSISTED) and counts it as unread (ISCOUNTED). */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Neither stored nor counted: only handed to the receiver. */
    int NONE = 0;
    /** Stored in the conversation. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread for the receiver. */
    int ISCOUNTED = 3;

    /** The type name, e.g. "RC:TxtMsg" or an app's own "app:xxx". */
    String value();

    int flag() default NONE;
}
