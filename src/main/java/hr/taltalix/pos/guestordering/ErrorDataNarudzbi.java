package hr.taltalix.pos.guestordering;

import java.util.ArrayList;
import java.util.List;

/**
 * Greska preuzimanja narudzbe gosta: broj narudzbe, vrsta greske, poruka i neispravne stavke.
 */
public class ErrorDataNarudzbi {

	public enum ErrorTypes {
		/** Artikl narudzbe ne postoji u asortimanu kase. */
		ASORTIMAN_ERROR_TYPE,
		/** Cijena artikla narudzbe razlikuje se od cijene na kasi. */
		PRICE_ERROR_TYPE
	}

	private String narudzbaGosta;
	private ErrorTypes errorType;
	private String errorMessage;
	private final List<ErrorDataStavkiNarudzbi> errorDataStavkiNarudzbiList = new ArrayList<>();

	public ErrorDataNarudzbi() {
	}

	public ErrorDataNarudzbi(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getNarudzbaGosta() {
		return narudzbaGosta;
	}

	public void setNarudzbaGosta(String narudzbaGosta) {
		this.narudzbaGosta = narudzbaGosta;
	}

	public ErrorTypes getErrorType() {
		return errorType;
	}

	public void setErrorType(ErrorTypes errorType) {
		this.errorType = errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public List<ErrorDataStavkiNarudzbi> getErrorDataStavkiNarudzbiList() {
		return errorDataStavkiNarudzbiList;
	}

	public void addErrorDataStavki(ErrorDataStavkiNarudzbi errorDataStavkiNarudzbi) {
		errorDataStavkiNarudzbiList.add(errorDataStavkiNarudzbi);
	}
}
