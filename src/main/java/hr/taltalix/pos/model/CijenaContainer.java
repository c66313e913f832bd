package hr.taltalix.pos.model;

import java.math.BigDecimal;

/**
 * Drzi iznos koji treba naplatiti (npr. prozor naplate), za akcije plugina naplate.
 */
public interface CijenaContainer {

	BigDecimal getCijena();
}
