/*
 * isEnabled requires a controller with an open racun and a current stavka that is not stornirana.
 * The two komentar methods, one for text and one for an image, re-check that through checkStavka
 * and set the comment on the current stavka. They then save it through StavkaService and notify
 * the till controller. The StavkaService comes from setStavkaService and application from the
 * Spring context, and both must be in place before a comment is saved.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.orderman.funkcije.OmanFunctionArguments;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Dodaje komentar (tekst ili sliku) odabranoj stavci otvorenog racuna.
 */
@SuppressWarnings("rawtypes")
public abstract class KomentarStavkeFunkcija extends Funkcija implements ApplicationContextAware {

	/** Pozicijski argumenti poziva, vidi OmanFunctionArguments */
	protected Object[] arguments = new Object[0];

	protected KagApplication application;

	private StavkaService stavkaService;

	public KomentarStavkeFunkcija(String naziv) {
		super(naziv);
	}

	public void setArguments(Object... arguments) {
		this.arguments = arguments;
	}

	@Override
	public void setFunctionArguments(FunctionArguments functionArguments) {
		super.setFunctionArguments(functionArguments);
		// arguments is rebuilt each time function arguments are set, so it follows the latest
		// ones.
		setArguments(OmanFunctionArguments.argumentsOf(this));
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller) {
			return false;
		}
		Racun racun = controller.getRacun();
		Stavka stavka = controller.getStavka();
		return null != racun && racun.isOtvoren() && null != stavka && !stavka.isStornirana();
	}

	protected void komentar(String komentar, RacuniController controller) throws UserException {
		Stavka stavka = checkStavka(controller);
		stavka.setKomentar(komentar);
		save(stavka);
	}

	protected void komentar(byte[] slikovniKomentar, RacuniController controller) throws UserException {
		Stavka stavka = checkStavka(controller);
		stavka.setSlikovniKomentar(slikovniKomentar);
		save(stavka);
	}

	private Stavka checkStavka(RacuniController controller) throws UserException {
		// The conditions are checked at write time, not only when the function is offered, so a
		// closed racun or a stornirana stavka is refused here too.
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		return controller.getStavka();
	}

	private void save(Stavka stavka) throws UserException {
		try {
			stavkaService.save(stavka);
		} catch (ServiceException e) {
			// A service failure reaches the user as a UserException carrying the service message,
			// and no notification is sent.
			throw new UserException(e.getMessage(), e);
		}
		application.getKasaController().fireKomentarStavkeAdded(stavka);
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// The bean named kagApplication must be a KagApplication, or the cast throws
		// ClassCastException.
		this.application = (KagApplication) applicationContext.getBean("kagApplication");
	}
}
