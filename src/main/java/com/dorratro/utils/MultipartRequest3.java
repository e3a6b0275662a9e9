/*
 * A Volley POST tied to one MultipartEntity: Volley takes both the content type and the body from
 * it, so they always share its boundary. Parts added through getMultiPartEntity before Volley
 * reads the body are sent, and the reply text goes to mListener.
 */
package com.dorratro.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * multipart/form-data 上传；字段在构造之后加入 getMultiPartEntity()，发送时才生成请求体。返回体按字符串交出。
 */
public class MultipartRequest3 extends Request<String> {

    private final MultipartEntity mMultiPartEntity = new MultipartEntity();
    private final Response.Listener<String> mListener;

    public MultipartRequest3(String url, Response.Listener<String> listener) {
        // The error listener is null, so failed requests reach no callback.
        super(Method.POST, url, null);
        mListener = listener;
    }

    public MultipartEntity getMultiPartEntity() {
        return mMultiPartEntity;
    }

    @Override
    public String getBodyContentType() {
        return mMultiPartEntity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return mMultiPartEntity.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Without a charset in the Content-Type, parseCharset falls back to ISO-8859-1.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform's default charset.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // mListener is called on Volley's delivery thread, the main thread by default, and must
        // not be null.
        mListener.onResponse(response);
    }
}
