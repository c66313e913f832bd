package hr.taltalix.pos.model.impl;

import java.awt.Image;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson iskljucuje slike (npr. logotip i QR kod u parametrima ispisa racuna) iz JSON zapisa
 * parametara ispisa: slika se sprema odvojeno, a Gson je ne zna zapisati.
 */
public class BufferedImageExclusionStrategy implements ExclusionStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return Image.class.isAssignableFrom(f.getDeclaredClass());
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return Image.class.isAssignableFrom(clazz);
	}
}
