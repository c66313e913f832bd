/*
 * Lists the functions offered on the Orderman device. Declaration order fixes each constant's
 * ordinal and its position in values(), so inserting a constant shifts every later one.
 */
package hr.taltalix.pos.orderman;

/**
 * Mogućnosti koje su na raspolaganju na orderman uređaju.
 */
public enum OmanFunkcija 
{
	NOVI_RACUN, 
	KOMENTAR_STAVKE, 
	ISPIS_PORUKE, 
	PROMJENA_CJENIKA_RACUNA, 
	STORNO_STAVKE, 
	PROMJENA_DEFAULT_CJENIKA, 
	KOLICINA_STAVKE, 
	KOPIRANJE_STAVKI_NA_NOVI_RACUN, 
	PROMJENA_SREDSTVA_NAPLATE, 
	CIJENA_STAVKE, 
	PRIJEPIS_TECAJA, 
	IZBOR_FUNKCIJE, 
	NAPLATA, 
	STORNO_RACUNA, 
	ADD_STAVKA_RACUNA, 
	ISPIS_NARUDZBI, 
	BRZA_NAPLATA, 
	SPAJANJE_NARUDZBI, 
	RAZDVAJANJE_NARUDZBE,
	DODAJ_NARUDZBU_STOLU,
	PREBACI_NARUDZBU_NA_KONOBARA,
	PROVJERI_PAYCARD;
}
