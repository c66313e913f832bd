package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.util.List;

/**
 * Izracun iznosa racuna (popust, porez, total) iz zadanih stavki; rezultat upisuje u racun i
 * stavke.
 */
public interface RacunIznosCalculator {

	void calculate(Racun racun, List<Stavka> stavke);
}
