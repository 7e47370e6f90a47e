package com.galbeto.threefan.http;

import android.util.Log;

import com.galbeto.threefan.utils.HttpUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

/**
 * Adds the common headers of HttpUtils.makeHead to every request and, at Level.BODY, logs each
 * request and response with its body. Multipart bodies (file uploads) are not printed.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "LoggingInterceptor";

    public enum Level {
        NONE, BODY
    }

    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = HttpUtils.makeHead(chain).build();
        if (level != Level.BODY) {
            return chain.proceed(request);
        }
        String requestBody = "";
        if (request.body() != null && !(request.body() instanceof MultipartBody)) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            requestBody = buffer.readUtf8();
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url() + " " + requestBody);
        Response response = chain.proceed(request);
        // peekBody leaves the original body unread for the converter.
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " " + response.peekBody(Long.MAX_VALUE).string());
        return response;
    }
}
