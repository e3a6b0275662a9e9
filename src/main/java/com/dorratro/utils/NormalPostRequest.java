/*
 * A Volley POST that sends mMap as the form body and turns the reply into a JSONObject.
 * parseNetworkResponse runs on a network thread and yields either the object with its cache
 * headers or a ParseError. Volley then hands the object to mListener or the error to the error
 * listener.
 */
package com.dorratro.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST 表单（application/x-www-form-urlencoded），返回体按 JSON 解析。
 * 调用方的 map 原样交给 Volley 编码，所以 IdentityHashMap 里重复的键（goods_arr[]）都会发出去。
 */
public class NormalPostRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private final Map<String, String> mMap;

    public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, Map<String, String> map) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes whatever map this returns; a null or empty map sends no body.
        return mMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type and defaults to UTF-8 when none is
            // named.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // A reply that is not a JSON object, such as a JSON array or an HTML page, becomes a
            // ParseError rather than an exception.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
