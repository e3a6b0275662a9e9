/*
 * Builds a multipart/form-data body in memory. Each add call appends one part to out in call
 * order, and getContentType names the same boundary. toByteArray copies out into a new array and
 * adds the closing line, leaving out unchanged so it can be called more than once.
 */
package com.dorratro.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * multipart/form-data 请求体：文字字段和二进制文件字段
 */
public class MultipartEntity {

    private static final String NEW_LINE = "\r\n";
    /**
     * A random UUID without hyphens after four dashes, so the boundary is unlikely to appear
     * inside part data.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void addStringPart(String paramName, String value) {
        writeString("--" + boundary + NEW_LINE
                + "Content-Disposition: form-data; name=\"" + paramName + "\"" + NEW_LINE
                + "Content-Type: text/plain; charset=UTF-8" + NEW_LINE + NEW_LINE
                + value + NEW_LINE);
    }

    public void addBinaryPart(String paramName, byte[] rawData) {
        // The field name is reused as the filename, so the receiver sees the file under the same
        // name as its field.
        writeString("--" + boundary + NEW_LINE
                + "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + paramName + "\"" + NEW_LINE
                + "Content-Type: application/octet-stream" + NEW_LINE + NEW_LINE);
        out.write(rawData, 0, rawData.length);
        // This CRLF ends the raw bytes before the next boundary line.
        writeString(NEW_LINE);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * 已加入的字段加上结束分隔符
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            out.writeTo(body);
            // The closing delimiter is the boundary followed by "--"; with no parts added, the
            // body is that line alone.
            body.write(("--" + boundary + "--" + NEW_LINE).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private void writeString(String s) {
        try {
            byte[] bytes = s.getBytes("UTF-8");
            out.write(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
