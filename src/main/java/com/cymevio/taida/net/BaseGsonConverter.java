/*
 * Retrofit converter that sends org.json JSONObject request bodies as their raw JSON text and
 * hands every other body and every response to the inherited Gson handling. JsonTypedOutput holds
 * the serialized bytes and reports their length and a JSON content type.
 */
package com.cymevio.taida.net;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

import retrofit.converter.GsonConverter;
import retrofit.mime.TypedOutput;

public class BaseGsonConverter extends GsonConverter {

    public BaseGsonConverter(Gson gson) {
        super(gson);
    }

    public BaseGsonConverter(Gson gson, String charset) {
        super(gson, charset);
    }

    @Override
    public TypedOutput toBody(Object object) {
        // Gson would otherwise reflect over the JSONObject's internal fields instead of writing
        // the JSON text that toString produces.
        if(object instanceof JSONObject){
            return new JsonTypedOutput(object.toString().getBytes(),"UTF-8");
        }
        return super.toBody(object);
    }

    /**
     * Fixed-size request body: the byte array is captured once, so length and writeTo always
     * agree.
     */
    private static class JsonTypedOutput implements TypedOutput {
        private final byte[] jsonBytes;
        private final String mimeType;

        JsonTypedOutput(byte[] jsonBytes, String encode) {
            this.jsonBytes = jsonBytes;
            this.mimeType = "application/json; charset=" + encode;
        }

        @Override
        public String fileName() {
            // A null file name marks the body as plain content rather than a file part.
            return null;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public long length() {
            // Counts bytes, not characters, because this is the Content-Length of the body.
            return jsonBytes.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(jsonBytes);
        }
    }
}
