/*
 * Serializes a value into a UTF-8 JSON request body using a given Gson and type adapter.
 */
package com.fendadex.obberen.pad.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public final class GsonRequestConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> typeAdapter;

    public GsonRequestConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.typeAdapter = adapter;
    }

    @Override public RequestBody convert(T value) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        OutputStreamWriter streamWriter = new OutputStreamWriter(buffer.outputStream(), UTF8);
        // Creating the writer through Gson applies that Gson's writer settings.
        JsonWriter jsonWriter = gson.newJsonWriter(streamWriter);
        typeAdapter.write(jsonWriter, value);
        // Closing flushes the stream writer into the buffer; reading bytes before that could yield
        // an incomplete body.
        jsonWriter.close();
        // The JSON bytes are copied out of the buffer and sent as application/json.
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
