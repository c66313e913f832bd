package hr.taltalix.multitenant;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Gson adapter that accepts a flag as a JSON boolean, number, string or null. A non-zero number is
 * true; a string is true when it is one of Y, YES, D, DA, TRUE or 1 in any case. Writing emits a
 * plain JSON boolean or null. ReverseBooleanTypeAdapter reads the inverted convention.
 */
public class StandardBooleanTypeAdapter extends TypeAdapter<Boolean> {

    private static final List<String> TRUE_MARKS = Arrays.asList("Y", "YES", "D", "DA", "TRUE", "1");

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.booleanValue());
        }
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        switch (peek) {
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                return in.nextDouble() != 0;
            case STRING:
                return TRUE_MARKS.contains(in.nextString().trim().toUpperCase());
            default:
                throw new IllegalStateException("Expected BOOLEAN, NUMBER or STRING but was " + peek);
        }
    }
}
