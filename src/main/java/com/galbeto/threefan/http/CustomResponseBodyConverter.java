/*
 * Retrofit body converter that reads the whole reply as UTF-8 and parses it with fastjson into the
 * requested type. An empty body or a parse failure gives null instead of an exception, and
 * CustomCallBack then treats that null as a failure.
 */
package com.galbeto.threefan.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

public class CustomResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;

    public CustomResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body is read fully into memory, and the source is closed in finally even if reading
        // fails.
        BufferedSource source = Okio.buffer(value.source());
        String text;
        try {
            text = source.readUtf8();
        } finally {
            source.close();
        }

        T responseData = null;

        if (!TextUtils.isEmpty(text)) {
            try {
                // Any parse exception is swallowed, so a badly formed reply becomes null and not
                // an IOException.
                responseData = JSON.parseObject(text, type);
            } catch (Exception e) {
            }
        }

        return responseData;
    }
}
