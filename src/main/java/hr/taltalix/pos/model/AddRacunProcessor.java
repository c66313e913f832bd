package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;

/**
 * Opens a new bill of a waiter on a till: finish() checks that the till is open and creates the
 * bill with the given price list, table and guest data; getRacun() then returns it.
 */
public interface AddRacunProcessor extends Processor {

	void setKasa(Kasa kasa) throws ProcessorException;

	void setKonobar(Konobar konobar) throws ProcessorException;

	void setCjenik(Cjenik cjenik) throws ProcessorException;

	void setBasicStol(BasicStol basicStol) throws ProcessorException;

	/**
	 * The new bill, after finish().
	 */
	Racun getRacun();

	RacunService getRacunService();

	void setRacunService(RacunService racunService);

	void setBrojGostiju(int brojGostiju);

	void setPredracunRBR(String predracunRBR);

	void setNapomena(String napomena);

	void setBrojStolaPSO(String brojStolaPSO);

	void setKomentarNarudzbe(String komentarNarudzbe);

	void setIdNarudzbeGosta(Long idNarudzbeGosta);

	void setNacinPotrosnjeCard(String nacinPotrosnjeCard);

	void setIdRezervacijeStola(Long idRezervacijeStola);
}
