package hr.taltalix.pos.plugins.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.MjestoTroska;

import java.util.List;
import java.util.Map;

/**
 * Postavke pisaca kase iza koraka carobnjaka: popisi pisaca racuna po nazivu pisaca racuna
 * (kljuc "racun" + naziv), pisaci narudzbi po mjestu troska (kljuc "mjestoTroska" + sifra), oba
 * kao imena odvojena s "|", te postavke tekstualnog ispisa svakog pisaca (kljucevi PrintSupport).
 */
public interface KonfiguracijaPrinteraProcessor extends PluginConfigurationProcessor {

	/**
	 * Nazivi pisaca racuna koje nudi naplata (RacunPrinter beanovi), npr. 80, A4, 60.
	 */
	List<String> getRacunPrinteri() throws ProcessorException;

	String getPisaciRacuna(String naziv) throws ProcessorException;

	void setPisaciRacuna(String naziv, String pisaci) throws ProcessorException;

	/**
	 * Mjesta troska kase, za pisace narudzbi.
	 */
	List<MjestoTroska> getMjestaTroska() throws ProcessorException;

	String getPisaciNarudzbi(String sifraMjestaTroska) throws ProcessorException;

	void setPisaciNarudzbi(String sifraMjestaTroska, String pisaci) throws ProcessorException;

	/**
	 * Postavke tekstualnog ispisa pisaca (kljucevi PrintSupport); promjene u vracenoj mapi se
	 * spremaju na zavrsetku.
	 */
	Map<String, String> getPostavkePisaca(String pisac) throws ProcessorException;
}
