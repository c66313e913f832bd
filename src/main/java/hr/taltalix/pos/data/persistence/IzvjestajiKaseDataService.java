package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;

import java.util.Date;
import java.util.List;

/**
 * Podaci izvjestaja kase za razdoblje (datum kase od - do, oba ukljucena), kao retci vrijednosti
 * redom kako ih navodi opis metode. Racuni su naplaceni racuni kase (s rednim brojem racuna).
 */
public interface IzvjestajiKaseDataService extends IzvjestajDataService<Object[]> {

	/**
	 * Naplata po vrstama placanja: naziv vrste placanja, iznos; za konobara ili (null) za cijelu kasu.
	 */
	List<Object[]> findNaplataPoVrstama(Kasa kasa, Long konobarId, Date datumOd, Date datumDo);

	/**
	 * Otvoreni (nenaplaceni, nestornirani) racuni: broj, iznos; za konobara ili (null) za cijelu kasu.
	 */
	Object[] findNenaplaceno(Kasa kasa, Long konobarId, Date datumOd, Date datumDo);

	/**
	 * Sve kase baze: sifra kase, naplaceno, nenaplaceno, broj otvorenih racuna.
	 */
	List<Object[]> findZbirnoPoKasama(Date datumOd, Date datumDo);

	/**
	 * Promet stavaka: mjesto troska, naziv artikla, iznos.
	 */
	List<Object[]> findPrometMjestaTroska(Kasa kasa, Date datumOd, Date datumDo);

	/**
	 * Promet stavaka: mjesto troska, grupa artikla (knjigovodstvena), stopa PDV, stopa PNP, naziv
	 * artikla, iznos, PDV, PNP.
	 */
	List<Object[]> findPrometGrupa(Kasa kasa, Date datumOd, Date datumDo);

	/**
	 * Porezi stavaka: mjesto troska, stopa PDV, stopa PNP, iznos, PDV, PNP.
	 */
	List<Object[]> findPorezMjestaTroska(Kasa kasa, Date datumOd, Date datumDo);

	/**
	 * Naplate racuna: konobar, vrsta placanja, redni broj racuna, datum, iznos naplate.
	 */
	List<Object[]> findNaplateRacuna(Kasa kasa, Date datumOd, Date datumDo);

	/**
	 * Storno stavke (protustavke): konobar, redni broj racuna, datum, naziv, iznos storna, kolicina
	 * stavke, kolicina storna, tip storna, vrijeme dodavanja stavke, vrijeme storna.
	 */
	List<Object[]> findStornoStavke(Kasa kasa, Date datumOd, Date datumDo);

	/**
	 * Racuni s popustom: konobar, redni broj racuna, datum, iznos, popust.
	 */
	List<Object[]> findRacuniSPopustom(Kasa kasa, Date datumOd, Date datumDo);

	/**
	 * Negativne stavke koje nisu storno: konobar, redni broj racuna, datum, naziv, iznos.
	 */
	List<Object[]> findNegativneStavke(Kasa kasa, Date datumOd, Date datumDo);

	/**
	 * Racuni ispisani vise puta: konobar, redni broj racuna, datum, iznos, broj ispisa.
	 */
	List<Object[]> findVisestrukoIspisani(Kasa kasa, Date datumOd, Date datumDo);

	Integer findPocetniRacunRedniBroj(Kasa kasa, Date datumOd, Date datumDo);

	Integer findZavrsniRacunRedniBroj(Kasa kasa, Date datumOd, Date datumDo);
}
