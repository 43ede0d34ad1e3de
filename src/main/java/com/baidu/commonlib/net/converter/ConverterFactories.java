/*
 * Supplies Retrofit with one Converter.Factory that sends String parameters as JSON request bodies
 * and turns every reply body into its declared type with Gson. Both converters share the single
 * Gson built in each create() call.
 */
package com.baidu.commonlib.net.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converters of ApiClient: a String request body is sent as it is (JSON text); a reply
 * is read with Gson into the declared type (BaseResponse).
 */
public class ConverterFactories {
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    public static Converter.Factory create() {
        final Gson gson = new Gson();
        return new Converter.Factory() {
            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type,
                    Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                    Retrofit retrofit) {
                // Returning null tells Retrofit this factory skips the type, so non-String bodies
                // go to the next registered factory.
                if (type != String.class) {
                    return null;
                }
                return new Converter<String, RequestBody>() {
                    @Override
                    public RequestBody convert(String value) {
                        // The text is sent as it is, with the JSON media type, and no
                        // serialization happens here.
                        return RequestBody.create(JSON, value);
                    }
                };
            }

            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(final Type type,
                    Annotation[] annotations, Retrofit retrofit) {
                return new Converter<ResponseBody, Object>() {
                    @Override
                    public Object convert(ResponseBody value) throws java.io.IOException {
                        try {
                            // Gson reads straight from the character stream, and an empty body
                            // yields null.
                            return gson.fromJson(value.charStream(), type);
                        } finally {
                            // Closing in finally frees the connection even when parsing throws.
                            value.close();
                        }
                    }
                };
            }
        };
    }
}
