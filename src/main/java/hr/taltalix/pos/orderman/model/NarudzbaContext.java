/*
 * Builds the order-editing screen for the bill currently held by the shared
 * OrdermanRacuniController, and turns the frame's callbacks into controller functions. Most
 * handlers first ask canExecuteFunkcija and then either run the function or show a message from
 * the bundle. activateContext must run before the frame exists: it disposes any old frame, builds
 * a new anonymous NarudzbaFrame in initGuid and shows it. Navigation goes through newContext: back
 * to the context passed to the constructor, to a fresh copy of this context, to bill payment or to
 * the main menu. Actions the frame delegates go to an AkcijaExecutor bean fetched once in the
 * constructor.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.data.OrdermanService;
import hr.taltalix.pos.orderman.ui.NarudzbaFrame;
import hr.taltalix.pos.orderman.ui.ProgressMessage;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.Map;

/**
 * Kontekst narudžbe
 * Pruža UI za redakciju artikala, ispis narudžbi, brzu naplatu i naplatu računa
 */
public class NarudzbaContext extends AbstractContext {

	/** Zasloni na temelju ovog konteksta. */
	private NarudzbaFrame framy;

	/**
	 * Looked up from the Spring application context under the bean name "akcijaExecutor" when the
	 * context is constructed, and reused for every execute call.
	 */
	private AkcijaExecutor akcijaExecutor;
	/**
	 * Target of back(), and carried into the copy made by refresh(), so a refreshed screen still
	 * returns to the same place.
	 */
	private Context previousContext;
	
	/**
	 * Konstruktor
	 * @param konobar ordermankonobar - kontroller kojemu se vežu zasloni
	 * @param previousContext - Context prije navigacije na ovaj Context, za povratak
	 */
	public NarudzbaContext(OrdermanKonobar konobar, Context previousContext) {
		super(konobar);
		this.previousContext = previousContext;
		// izvlačimo bean preko spring contexta
		akcijaExecutor = (AkcijaExecutor) konobar.getKasaController().getApplicationContext().getBean("akcijaExecutor");
	}
	
	/**
	 * Kreiranje frejmova za ovaj kontekst.
	 */
	private void initGuid() {
		// The frame receives the controller's current bill at construction, so that bill must be
		// set on the controller before activateContext runs.
		final OrdermanRacuniController racuniController = getController();
		
		final OrdermanService ordermanService = this.ordermanKonobar.getServiceProvider().getOrdermanService();
		
		// The overrides below act through the frame's own controller and orderman members, and
		// navigate through the enclosing context.
		framy = new NarudzbaFrame(this.ordermanKonobar, racuniController.getRacun(), racuniController, ordermanService) {
			
			@Override
			protected void faxComment(Stavka stavka, BufferedImage image) {
				// Selecting the item first makes both the permission check and the comment
				// function apply to this item.
				controller.setStavka(stavka);
				if (controller.canExecuteFunkcija(OmanFunkcija.KOMENTAR_STAVKE, image)) {
					controller.executeFunkcija(OmanFunkcija.KOMENTAR_STAVKE, image);
				} else {
					OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.stavka.neMoguPostavitiKomentar"));
				}
				return;
			}

			@Override
			protected void faxComment(Stavka stavka, String comment) {
				controller.setStavka(stavka);
				if (controller.canExecuteFunkcija(OmanFunkcija.KOMENTAR_STAVKE, comment)) {
					controller.executeFunkcija(OmanFunkcija.KOMENTAR_STAVKE, comment);
				} else {
					OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.stavka.neMoguPostavitiKomentar"));
				}
			}

			@Override
			protected void stavkeAdd(Map<ArtikalCjenika, BigDecimal> stavke) {
				// No item is selected here because the map already carries each price-list article
				// with its quantity; a refusal is reported as an article not belonging to the
				// price list.
				if (controller.canExecuteFunkcija(OmanFunkcija.ADD_STAVKA_RACUNA, stavke)) {
					controller.executeFunkcija(OmanFunkcija.ADD_STAVKA_RACUNA, stavke);
				} else {					
					OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.artikalnePripadaCjeniku"));
				}				
			}

			@Override
			protected void stavkaRemove(Stavka stavka) {
				controller.setStavka(stavka);
				if (controller.canExecuteFunkcija(OmanFunkcija.STORNO_STAVKE)) {
					controller.executeFunkcija(OmanFunkcija.STORNO_STAVKE);
				} else {
					OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.stavka.neMoguStornirati"));
				}
			}

			@Override
			protected void stavkaKolicinaChange(Stavka stavka, BigDecimal kolicina) {
				controller.setStavka(stavka);
				if (controller.canExecuteFunkcija(OmanFunkcija.KOLICINA_STAVKE, kolicina)) {
					controller.executeFunkcija(OmanFunkcija.KOLICINA_STAVKE, kolicina);
				} else {
					OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.stavka.neMoguPromijenitiKolicinu"));
				}	
			}

			@Override
			protected void cjenikChanged(Cjenik cjenik) {
				try {
					// A UserException from changing the price list is only shown as a message; the
					// progress indicator is stopped on both the success and the failure path.
					controller.setCjenik(cjenik);
				} catch (UserException e) {
					OmanMessageBox.showMessage(orderman, e.getMessage());
				}
				ProgressMessage.stopProgress(ordermanKonobar, true);
			}
			
			@Override
			protected void confirmNarudzba() {
				
				// The check comes before the progress message, so a refusal returns without
				// opening a progress display.
				if (!controller.canExecuteFunkcija(OmanFunkcija.ISPIS_NARUDZBI)) {
					OmanMessageBox.showMessage(this.orderman, AbstractContext.BUNDLE.getString("message.narudzba.neMoguIspisati"));
					return;
				}
				ProgressMessage.progressMessage(ordermanKonobar, AbstractContext.BUNDLE.getString("message.narudzba.dodajem"));
				controller.executeFunkcija(OmanFunkcija.ISPIS_NARUDZBI);
				ProgressMessage.stopProgress(ordermanKonobar, false);
				// After the orders are printed, control returns to the context that opened this
				// screen.
				back();
			}
			
			@Override
			protected void execute(OrdermanRacuniController racuniController, NarudzbaAkcija action, NarudzbaAkcijaExecutorContext executorContext) {
				NarudzbaContext.this.execute(racuniController, action, executorContext);
			}
			
			@Override
			protected void brzaNaplata() {
				if (!controller.canExecuteFunkcija(OmanFunkcija.BRZA_NAPLATA)) {
					OmanMessageBox.showMessage(this.orderman, AbstractContext.BUNDLE.getString("message.racun.neMoguNaplatiti"));
					// Touch input is re-enabled on this refusal path and in naplata, before
					// returning.
					this.orderman.getTouchScreen().setTouchEnabled(true);
					return;
				}
				ProgressMessage.progressMessage(ordermanKonobar, AbstractContext.BUNDLE.getString("message.naplata.naplacujemBrzom"));
				controller.executeFunkcija(OmanFunkcija.BRZA_NAPLATA);
				ProgressMessage.stopProgress(ordermanKonobar, false);
				back();
			}

			@Override
			protected void povratakNaNarudzbeZaStol() {
				// Runs the conditional order print, then returns to the previous context.
				ispisNarudzbi();
				back();
			}
			
			@Override
			protected void refresh() {
				// A new context built with the same previousContext replaces this one, so the
				// frame and its bill are rebuilt from the controller while back() still leads to
				// the same screen.
				NarudzbaContext context = new NarudzbaContext(ordermanKonobar,
						NarudzbaContext.this.previousContext);
				NarudzbaContext.this.newContext(context);
			}

			@Override
			protected void naplata() {
				if (!controller.canExecuteFunkcija(OmanFunkcija.NAPLATA)) {
					OmanMessageBox.showMessage(this.orderman, AbstractContext.BUNDLE.getString("message.racun.neMoguNaplatiti"));
					this.orderman.getTouchScreen().setTouchEnabled(true);
					return;
				}

				// Payment continues in its own context for the controller's current bill; this
				// screen is left without printing orders.
				NaplataRacunaContext context = new NaplataRacunaContext(ordermanKonobar, controller
						.getRacun());
				NarudzbaContext.this.newContext(context);
			}
			
			protected void back() {
				NarudzbaContext.this.newContext(NarudzbaContext.this.previousContext);
			}
			
			@Override
			protected void uvjetniIspisNarudzbi() {
				this.ispisNarudzbi();
				// Unlike povratakNaNarudzbeZaStol, this path ends on the main menu rather than the
				// previous context.
				NarudzbaContext.this.newContext(new MainMenuContext(ordermanKonobar));
			}
			
			protected void ispisNarudzbi() {
				// The function is run by its string name, without a canExecuteFunkcija check.
				controller.executeFunkcija("UVIJETNI_ISPIS_NARUDZBI");
			}
		};
	}

	/**
	 * Izvršavanje akcije
	 * @param racuniController
	 * @param akcija
	 */
	public void execute(OrdermanRacuniController racuniController, NarudzbaAkcija akcija, NarudzbaAkcijaExecutorContext executorContext) {
		// Passes this context along, so the executor can navigate from it or reach its frame.
		akcijaExecutor.execute(ordermanKonobar, racuniController, this, akcija, executorContext);
	}
	
	/**
	 * Dohvat glavnog frejma narudžbe
	 * @return
	 */
	public NarudzbaFrame getNarudzbaFrame() {
		return framy;
	}
	
	/**
	 * Aktivacija konteksta.
	 * 
	 * @throws IllegalArgumentException
	 *             Ako nije definiran framework.
	 */
	public void activateContext() {
		if (ordermanKonobar == null) {
			throw new IllegalArgumentException("framework = null");
		}
		// Disposing first means repeated activation never leaves an earlier frame open.
		dispose();
		initGuid();
		framy.show();
	}

	/**
	 * Zatvaranje aktivnog konteksta.
	 */
	public void dispose() {
		if (framy != null) {
			framy.dispose();
		}
		// Cleared so dispose can be called repeatedly and getNarudzbaFrame returns null until the
		// next activation.
		framy = null;
	}

}
