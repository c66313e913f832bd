/*
 * Changes the payment method of a paid receipt in the processor's finish flow. checkFinish rejects
 * bad input before doProcessorStuff chooses a path by promjenaBezStorna. Each setter calls
 * checkProcessorState before storing its value. With storno, the three nested processors come from
 * the subclass's abstract factory methods and run in order: storno, new receipt, payment. Their
 * results are kept in stornoRacun and noviRacun. Without storno, only payment rows are written and
 * racun itself is reloaded.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.BasicStolBuilder;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.PromjenaSredstvaNaplateRacunaProcessor;
import hr.taltalix.pos.model.RemoveRacuniProcessor;
import hr.taltalix.pos.model.StavkaFactory;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Promjena sredstva naplate naplacenog racuna (bean "promjenaSredstvaNaplateRacunaProcessor").
 * <p>
 * Sa stornom: racun se stornira procesorom storna ("removeRacuniProcessor"), otvara se novi racun
 * konobara s cjenikom, stolom i popustom originala, na njega se kopiraju valjane stavke originala
 * (s istim cijenama i iznosima, veze priloga prenesene na kopije) i naplacuje se novim naplatama
 * procesorom naplate ("naplataRacunaProcessor"). getStornoRacun je storno, getRacun novi racun.
 * <p>
 * Bez storna (promjenaBezStorna): na istom racunu se naplate ukljucene u total ponistavaju
 * protunaplatama (negativni iznos, stornoId originalne naplate), a nove naplate se dodaju s
 * iducim rednim brojevima; getRacun je isti racun, storna nema.
 */
public abstract class PromjenaSredstvaNaplateRacunaProcessorImpl extends AbstractRacunProcessor implements PromjenaSredstvaNaplateRacunaProcessor {

	private static final Log LOGGER = LogFactory.getLog(PromjenaSredstvaNaplateRacunaProcessorImpl.class);

	private KagApplication application;
	private RacunService racunService;
	private StavkaService stavkaService;
	private StavkaFactory stavkaFactory;
	private NaplataRacunaService naplataRacunaService;
	private CjenikService cjenikService;
	private RacunCalculator racunCalculator;

	private RacunPrinter racunPrinter;
	/**
	 * New payments to apply; checkFinish requires at least one.
	 */
	private List<NaplataDataHolder> naplataRacunaList;
	private Konobar autorizirao;
	protected boolean promjenaBezStorna;
	private Racun stornoRacun;
	/**
	 * Set only on the storno path; while null, getRacun falls back to racun.
	 */
	private Racun noviRacun;

	@Override
	public void setRacunPrinter(RacunPrinter racunPrinter) {
		checkProcessorState();
		this.racunPrinter = racunPrinter;
	}

	@Override
	public void setNaplataRacunaList(List<NaplataDataHolder> naplataRacunaList) {
		checkProcessorState();
		this.naplataRacunaList = naplataRacunaList;
	}

	@Override
	public void setAutorizirao(Konobar autorizirao) {
		checkProcessorState();
		this.autorizirao = autorizirao;
	}

	@Override
	public void setPromjenaBezStorna(boolean promjenaBezStorna) {
		checkProcessorState();
		this.promjenaBezStorna = promjenaBezStorna;
	}

	@Override
	public boolean isPromjenaBezStorna() {
		return promjenaBezStorna;
	}

	@Override
	public Racun getStornoRacun() {
		return stornoRacun;
	}

	/**
	 * Novi racun (sa stornom) ili isti racun (bez storna), nakon finish; prije finish zadani racun.
	 */
	@Override
	public Racun getRacun() {
		// Without storno, racun has already been replaced by the reloaded receipt at the end of
		// promjenaNaplataBezStorna.
		return null != noviRacun ? noviRacun : racun;
	}

	@Override
	protected void checkFinish() throws ProcessorException {
		super.checkFinish();
		// A null or empty list is rejected before anything is changed.
		if (null == naplataRacunaList || naplataRacunaList.isEmpty()) {
			throw new ProcessorException(BUNDLE, "error.nemaVrstePlacanja");
		}
		// Rejected when the receipt is still open or the service does not report it paid; an
		// already reversed receipt is rejected next.
		if (racun.isOtvoren() || !naplataRacunaService.findNaplacen(racun)) {
			throw new ProcessorException(BUNDLE, "error.racun.moraBitiNaplacen");
		}
		if (racun.isStorniran()) {
			throw new ProcessorException(BUNDLE, "error.racun.neMozeteStorniratiStornirani");
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Promjena sredstva naplate racuna " + racun.getId() + (promjenaBezStorna ? " bez storna" : " sa stornom")
					+ (null != autorizirao ? ", autorizirao " + autorizirao.getSifra() : ""));
		}
		if (promjenaBezStorna) {
			promjenaNaplataBezStorna();
		} else {
			promjenaNaplataSaStornom();
		}
	}

	private void promjenaNaplataBezStorna() throws ProcessorException {
		Cjenik cjenik = cjenikService.findById(racun.getCjenikId());
		boolean isAnyPMSEnabled = application.isAnyPMSEnabled();
		List<NaplataDataHolder> postojeceNaplate = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());
		// The counter starts at the highest existing ordinal. Each clone call gets its current
		// value and then the counter grows by one, so with existing ordinals 1 and 2, one
		// counter-payment and one new payment receive 2 and 3.
		int redniBroj = 0;
		for (NaplataDataHolder naplata : postojeceNaplate) {
			redniBroj = Math.max(redniBroj, naplata.getRbr());
		}
		for (NaplataDataHolder naplata : postojeceNaplate) {
			// Payments not included in the total are neither cancelled nor changed.
			if (!naplata.isUkljucenaUTotal()) {
				continue;
			}
			NaplataDataHolder protunaplata = naplata.cloneForStornoNaplataBezStornoRacuna(racun, redniBroj++, isAnyPMSEnabled);
			// Counter-payments are saved before any new payment passes the price-list check below.
			naplataRacunaService.save(protunaplata.getNaplataRacuna());
		}
		for (NaplataDataHolder novaNaplata : naplataRacunaList) {
			// Every new payment type must be linked to the receipt's price list; a missing link
			// throws with the type's name, after earlier payments in this method were already
			// saved.
			CjenikVrstaNaplate cjenikVrstaNaplate = application.getKasaController().getCjenikVrstaNaplate(cjenik, novaNaplata.getVrstaNaplate());
			if (null == cjenikVrstaNaplate) {
				throw new ProcessorException(BUNDLE, "error.cjenik-VP.message", novaNaplata.getVrstaNaplate().getNaziv());
			}
			NaplataDataHolder holder = novaNaplata.cloneWithNewVrstaNaplate(redniBroj++, novaNaplata.getVrstaNaplate(),
					cjenikVrstaNaplate.getId(), isAnyPMSEnabled);
			NaplataRacuna naplataRacuna = holder.getNaplataRacuna();
			// Assigned explicitly so the cloned payment belongs to this receipt.
			naplataRacuna.setRacunId(racun.getId());
			naplataRacunaService.save(naplataRacuna);
		}
		// Reloaded so getRacun returns the receipt together with the payments written here.
		racun = racunService.find(racun);
	}

	private void promjenaNaplataSaStornom() throws ProcessorException {
		RemoveRacuniProcessor removeRacuniProcessor = createRemoveRacuniProcessor();
		removeRacuniProcessor.setKasa(kasa);
		removeRacuniProcessor.setKonobar(konobar);
		removeRacuniProcessor.setRacun(racun);
		// The storno processor gets an empty payment list, and the receipt's own note becomes the
		// storno note.
		removeRacuniProcessor.setNaplataRacunaList(new ArrayList<NaplataRacuna>());
		removeRacuniProcessor.setStornoAutorizirao(autorizirao);
		removeRacuniProcessor.setStornoTip(StornoTip.RUCNI);
		removeRacuniProcessor.setStornoNapomena(racun.getNapomena());
		// The tip is included whenever the receipt has a tip amount set, even zero.
		removeRacuniProcessor.setUkljucenStornoNapojnice(Objects.nonNull(racun.getNapojnicaIznos()));
		removeRacuniProcessor.finish();
		// The storno has finished before the copy is created, so a failure in copying or charging
		// comes after the original is already reversed.
		stornoRacun = removeRacuniProcessor.getStornoRacun();

		Racun kopija = kopirajRacun();
		NaplataRacunaProcessor naplataRacunaProcessor = createNaplataRacunaProcessor();
		naplataRacunaProcessor.setKasa(kasa);
		naplataRacunaProcessor.setKonobar(konobar);
		naplataRacunaProcessor.setRacun(kopija);
		// The copy is charged with its own price list, which was taken from the original's.
		naplataRacunaProcessor.setCjenik(cjenikService.findById(kopija.getCjenikId()));
		naplataRacunaProcessor.setRacunPrinter(racunPrinter);
		naplataRacunaProcessor.setNaplateRacuna(naplataRacunaList);
		naplataRacunaProcessor.finish();
		// Reloaded after charging so getRacun reflects the paid copy.
		noviRacun = racunService.find(kopija);
	}

	/**
	 * Novi otvoreni racun s valjanim stavkama originala. Kopija stavke nastaje dvostrukim stornom
	 * (storno storna), jer tvornica stavki samo pri stornu preuzima nazive, cijene, iznose i stope
	 * originalne stavke; tako kopija ima iste iznose kao original i kad se cjenik u medjuvremenu
	 * promijenio.
	 */
	private Racun kopirajRacun() throws ProcessorException {
		AddRacunProcessor addRacunProcessor = createAddRacunProcessor();
		addRacunProcessor.setKasa(kasa);
		addRacunProcessor.setKonobar(konobar);
		addRacunProcessor.setCjenik(cjenikService.findById(racun.getCjenikId()));
		Integer stol = racun.getStol();
		// A table is passed only for a non-null number of 0 or more, so null or -1 gives no table;
		// a missing seat becomes 0.
		addRacunProcessor.setBasicStol(null != stol && stol > -1
				? BasicStolBuilder.getInstance().withBroj(stol)
						.withStolica(null == racun.getStolica() ? 0 : racun.getStolica()).createBasicStol()
				: null);
		if (null != racun.getBrojGostiju()) {
			addRacunProcessor.setBrojGostiju(racun.getBrojGostiju());
		}
		addRacunProcessor.setNapomena(racun.getNapomena());
		addRacunProcessor.setKomentarNarudzbe(racun.getKomentarNarudzbe());
		addRacunProcessor.setNacinPotrosnjeCard(racun.getNacinPotrosnjeCard());
		addRacunProcessor.finish();
		Racun kopija = addRacunProcessor.getRacun();

		// Maps each original item id to its saved copy, which the second loop uses to relink
		// attachments.
		Map<Long, Stavka> kopijeStavaka = new HashMap<Long, Stavka>();
		List<Stavka> stavke = stavkaService.findValidneStavke(racun);
		for (Stavka stavka : stavke) {
			Stavka kopijaStavke = stavkaFactory.storno(stavkaFactory.storno(stavka));
			kopijaStavke.setRacunId(kopija.getId());
			kopijaStavke.setRedniBroj(stavka.getRedniBroj());
			// Keeps the original's ordinal and points izvorId at the original item.
			kopijaStavke.setIzvorId(stavka.getId());
			// Copies are marked sent, so they are not printed again as orders.
			kopijaStavke.setPoslanaNarudzba(true);
			// Cleared because it would still point to an original item; the second loop sets the
			// copy's link.
			kopijaStavke.setIdStavkePriloga(null);
			stavkaService.save(kopijaStavke);
			kopijeStavaka.put(stavka.getId(), kopijaStavke);
		}
		// A second pass is needed because a main item may come after its attachment in the list.
		// For example, original attachment 7 points to main item 5, so the copy of 7 gets the id
		// of the copy of 5. An attachment whose main item is not among the valid items stays
		// unlinked.
		for (Stavka stavka : stavke) {
			Stavka glavnaKopija = null == stavka.getIdStavkePriloga() ? null : kopijeStavaka.get(stavka.getIdStavkePriloga());
			if (null != glavnaKopija) {
				Stavka kopijaPriloga = kopijeStavaka.get(stavka.getId());
				kopijaPriloga.setIdStavkePriloga(glavnaKopija.getId());
				stavkaService.save(kopijaPriloga);
			}
		}

		// The discount is set after the items because AddRacunProcessor is not given it; calculate
		// then computes the copy's totals with that discount.
		kopija.setPopustTip(racun.getPopustTip());
		kopija.setStopaPopust(racun.getStopaPopust());
		kopija.setIznosPopust(racun.getIznosPopust());
		racunCalculator.calculate(kopija);
		return kopija;
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setStavkaFactory(StavkaFactory stavkaFactory) {
		this.stavkaFactory = stavkaFactory;
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setRacunCalculator(RacunCalculator racunCalculator) {
		this.racunCalculator = racunCalculator;
	}

	public abstract RemoveRacuniProcessor createRemoveRacuniProcessor();

	public abstract AddRacunProcessor createAddRacunProcessor();

	public abstract NaplataRacunaProcessor createNaplataRacunaProcessor();
}
