package hr.taltalix.pos.model;

import java.awt.event.ActionListener;

/**
 * Slusac modela zaslona za unos racuna: promijenili su se podaci menija (cjenik, slijed, stanje
 * blagajne, racun ili stavka), pa zaslon osvjezava gumbe i popise.
 */
public interface MenuDataListener extends ActionListener {
}
