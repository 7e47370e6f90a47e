package com.galbeto.threefan.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses every response body with fastjson through CustomResponseBodyConverter. Request bodies
 * are all built as RequestBody / MultipartBody.Part by RestClient, which Retrofit handles itself.
 */
public class CustomConverterFactory extends Converter.Factory {

    public static CustomConverterFactory create() {
        return new CustomConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new CustomResponseBodyConverter<>(type);
    }
}
