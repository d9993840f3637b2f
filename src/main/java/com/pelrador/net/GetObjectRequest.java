/*
 * A Volley GET request whose reply body Gson turns into the given type. The listener gets both the
 * parsed result and any error. Parsing runs on Volley's worker thread, and deliverResponse hands
 * the result to the listener.
 */
package com.pelrador.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GetObjectRequest<T> extends Request<T> {

    private Gson mGson;
    private Type mClazz;
    private ResponseListener mListener;

    public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
    }

    public GetObjectRequest(String url, Type clazz, ResponseListener listener) {
        super(Method.GET, url, listener);
        mListener = listener;
        // Only fields marked @Expose, as in TestBean, are filled; any other field keeps its
        // default after parsing.
        mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        mClazz = clazz;
        // Each call goes to the network instead of reusing a cached reply.
        setShouldCache(false);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset from the Content-Type header, which Volley falls
            // back to ISO-8859-1 when absent.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T result = mGson.fromJson(jsonString, mClazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.<T>error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

}
