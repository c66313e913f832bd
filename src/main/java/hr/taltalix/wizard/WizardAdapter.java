package hr.taltalix.wizard;

import java.util.EventListener;

/**
 * Slusac dogadjaja carobnjaka. Kao i Swing adapteri, ne radi nista dok podklasa ne nadjaca
 * dogadjaj koji je zanima.
 */
public abstract class WizardAdapter implements EventListener {

	/**
	 * Korisnik je prekinuo carobnjak; postavke se ne spremaju.
	 */
	public void wizardCanceled(WizardEvent wizardEvent) {
		// adapter: slusac bez interesa za prekid ga ne nadjacava
	}

	/**
	 * Carobnjak je zavrsen i postavke su spremljene.
	 */
	public void wizardFinished(WizardEvent wizardEvent) {
		// adapter: slusac bez interesa za zavrsetak ga ne nadjacava
	}
}
