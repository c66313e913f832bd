package hr.taltalix.pos.fiskalizacija;


/**
 * An accompanying document (prateći dokument) sent to the tax authority: a document issued before the bill, e.g. a pro-forma bill, identified by its number, business premises and device marks.
 */
public interface FiskalniPrateciDokument extends FiskalniDokument {

	String getIdPoruke();

	void setIdPoruke(String idPoruke);

	String getDatumVrijeme();

	void setDatumVrijemeObradeZahtjeva(String datumVrijeme);

	String getOib();

	void setOib(String oib);

	String getDatumVrijemeRacuna();

	void setDatumVrijemeRacuna(String datumVrijemeRacuna);

	String getBrojcanaOznakaRacuna();

	void setBrojcanaOznakaRacuna(String brojcanaOznakaRacuna);

	String getOznakaPoslovnogProstora();

	void setOznakaPoslovnogProstora(String oznakaPoslovnogProstora);

	String getOznakaNaplatnogUredjaja();

	void setOznakaNaplatnogUredjaja(String oznakaNaplatnogUredjaja);

	String getIznosUkupno();

	void setIznosUkupno(String iznosUkupno);
}
