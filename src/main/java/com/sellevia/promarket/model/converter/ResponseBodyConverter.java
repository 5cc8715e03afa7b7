/*
 * A Retrofit converter that wraps the response body's character stream in a JsonReader made by the
 * given Gson and lets the TypeAdapter read one value. It then requires the stream to be exhausted,
 * and it closes the body whether reading succeeds or throws.
 */
package com.sellevia.promarket.model.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads a JSON response body into a value; the charset comes from the body's Content-Type.
 */
public final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // newJsonReader applies this Gson instance's reader settings, such as leniency, to the
        // stream.
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            T result = adapter.read(jsonReader);
            // Anything after the first JSON value means the body was not one document.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                // JsonIOException is unchecked, so it passes through convert's IOException
                // signature to the caller.
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // Runs on success and on every failure path, so the body's stream is always released;
            // value must not be read after convert returns.
            value.close();
        }
    }
}
