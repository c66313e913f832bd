package hr.taltalix.pos.model;

import java.awt.event.ActionListener;

/**
 * Slusac modela zaslona za unos racuna: promijenile su se stavke prikazanog racuna, pa zaslon
 * osvjezava tablicu racuna.
 */
public interface RacunDataListener extends ActionListener {
}
