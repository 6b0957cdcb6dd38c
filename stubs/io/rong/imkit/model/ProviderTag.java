/* Stand-in for Rong IM's ProviderTag annotation (the chat cloud's SDK is served by no registry): names the message
 * content class a MessageProvider draws; RongIM.registerMessageTemplate reads it. */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();
}
