/*
 * Integer codes that choose between a plain HTTP connection and an HTTPS connection when sending a
 * request.
 */
package webservice.utils;

public class RequestState {
    //http的状态
    protected static final Integer WS_HTTP = 1;

    //https的状态
    protected static final Integer WS_HTTPS = 2;
}
