/*
 * Gson adapter that reads Boolean values from JSON booleans, numbers or strings and writes them as
 * plain JSON booleans or null. Reading maps numbers and strings by its own rules, where zero
 * counts as true, while writing passes the value through without inverting it.
 */
package hr.taltalix.multitenant;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ReverseBooleanTypeAdapter extends TypeAdapter<Boolean>
{

    @Override
    public void write(JsonWriter out, Boolean aBoolean) throws IOException
    {
        if(aBoolean == null)
            out.nullValue();
        else
        {
            out.value(aBoolean.booleanValue());
        }
    }

    @Override
    public Boolean read(JsonReader in) throws IOException
    {
        JsonToken peek = in.peek();
        switch (peek)
        {
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                // Example: 0 reads as true, while 1 or -5 read as false.
                return getBooleanFromInt(in.nextInt());
            case STRING:
                String s = in.nextString();
                System.out.println(s);
                return getBooleanFromString(s);

            // Any other token, such as an array or object, throws instead of being converted.
            default:
                throw new IllegalStateException(
                        "Expected BOOLEAN or NUMBER but was " + peek);
        }
    }

    /**
     * Compares the upper-cased input, so "da", "Da" and "true" give true, as do the letter O and
     * the digit 0; any other text gives false.
     */
    private boolean getBooleanFromString(String string)
    {
        if (string.toUpperCase().equals("O"))
            return true;
        if(string.toUpperCase().equals("0"))
            return true;
        if(string.toUpperCase().equals("DA"))
            return true;
        if (string.toUpperCase().equals("TRUE"))
            return true;
        return false;
    }

    private boolean getBooleanFromInt(int number) {
        if (number == 0)
            return true;
        return false;
    }
}
