package hr.taltalix.pos.ui;

import javax.swing.JButton;

/**
 * Gumb artikla na meniju zaslona za unos racuna. Preferences cvor ove klase drzi postavke gumba
 * artikala (npr. duljinu prijeloma teksta koju zadaje konfiguracija okruzenja kase).
 */
public class MenuArtikalButton2 extends JButton {

	private static final long serialVersionUID = 1L;
}
