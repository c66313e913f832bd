/*
 * Converts LocalDate to and from JSON strings for Gson, passing null through in both directions.
 */
package hr.taltalix.orderspanel;

import java.io.IOException;
import java.time.LocalDate;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Gson adapter for LocalDate as ISO-8601 text (2024-05-03). JSON null is null.
 */
public class LocalDateAdapter extends TypeAdapter<LocalDate> {

    @Override
    public void write(JsonWriter out, LocalDate value) throws IOException {
        if (null == value) {
            out.nullValue();
        } else {
            out.value(value.toString());
        }
    }

    @Override
    public LocalDate read(JsonReader in) throws IOException {
        // NULL must be consumed by nextNull, or the reader stays on that token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Surrounding whitespace is trimmed before parsing; text not in ISO form makes
        // LocalDate.parse throw DateTimeParseException.
        return LocalDate.parse(in.nextString().trim());
    }
}
