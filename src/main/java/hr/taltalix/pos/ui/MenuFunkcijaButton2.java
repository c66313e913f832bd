package hr.taltalix.pos.ui;

import javax.swing.JButton;

/**
 * Gumb funkcije na meniju zaslona za unos racuna. Preferences cvor ove klase drzi postavke gumba
 * funkcija (npr. duljinu prijeloma teksta koju zadaje konfiguracija okruzenja kase).
 */
public class MenuFunkcijaButton2 extends JButton {

	private static final long serialVersionUID = 1L;
}
