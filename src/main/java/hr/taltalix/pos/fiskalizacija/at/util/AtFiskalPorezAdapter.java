package hr.taltalix.pos.fiskalizacija.at.util;

import hr.taltalix.pos.fiskalizacija.AtFiskalniRacun;
import hr.taltalix.pos.fiskalizacija.FiskalniPorez;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Reads the tax lines (FiskalniPorez is an interface) of an AT fiscal service answer as the
 * AT tax lines they were sent as.
 */
public class AtFiskalPorezAdapter implements JsonDeserializer<FiskalniPorez> {

    @Override
    public FiskalniPorez deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return context.deserialize(json, AtFiskalniRacun.AtPorez.class);
    }
}
