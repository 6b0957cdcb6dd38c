/* Stand-in for xUtils' HttpException (xUtils is not served by any registry): the failure handed to
 * RequestCallBack.onFailure, with the HTTP status code when the server answered with an error. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    /** The HTTP status code, or 0 when the request failed before an answer. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
