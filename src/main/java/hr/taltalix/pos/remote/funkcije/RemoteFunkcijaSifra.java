package hr.taltalix.pos.remote.funkcije;

/**
 * Codes of the POS functions a remote (POS-T) client may run on the till. The client only names
 * the code; the till runs the function registered for it.
 */
public enum RemoteFunkcijaSifra {

	NAPLATA,
	BRZA_NAPLATA,
	TERMINAL_RACUN_CONFIRMATION,
	PROMJENA_SREDSTVA_NAPLATE,
	STORNO_RACUNA,
	ISPIS_PORUKE,
	ODBIJENO_SLIP,
	NARUKVICA_NAPLATA,
	OPERA_LOYALTY,
	/**
	 * No function.
	 */
	NULL
}
