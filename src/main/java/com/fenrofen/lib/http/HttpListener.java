package com.fenrofen.lib.http;

/**
 * Callback of AsyncHttp. T is the class the response body is parsed into: AsyncHttp reads it from
 * this interface's type argument.
 */
public interface HttpListener<T> {

    /**
     * @return true to let AsyncHttp save the response on cache (when CACHE_RESPONSE is set)
     */
    boolean onSuccess(HttpResponse response, T obj);

    void onGenericError(HttpResponse response, T obj);
}
