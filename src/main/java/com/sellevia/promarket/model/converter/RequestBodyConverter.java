/*
 * Serializes one value to a JSON request body with Gson. The text is encoded as UTF-8 into an
 * in-memory okio buffer, and the body is labelled with a JSON media type that names the same
 * charset.
 */
package com.sellevia.promarket.model.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okio.Buffer;
import retrofit2.Converter;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
    /**
     * The charset named here matches the UTF_8 encoder used in convert.
     */
    public static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    public final TypeAdapter<T> adapter;
    public final Gson gson;

    public RequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the writer chain into the buffer; reading the bytes before this could
        // return a truncated body.
        jsonWriter.close();
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
