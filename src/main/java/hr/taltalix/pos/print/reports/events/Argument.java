package hr.taltalix.pos.print.reports.events;

/**
 * Parametar izvjestaja: naziv, zadana vrijednost i vrijednost koju je korisnik unio (dok je ne
 * unese, vrijedi zadana).
 */
public class Argument {

	private final String naziv;
	private final Object defaultValue;
	private Object argument;

	public Argument(String naziv, Object defaultValue) {
		this.naziv = naziv;
		this.defaultValue = defaultValue;
		this.argument = defaultValue;
	}

	public String getNaziv() {
		return naziv;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public Object getArgument() {
		return argument;
	}

	public void setArgument(Object argument) {
		this.argument = argument;
	}
}
