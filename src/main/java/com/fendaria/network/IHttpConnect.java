/*
 * Performs one HttpURLConnection request in two calls: sendData opens the connection, applies the
 * timeouts and headers and writes any body, then receiveData reads the status and the whole
 * response and disconnects. The body is chosen in priority order: the raw buffer, else a multipart
 * body when file parts exist, else a URL-encoded form when form fields are set. With none of these
 * nothing is written and the request stays a GET. The connection sits in a volatile field so
 * disConnect on another thread can abort a blocked call, and a failed send nulls it so receiveData
 * returns null.
 */
package com.fendaria.network;

import com.fendaria.common.KeyValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 一次http请求: GET without a body; a raw body, form fields or multipart file parts are POSTed.
 */
public class IHttpConnect {
    private Map<String, String> formData;
    private Map<String, UploadFileVO> fileData;
    /**
     * Both timeouts are in milliseconds and default to 20 000.
     */
    private int connectTimeout = 20 * 1000;
    private int readTimeout = 20 * 1000;
    private ArrayList<KeyValue> headers = new ArrayList<KeyValue>();
    private volatile HttpURLConnection conn;
    /**
     * Stays -1 while no status line has been read, so a connect or read failure reports -1.
     */
    private int responseCode = -1;

    public void setFormData(Map<String, String> map) {
        formData = map;
    }

    public void setUploadFileData(Map<String, UploadFileVO> map) {
        fileData = map;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void pushHeadPropertys(KeyValue kv) {
        headers.add(kv);
    }

    /**
     * 发送请求; failures leave receiveData null.
     */
    public void sendData(byte[] buffer, String url) {
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            for (KeyValue kv : headers) {
                conn.setRequestProperty(kv.getKey(), kv.getValue());
            }
            byte[] body = buffer;
            // Multipart is preferred over a plain form when files are present, and any form fields
            // then travel as extra parts; the boundary is built from the current time in
            // milliseconds.
            if (body == null && fileData != null && !fileData.isEmpty()) {
                String boundary = "----fendaria" + System.currentTimeMillis();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = multipart(boundary);
            } else if (body == null && formData != null) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                body = formEncode().getBytes("UTF-8");
            }
            if (body != null) {
                // Enabling output makes HttpURLConnection send a POST, and fixed-length streaming
                // sends a Content-Length header instead of chunking.
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
        } catch (IOException e) {
            // Dropping the connection is how receiveData learns that the send failed.
            conn = null;
        }
    }

    /**
     * @return the response body, or null when the request failed or the status is not 2xx
     */
    public byte[] receiveData() {
        HttpURLConnection c = conn;
        if (c == null) {
            return null;
        }
        try {
            // The code is stored before the body is read, so an error status such as 500 keeps its
            // code while getInputStream throws and null is returned.
            responseCode = c.getResponseCode();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(c.getInputStream(), bos);
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // The connection is disconnected whether reading succeeds or fails, so each instance
            // serves one request.
            c.disconnect();
        }
    }

    public int httpResponseCode() {
        return responseCode;
    }

    /**
     * 断开连接; a blocked send or receive ends with failure.
     */
    public void disConnect() {
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }

    private String formEncode() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : formData.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder turns spaces into + and reserved characters into %XX escapes, so the pair
            // name and "a b&c" becomes name=a+b%26c.
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (formData != null) {
            for (Map.Entry<String, String> e : formData.entrySet()) {
                bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        for (Map.Entry<String, UploadFileVO> e : fileData.entrySet()) {
            File file = new File(e.getValue().filePath);
            bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + e.getValue().contentType
                    + "\r\n\r\n").getBytes("UTF-8"));
            // copy appends the file's bytes and then closes the file stream.
            copy(new FileInputStream(file), bos);
            bos.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter is the boundary followed by -- and ends the body.
        bos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return bos.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Only the input stream is closed; the caller still owns the output.
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
    }
}
