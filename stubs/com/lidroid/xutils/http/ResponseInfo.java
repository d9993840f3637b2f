// Stand-in for xUtils 2's ResponseInfo: carries the response body in result.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public T result;
}
