/*
 * Offers side items (prilozi) for a bill item and adds the ones the waiter confirms. isEnabled and
 * execute both check that the bill is open and that the item is neither cancelled nor a side item
 * itself. findPrilozi turns the article's comma-separated codes into price-list entries of the
 * bill's cjenik. Each confirmed entry goes through its own addPrilogProcessor bean, and all added
 * items are announced in one fireStavkeAdded call. Off the Swing thread, execute validates and
 * then returns without asking anything.
 */
package hr.taltalix.pos.model;

import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.PrilogStavkeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrilogStavkeFunkcijaArguments;
import hr.taltalix.pos.model.impl.AddPrilogProcessorImpl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Prilozi stavke: AddStavkaRacunaFunkcija je pokrece za svaku novu stavku. Artikal stavke s
 * prilozima (sifre artikala odvojene zarezima, kao u InfoProductPrilozi) nudi konobaru na kasi
 * svaki prilog iz cjenika racuna, a potvrdjeni se dodaju uz stavku preko addPrilogProcessor.
 * Izvan Swing dretve (udaljeni uredjaji, koji priloge biraju sami) ne pita nista.
 */
public class PrilogStavkeFunkcija extends Funkcija<PrilogStavkeFunkcijaArguments, PrilogStavkeFunkcijaArgumentsBuilder> implements ApplicationContextAware {

	/**
	 * Used to fetch a fresh addPrilogProcessor for each side item. The application field is used
	 * for the final event.
	 */
	private ApplicationContext applicationContext;
	private KagApplication application;
	private ArtikalService artikalService;

	public PrilogStavkeFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller) {
			return false;
		}
		Racun racun = controller.getRacun();
		Stavka stavka = getStavka(controller);
		// A non-null idStavkePriloga marks the item as a side item, so side items never get side
		// items of their own.
		return null != racun && racun.isOtvoren() && null != stavka && !stavka.isStornirana() && null == stavka.getIdStavkePriloga();
	}

	private Stavka getStavka(RacuniController controller) {
		// An item passed in the function arguments takes precedence, and the controller's selected
		// item is the fallback.
		Stavka stavka = null == getFunctionArguments() ? null : getFunctionArguments().getStavka();
		return null == stavka ? controller.getStavka() : stavka;
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// The check comes after validation, so a disabled call still throws even off the event
		// thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			return;
		}
		Stavka stavka = getStavka(controller);
		Racun racun = controller.getRacun();
		List<Stavka> dodaniPrilozi = new ArrayList<Stavka>();
		for (ArtikalCjenika prilog : findPrilozi(controller, racun, stavka)) {
			int odgovor = TouchscreenOptionDialog.showConfirmationDialog(
					MessageFormat.format(BUNDLE.getString("message.dodatiPrilog"), prilog.getArtikal().getNaziv()));
			// Any answer other than YES, including closing the dialog, skips only that side item,
			// and the loop asks about the next one.
			if (TouchscreenOptionDialog.YES != odgovor) {
				continue;
			}
			AddPrilogProcessorImpl processor = (AddPrilogProcessorImpl) applicationContext.getBean("addPrilogProcessor");
			processor.setKasa(controller.getKasa());
			processor.setKonobar(controller.getKonobar());
			processor.setRacun(racun);
			processor.setStavka(stavka);
			processor.setArtikalCjenika(prilog);
			processor.finish();
			// The created item is collected so that listeners get a single event for the whole
			// batch.
			dodaniPrilozi.add(processor.getPrilog());
		}
		// No event is fired when nothing was confirmed.
		if (!dodaniPrilozi.isEmpty()) {
			application.getKasaController().fireStavkeAdded(racun, dodaniPrilozi.toArray(new Stavka[dodaniPrilozi.size()]));
		}
	}

	private List<ArtikalCjenika> findPrilozi(RacuniController controller, Racun racun, Stavka stavka) {
		List<ArtikalCjenika> prilozi = new ArrayList<ArtikalCjenika>();
		// With no price-list link or no article, or when the article has no prilozi text, an empty
		// list comes back and execute asks nothing.
		if (null == stavka.getArtikalCjenikaId()) {
			return prilozi;
		}
		Artikal artikal = artikalService.findByArtikalCjenikaId(stavka.getArtikalCjenikaId());
		if (null == artikal || null == artikal.getPrilozi()) {
			return prilozi;
		}
		// For example, "12, ,34" splits into "12", " " and "34". The blank part is skipped, and
		// "12" and "34" are looked up trimmed in the bill's cjenik. A code that is missing from
		// that cjenik is dropped silently.
		for (String sifraPriloga : artikal.getPrilozi().split(",")) {
			if (sifraPriloga.trim().isEmpty()) {
				continue;
			}
			ArtikalCjenika prilog = controller.getKasaController().getArtikalCjenikaBySifra(racun.getCjenikId(), sifraPriloga.trim());
			if (null != prilog) {
				prilozi.add(prilog);
			}
		}
		return prilozi;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		this.application = (KagApplication) applicationContext.getBean("kagApplication");
	}

	public void setArtikalService(ArtikalService artikalService) {
		this.artikalService = artikalService;
	}

	@Override
	protected PrilogStavkeFunkcijaArgumentsBuilder createBuilderInstance() {
		return PrilogStavkeFunkcijaArgumentsBuilder.getInstance();
	}
}
