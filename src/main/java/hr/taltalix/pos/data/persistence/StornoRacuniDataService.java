package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.StornoRacun;

import java.util.Date;
import java.util.List;

/**
 * Podaci izvjestaja storniranih racuna kase u razdoblju.
 */
public interface StornoRacuniDataService extends IzvjestajDataService<StornoRacun> {

	/**
	 * Parovi racun - storno u razdoblju, samo zadanih tipova storna (null ili prazna lista: svi).
	 */
	List<StornoRacun> findByRazdobljeAndTip(Kasa kasa, Date datumOd, Date datumDo, List<String> stornoTip);

	Integer findPocetniRacunRedniBroj(Kasa kasa, Date datumOd, Date datumDo);

	Integer findZavrsniRacunRedniBroj(Kasa kasa, Date datumOd, Date datumDo);
}
