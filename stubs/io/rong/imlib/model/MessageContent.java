/* Stand-in for Rong IM's MessageContent (the chat cloud's SDK is served by no registry): the base of every message
 * body. A subclass carries a @MessageTag, is registered with RongIM.registerMessageType and is Parcelable
 * (writeToParcel plus a CREATOR), so it can travel in an Intent. */
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Rong IM's MessageContent also requires encode() to bytes; this stub asks for none.
 */
public abstract class MessageContent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
