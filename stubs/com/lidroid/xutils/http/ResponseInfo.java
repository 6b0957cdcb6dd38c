/* Stand-in for xUtils' ResponseInfo (xUtils is not served by any registry): carries the result of a
 * finished request (the body text for send, the written file for download). */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
