package hr.taltalix.pos.fiskalizacija;

import java.io.IOException;
import java.util.Date;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Gson adapter for Date written as a Unix timestamp in seconds, as the AT fiscal service sends
 * its times. JSON null is null.
 */
public class UnixTimestampAdapter extends TypeAdapter<Date> {

	@Override
	public void write(JsonWriter out, Date value) throws IOException {
		if (null == value) {
			out.nullValue();
		} else {
			out.value(value.getTime() / 1000L);
		}
	}

	@Override
	public Date read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		return new Date((long) (in.nextDouble() * 1000L));
	}
}
