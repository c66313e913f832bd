package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;

import java.util.Collection;

/**
 * Razdvajanje otvorenog racuna: stavke koje ostaju na racunu (setStavkeRacuna) i po jedna grupa
 * stavki za svaki novi racun (addRacun). Nakon finish getRacun vraca originalni racun.
 */
public interface RazdvajanjeRacunaProcessor extends RacunProcessor {

	void setStavkeRacuna(Collection<Stavka> stavke);

	void addRacun(Collection<Stavka> stavke);

	Racun getRacun();

	RacunService getRacunService();

	void setRacunService(RacunService racunService);
}
