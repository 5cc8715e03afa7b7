/*
 * Adapts Gson to Retrofit. create() builds a Gson that leaves out fields according to their
 * @Expose flags. Each request or response body type then gets a Gson TypeAdapter, wrapped in a
 * converter that writes JSON request bodies or reads response bodies. Every converter the factory
 * hands out shares the one Gson instance, so its exclusion rules apply to all endpoints.
 */
package com.sellevia.promarket.model.converter;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class ConverterFactory extends Converter.Factory {
    public final Gson gson;

    public static ConverterFactory create() {
        // Skip classes and fields whose @Expose turns off serialization or deserialization
        Gson gson = new GsonBuilder()
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        Expose expose = clazz.getAnnotation(Expose.class);
                        return expose != null && !expose.serialize();
                    }

                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        Expose expose = field.getAnnotation(Expose.class);
                        // A field with no @Expose at all is kept; only an explicit serialize =
                        // false drops it. So a field marked @Expose(serialize = false) is left out
                        // of request JSON while responses can still fill it.
                        return expose != null && !expose.serialize();
                    }
                })
                .addDeserializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        Expose expose = clazz.getAnnotation(Expose.class);
                        return expose != null && !expose.deserialize();
                    }

                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        Expose expose = field.getAnnotation(Expose.class);
                        return expose != null && !expose.deserialize();
                    }
                })
                .create();
        // The built Gson goes through the same null-checked overload as a caller-supplied one.
        return create(gson);
    }

    public static ConverterFactory create(Gson gson) {
        // Fails when the factory is created rather than on the first request.
        if (gson == null) throw new NullPointerException("gson == null");
        return new ConverterFactory(gson);
    }

    public ConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Parameter and method annotations and the Retrofit instance are ignored; only the
        // declared body type picks the adapter, and the same holds for responses below.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter<>(gson, adapter);
    }

}
