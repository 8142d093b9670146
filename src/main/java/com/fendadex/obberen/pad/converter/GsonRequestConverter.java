package com.fendadex.obberen.pad.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import e.b0;
import e.v;

import h.f_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public final class GsonRequestConverter<T> implements f_2<T, b0> {
    /**
     * Declares UTF-8 to match the charset of the writer below.
     */
    private static final v MEDIA_TYPE = v.d("application/json; charset=UTF-8");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> typeAdapter;

    public GsonRequestConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.typeAdapter = adapter;
    }

    /**
     * Writes the value as UTF-8 JSON into an in-memory buffer. Closing the writer before reading
     * flushes the buffered characters; without it the body could be cut short or empty.
     */
    @Override public b0 a(T value) throws IOException {
        f.c_2 buffer = new f.c_2();
        OutputStreamWriter streamWriter = new OutputStreamWriter(buffer.e0(), UTF8);
        JsonWriter jsonWriter = gson.newJsonWriter(streamWriter);
        typeAdapter.write(jsonWriter, value);
        jsonWriter.close();
        return b0.create(MEDIA_TYPE, buffer.h0());
    }
}
