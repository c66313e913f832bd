/*
 * Reissues a racun with a new payment list. After the waiter's permission check, it copies the
 * current racun, charges the copy with the supplied NaplataDataHolder list, and then reverses the
 * original as a PAYCARD storno whose note carries the copy's number. Subclass factory methods
 * supply the three processors, and the same kasa and konobar are passed to each of them. After a
 * successful run, racun refers to the copy and storno holds the reversal racun. Any failure inside
 * the steps reaches the caller as a ProcessorException.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.CopyRacunProcessor;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.PrintRacunProcessor;
import hr.taltalix.pos.model.PrintanjeRacunaProcessor;
import hr.taltalix.pos.model.RemoveRacuniProcessor;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;
import java.util.ResourceBundle;

/**
 * Storno originalnog računa uz izdavanje kopije računa s novom naplatom.
 */
public abstract class PaycardPromjenaNaplateProcesorImpl extends AbstractRacunProcessor 
	implements PaycardPromjenaNaplateProcesor{
    
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");
	
	//Services
	private CjenikService cjenikService;
	private RacunService racunService;
	
	private AkcijaKonobaraService akcijaKonobaraService;
	
	private RacunPrinter racunPrinter;
	
	private NaplataRacuna naplataRacuna;
	private VrstaNaplate vrstaNaplate;
	
	private List<NaplataDataHolder> naplataDataHolderList;
	
	private AkcijaKase stornoRacunaAkcija;
	private AkcijaKase stornoPaycardAkcija;
	
	private Racun storno;
	
	@Override
	public void setRacunPrinter(RacunPrinter racunPrinter) {
		checkProcessorState();
		this.racunPrinter = racunPrinter;
	}
	
	@Override
	public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
		checkProcessorState();
		this.naplataRacuna = naplataRacuna;
	}
	
	@Override
	public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
		checkProcessorState();
		this.vrstaNaplate = vrstaNaplate;
	}
	
	/**
	 * Passes if the konobar holds either of the two configured actions, and throws only when both
	 * findCanDo calls return false. The second lookup runs only when the first one fails. A null
	 * stornoRacunaAkcija throws NullPointerException at its getName call.
	 */
	private void checkEnabled() {
		if(!akcijaKonobaraService.findCanDo(konobar, stornoRacunaAkcija.getName()) &&
		   !akcijaKonobaraService.findCanDo(konobar, stornoPaycardAkcija.getName())) {
		   throw new ProcessorException(BUNDLE.getString("error.stornoDozvola"));
		} 
	}
	
	/**
	 * checkEnabled runs outside the try, so a permission error reaches the caller as thrown, not
	 * wrapped by the catch below.
	 */
	protected void doProcessorStuff() throws ProcessorException {
		checkEnabled();
		try {
			CopyRacunProcessor copyRacunProcessor = createCopyRacunProcessor();
			copyRacunProcessor.setKasa(kasa);
			copyRacunProcessor.setKonobar(konobar);
			copyRacunProcessor.setRacun(racun);
			copyRacunProcessor.setBasicStol(new BasicStol(racun.getStol(), racun.getStolica()));
			copyRacunProcessor.setIgnoreNarudzbe(true);
			copyRacunProcessor.finish();
			
			// The copy is read back from the copy processor only after its finish has run.
			Racun noviRacun = copyRacunProcessor.getRacun();
			
			NaplataRacunaProcessor naplataRacunaProcessor = createNaplataRacunaProcessor();
			naplataRacunaProcessor.setKasa(kasa);
			naplataRacunaProcessor.setKonobar(konobar);
			naplataRacunaProcessor.setRacun(noviRacun);
			// The copy is charged against the cjenik that the original racun points to, and the
			// payment list from setNaplataRacunaList is used exactly as given.
			naplataRacunaProcessor.setCjenik(cjenikService.findById(racun.getCjenikId()));
			naplataRacunaProcessor.setNaplateRacuna(naplataDataHolderList);
			naplataRacunaProcessor.finish();
			
			// The original is reversed only after the copy has been created and charged, so an
			// exception in either earlier step stops this method before any storno is made.
			RemoveRacuniProcessor removeRacuniProcessor = createRemoveRacuniProcessor();
			removeRacuniProcessor.setIgnoreNarudzbe(true);
			removeRacuniProcessor.setKasa(kasa);
			removeRacuniProcessor.setKonobar(konobar);
			removeRacuniProcessor.setRacun(racun);
			removeRacuniProcessor.setStornoTip(StornoTip.PAYCARD);
			// The note joins the storno type's string form, the bundle's title.noviRBR text and
			// the copy's number with single spaces; for copy number 57 it reads roughly "PAYCARD
			// <title> 57".
			removeRacuniProcessor.setStornoNapomena(StornoTip.PAYCARD + " " + BUNDLE.getString("title.noviRBR") + " " + noviRacun.getRedniBrojRacuna());
			removeRacuniProcessor.finish();
			
			storno = removeRacuniProcessor.getStornoRacun();
			
			// Novi račun postaje trenutni račun procesora
			racun = noviRacun;
			
		} catch (Exception e) {
			// Every exception is wrapped here, including a ProcessorException thrown by one of the
			// sub-processors.
			throw new ProcessorException(e);
		}
	}
	
	@Override
	public Racun getRacun() {
        // Returns the original racun before doProcessorStuff completes, and the copy afterwards.
        return this.racun;
    }
	
	@Override
	public Racun getStorno() {
        // Stays null until a run has completed the storno step.
        return storno;
    }
	
	/**
	 * Each call is expected to return a fresh processor, because each one is configured and
	 * finished exactly once within doProcessorStuff.
	 */
	protected abstract CopyRacunProcessor createCopyRacunProcessor();
	protected abstract NaplataRacunaProcessor createNaplataRacunaProcessor();
	protected abstract RemoveRacuniProcessor createRemoveRacuniProcessor();
	protected abstract PrintanjeRacunaProcessor createPrintanjeRacunaProcessor();
	protected abstract PrintRacunProcessor createPrintStornoRacunaProcessor();

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}
	
	public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
		this.akcijaKonobaraService = akcijaKonobaraService;
	}

	@Override
	public void setNaplataRacunaList(List<NaplataDataHolder> naplataRacunaList) {
		this.naplataDataHolderList = naplataRacunaList;
	}

	public void setStornoRacunaAkcija(AkcijaKase stornoRacunaAkcija) {
		this.stornoRacunaAkcija = stornoRacunaAkcija;
	}

	public void setStornoPaycardAkcija(AkcijaKase stornoPaycardAkcija) {
		this.stornoPaycardAkcija = stornoPaycardAkcija;
	}
	
}
