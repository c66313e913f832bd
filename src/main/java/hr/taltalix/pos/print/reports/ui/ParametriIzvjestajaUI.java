package hr.taltalix.pos.print.reports.ui;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.print.reports.events.Argument;
import hr.taltalix.pos.print.reports.events.IzvjestajListener;

import java.util.Collection;

/**
 * Unos parametara izvjestaja: initialize postavlja zadane vrijednosti, collectChanges preuzima
 * unos (false ako je neispravan), getArguments daje argumente za IzvjestajEvent.
 */
public interface ParametriIzvjestajaUI {

	void initialize(KasaController controller, Kasa kasa, Konobar konobar, IzvjestajListener listener);

	boolean collectChanges();

	Collection<Argument> getArguments();
}
