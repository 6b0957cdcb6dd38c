/* Stand-in for xUtils' HttpRequest (xUtils is not served by any registry): only the method enum. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only GET and POST exist here. The xUtils enum also has PUT, DELETE, HEAD and others.
     */
    public enum HttpMethod {
        GET, POST
    }
}
