package hr.taltalix.pos.fiskalizacija.at.util;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.fiskalizacija.IIIAtFiskalResponse;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;

/**
 * Turns the AT fiscal service's answer into the till's fiscal answer: the signed receipt's id
 * stands for the JIR and the message id, the signature for the protective code, and the QR code
 * text is kept for printing. A refused request keeps its error code and message; an answer for
 * another till is refused.
 */
public final class AtFiskalResponseConverter {

	public static final String SIFRA_GRESKE_DRUGA_KASA = "AT_KASA";

	private AtFiskalResponseConverter() {
	}

	public static AtFiskalResponseConverter getInstance() {
		return new AtFiskalResponseConverter();
	}

	public IIIFiskalResponse convertFiskalResponse(String sifraKase, IIIAtFiskalResponse atResponse) {
		if (!UtilitiesText.isNullOrEmpty(atResponse.getSifraGreske())) {
			return new IIIFiskalResponse("", atResponse.getId(), null, atResponse.getSifraGreske(), atResponse.getPorukaGreske(), null);
		}
		if (!UtilitiesText.isNullOrEmpty(atResponse.getKasaId()) && !atResponse.getKasaId().equals(sifraKase)) {
			return new IIIFiskalResponse("", atResponse.getId(), null, SIFRA_GRESKE_DRUGA_KASA,
					"Odgovor je za kasu " + atResponse.getKasaId() + ", a ne za kasu " + sifraKase, null);
		}
		IIIFiskalResponse response = new IIIFiskalResponse(atResponse.getPotpis(), atResponse.getId(), atResponse.getId(), "", "",
				atResponse.getQrKod());
		response.setRedniBrojRacuna(atResponse.getBrojRacuna());
		response.setIsFiskPotpis(!UtilitiesText.isNullOrEmpty(atResponse.getPotpis()));
		return response;
	}
}
