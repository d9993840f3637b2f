/*
 * Volley POST request that sends a form-parameter map and uses Gson to decode the response body
 * into the Type given at construction. One listener object serves as both the success and the
 * error listener. Response caching is turned off for each request.
 */
package com.pelrador.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public class PostObjectRequest<T> extends Request<T> {

    private Gson mGson;
    private Type mClazz;
    private ResponseListener1 mListener;
    private Map<String, String> mParams;

    public interface ResponseListener1<T> extends Response.Listener<T>, Response.ErrorListener {
    }

    public PostObjectRequest(String url, Map<String, String> params, Type clazz, ResponseListener1 listener) {
        super(Method.POST, url, listener);
        mListener = listener;
        // Only fields marked @Expose are filled; fields without the annotation keep their
        // defaults.
        mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        mClazz = clazz;
        setShouldCache(false);
        mParams = params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from the response headers; only an unsupported charset
            // becomes a ParseError, while malformed JSON throws Gson's unchecked exception out of
            // this method.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T result = mGson.fromJson(jsonString, mClazz);
            // Cache headers are still parsed, although setShouldCache(false) means the entry is
            // not stored.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.<T>error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map as the POST body.
        return mParams;
    }

}
