/*
 * For each payment event it receives, writes the bill's articles to wellness wristbands or cards
 * through GatWriterClient, or optionally to a generated barcode, and records what was written.
 * consumeEvent splits the bill into groups and sums per-article quantities for each group. It also
 * sums a debt from the articles listed in the GAT_DEBT_ARTIKLI parameter. For each group it then
 * prompts for a card, retrying until the write succeeds. Cancelling, or a failed barcode write,
 * wipes every card collected in the event and aborts payment. The card UIDs and barcodes become
 * payment details and a note on the bill, and the Spring context and the injected services must be
 * set before events arrive.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.StavkaFactory;
import hr.taltalix.pos.model.event.naplata.PreNaplataListener;
import hr.taltalix.pos.model.event.naplata.PreNaplataPluginEvent;
import hr.taltalix.pos.plugins.ConfigurablePlugin;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;
import hr.taltalix.pos.wellness_protrade.communication.GatException;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;
import hr.taltalix.pos.wellness_protrade.ui.WellnessConfigurationPanel;
import hr.taltalix.pos.wellness_protrade.ui.WellnessNaplataPluginPanel;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import hr.taltalix.wizard.WizardStepPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class WellnessStorageListener extends PreNaplataListener implements ApplicationContextAware, ConfigurablePlugin {

	protected static final Log LOG = LogFactory.getLog(WellnessStorageListener.class);
	/**
	 * This is the same preferences node the reset function and the socket-based listener read;
	 * internaKasa, naplataBarcode and enabled come from it.
	 */
	private static final Preferences wellnessPreferences = 
		hr.taltalix.pos.model.event.naplata.WellnessStorageListener.PREFS;
	protected ApplicationContext applicationContext;
	private KagApplication application;
	private StavkaFactory stavkaFactory;
	private StavkaService stavkaService;
	private ParametarService parametarService;
	private ArtikalCjenikaService artikalCjenikaService;
	private RandomEanUidGenerator randomEanUidGenerator = new RandomEanUidGenerator();
	
	private final IznosRounder rounder = new DefaultIznosRounder(2);
		
	/**
	 * @see PreNaplataListener#consumeEvent(PreNaplataPluginEvent)
	 */
	@Override
	protected void consumeEvent(PreNaplataPluginEvent event) throws PluginException {
		
		Map argMap = event.getArgumentMap();
		// With no argument map nothing is written and payment continues unchanged.
		if (null == argMap) return;
		
		// ako je koristim interno ne radi snimanje 
		if (wellnessPreferences.getBoolean("internaKasa", false)) return;
		
		// Groups of Stavka may be placed in the map under this class as key, and each inner
		// collection goes to one wristband or one barcode. When no groups are given, all valid
		// stavke of the bill form a single group.
		Collection naplataStavke = (Collection)argMap.get(WellnessStorageListener.class);
		List detaljiNaplate = new LinkedList();
		try {
			// koraci counts only non-empty groups. It numbers the card prompt and the
			// wellness.narukvica.N detail key, so the keys run 1, 2 and so on.
			int koraci = 0;
			if (null == naplataStavke) {
				naplataStavke = new LinkedList();
				List stavke = new LinkedList(stavkaService.findValidneStavke(event.getRacun()));
				naplataStavke.add(stavke);
			}
			// Barcode detail keys start at wellness.barcode.0. The counter advances only when the
			// barcode question is answered YES, even if that write then fails.
			int barcodeNumber = 0;
			
			// Holds the card UIDs of the whole event without duplicates. They feed the bill note
			// and are the cards wiped on cancel or on a barcode failure.
			ArrayList<String> narukvice = new ArrayList<String>();
			String narukviceStr = "";
			String barcodeStr = "";
			// Once this is set, the barcode question is skipped for all remaining groups of this
			// event.
			boolean disableBarcode=false;
			String gatArtikli = parametarService.getString("GAT_DEBT_ARTIKLI", "");
			// These are comma-separated article codes whose line amounts count as debt. Each entry
			// must equal the article code exactly, because spaces around commas are not trimmed.
			List<String> gatArtikliList = Arrays.asList(gatArtikli.split(","));
			for (Iterator i = naplataStavke.iterator(); i.hasNext(); ) {
				Collection detalji = (Collection)i.next();
				// The debt is summed per group and starts from zero rounded to two decimals.
				BigDecimal dug = rounder.round(BigDecimal.ZERO);
				Map<Artikal, Integer> artikliMap = new HashMap<Artikal, Integer>(); 
				for (Iterator j = detalji.iterator(); j.hasNext(); ) {
					Stavka stavka = (Stavka) j.next();
					// Storno lines add neither quantity nor debt.
					if(!stavka.isStornirana()){
						Artikal artikal = artikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId());
						Integer kolicina = artikliMap.get(artikal);
						BigDecimal novaKol = stavka.getKolicina();
						if (null == kolicina) {
							// Each line's quantity is truncated to an int before summing. For
							// example, lines of 1.5 and 2 for the same article give 1 + 2 = 3.
							artikliMap.put(artikal, novaKol.intValue());
						}
						else {
							artikliMap.put(artikal, novaKol.intValue() + kolicina.intValue());
						}
						
						// Debt adds line amounts, not quantities. For example, with
						// GAT_DEBT_ARTIKLI set to "101,300", a line for 101 at 10.00 and a line
						// for 205 at 5.00 give a debt of 10.00.
						if(gatArtikliList.contains(artikal.getSifra())){
							dug=dug.add(stavka.getIznos());
							System.out.println("Povecanje duga za artikal: "+artikal.getSifra()+" Iznos: "+stavka.getIznos());
						}
					}
				}
				String errorMessage = "";
				// A group with no non-storno lines is skipped and does not advance koraci.
				if (artikliMap.size() > 0) {
					int brojStavki = 1;
					koraci++;
					boolean writeNarukvica = true;
					
					// provjera postoji li parametar za ispis barcoda,?
					boolean ispisBarcode = wellnessPreferences.getBoolean("naplataBarcode", false);
					if (disableBarcode==true) {
						ispisBarcode=false;
					}
					// On YES the group's articles go to a new barcode instead of a card.
					// writeNarukvica turns false even if the write fails, and the error message
					// set in that case triggers the wipe further down.
					if (ispisBarcode == true) {
						GatWriterClient gatClient = new GatWriterClient();
						int confirmation = TouchscreenOptionDialog.showConfirmationDialog(ErrorManager.getParentWindow(), MessageFormat.format(
							"\u017delite li ispisati BarCode?", new Object[] { new Integer(koraci), errorMessage}));
						if (confirmation == TouchscreenOptionDialog.YES) {
							try {
								String barcode ="" ;
								
								barcode = randomEanUidGenerator.generate();
								
								gatClient.writeArtikliMap(barcode, artikliMap);
								barcodeStr = barcodeStr + " / " + barcode;
								
								DetaljNaplate detaljNaplate = new DetaljNaplate("wellness.barcode." +barcodeNumber, barcode);
								detaljiNaplate.add(detaljNaplate);
							}
							catch(Exception e) {
								LOG.error(e.getMessage(), e);
								errorMessage = "Gre\u0161ka: " + e.getMessage();
							}
							writeNarukvica = false;
							barcodeNumber++;
						}
						else if (confirmation == 0) {
							// A dialog result of 0 turns the barcode question off for later
							// groups. This group still goes to a card.
							disableBarcode=true;
						}
					}
					if(writeNarukvica == true) {
						String zapisanaNarukvica = null;
						// Repeats for the same group number until a card is written. Each
						// failure's message is shown in the next prompt.
						while (brojStavki != 0) {
						 GatWriterClient gatClient = new GatWriterClient();
						 String poruka = MessageFormat.format(
							"Ubacite {0}. narukvicu/karticu!\n{1}", new Object[] { new Integer(koraci), errorMessage});
						 errorMessage = "";
						 int confirmation = TouchscreenOptionDialog.showConfirmationDialog(ErrorManager.getParentWindow(), poruka);

						 if (confirmation == TouchscreenOptionDialog.YES) {
							 try {
								String narukvicaUID = gatClient.getCardNumber();
								System.out.println("Snimam narukvicu "+narukvicaUID);
								if (!narukvice.contains(narukvicaUID)) {
									narukvice.add(narukvicaUID);
									narukviceStr = narukviceStr+ " / " + narukvicaUID;
								}
								
								System.out.println("Snimam artikle");
								// On a retry with the same card the articles are not written
								// twice, for example when writeArtikliMap succeeded but
								// increaseDebt threw. A different card inserted on retry gets the
								// articles written to it.
								if (!narukvicaUID.equals(zapisanaNarukvica)) {
									gatClient.writeArtikliMap(narukvicaUID, artikliMap);
									zapisanaNarukvica = narukvicaUID;
								}
								
								//dug
								if(1==dug.compareTo(BigDecimal.ZERO)) {
									// compareTo returns 1 only for a positive debt, so a zero debt
									// makes no call.
									gatClient.increaseDebt(narukvicaUID, dug);
									System.out.println("Povecanje ukupnog duga za: "+dug.toString());
								}
								DetaljNaplate detaljNaplate = new DetaljNaplate("wellness.narukvica." +koraci, narukvicaUID);
								detaljiNaplate.add(detaljNaplate);
								brojStavki = 0;
							}
							catch(Exception e) {
								LOG.error(e.getMessage(), e);
								errorMessage = "Gre\u0161ka: " + e.getMessage();
							}	
						} else {
							// Poništavanje narukvica
							System.out.println("Ponistavam narukvice br:"+narukvice.size());
							// Cancelling wipes every card collected in this event, including cards
							// from earlier groups, and then aborts. The outer catch wraps this
							// PluginException in another one.
							for(String n:narukvice) {
								System.out.println("- "+n);
								gatClient.clearExcessList(n);
								gatClient.clearArtikliFromStorageTrosak(n);
								gatClient.clearArtikliFromStorage(n);
								gatClient.clearDebt(n);
								gatClient.clearCard(n);
							}
									
							throw new PluginException("Snimanje obustavljeno! Poni\u0161teno " + narukvice.size() + " narukvica.");	
						}
					}
					}
					
				}
				else  {
					LOG.info("Nama artikala za snimanje!");
				}
				// errorMessage is non-empty here only after a failed barcode write. The card loop
				// resets it on each pass and exits only on success or by throwing.
				if ("" != errorMessage){
					GatWriterClient gatClient = new GatWriterClient();
					for(String n:narukvice) {
						gatClient.clearExcessList(n);
						gatClient.clearArtikliFromStorageTrosak(n);
						gatClient.clearArtikliFromStorage(n);
						gatClient.clearDebt(n);
						gatClient.clearCard(n);
					}
					throw new GatException(0, errorMessage);
				}
			}
			 // The list is capped at 200 characters plus " ...", and a length over 1 means at
			 // least one " / uid" was added. This line replaces any existing note, while the
			 // barcode line below appends to the note after a line break.
			 if(narukviceStr.length()>200) { narukviceStr = narukviceStr.substring(0,200) +" ..."; }
			 if(narukviceStr.length()>1) { event.getRacun().setNapomena("Narukvica: "+ narukviceStr); }
			 
			 if(barcodeStr.length()>1) { event.getRacun().setNapomena((null != event.getRacun().getNapomena() ? event.getRacun().getNapomena() + " \n " : "") + "Barcode: "+ barcodeStr); }
			// Details are added only when every group succeeded. Any exception on the way,
			// GatException included, leaves the event without details and is rethrown as a
			// PluginException.
			event.addDetaljiNaplate(detaljiNaplate);
		} 
		catch(Exception e) {
			throw new PluginException(e);
		}
	}
	
	
	
	@Override
	public NaplataPluginPanel getNewPanel() throws PluginException {
		// A new panel is built on each call and given stavkaFactory, so setStavkaFactory must have
		// run first.
		NaplataPluginPanel panel = new WellnessNaplataPluginPanel();
        ((WellnessNaplataPluginPanel)panel).setStavkaFactory(stavkaFactory);
		return panel;
	}
	
	
	/**
	* @see hr.taltalix.pos.plugins.Plugin#isEnabled()
	*/
	@Override
	public boolean isEnabled() throws PluginException {
		// Requires both a valid GARTNER licence and the enabled preference. application is set in
		// setApplicationContext, which must have run before this.
		if (!application.isLicenceValid(LicenceType.GARTNER))
			return false;
		else
			return hr.taltalix.pos.model.event.naplata.WellnessStorageListener.PREFS.getBoolean("enabled", false);
	}
	/**
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		// The context must contain a kagApplication bean; isEnabled and the configuration panel
		// depend on it.
		this.application = (KagApplication)applicationContext.getBean("kagApplication");
	}
	/**
	* @see hr.taltalix.pos.plugins.ConfigurablePlugin#getConfigurationPanel()
	*/
	@Override
	public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor processor, WizardStepPanel nextPanel) {
		// processor must be a WellnessConfigurationProcessor, such as the bean that
		// createProcessor returns.
		return new WellnessConfigurationPanel(application, (WellnessConfigurationProcessor) processor, nextPanel);
	}
	/**
	* @see hr.taltalix.pos.plugins.ConfigurablePlugin#getDescription()
	*/
	public String getDescription() {
		return "Konfiguracija wellness dodatka.";
	}
	/**
	* @see hr.taltalix.pos.plugins.ConfigurablePlugin#getName()
	*/
	public String getName() {
		return "Wellness";
	}
	
	/**
	 * @see hr.taltalix.pos.plugins.ConfigurablePlugin#createProcessor()
	 */
	@Override
	public PluginConfigurationProcessor createProcessor() {
		return (PluginConfigurationProcessor)applicationContext.getBean("wellnessConfigurationProcessor");
	}
	/**
	 * @param stavkaFactory to set
	 */
	public void setStavkaFactory(StavkaFactory stavkaFactory) {
		this.stavkaFactory = stavkaFactory;
	}
	/**
	 * @param stavkaService to set
	 */
	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}
	/**
	 * @param parametarService to set
	 */
	public void setParametarService(ParametarService parametarService) {
		this.parametarService = parametarService;
	}

	/**
	 * @param artikalCjenikaService to set
	 */
	public void setArtikalCjenikaService(
			ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}

	
	/**
	 * Builds a 7-digit code, the barcode length writeArtikliMap takes: the current time in tenths
	 * of a second since 1970, its last seven digits padded with zeros. Codes repeat only after
	 * 10,000,000 tenths (about 11.5 days), not every day.
	 */
	private static class RandomEanUidGenerator {
		
		public static String generate() {
			StringBuilder uid = new StringBuilder();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());		
			// For example, 1,700,000,000,123 ms divided by 100 gives 17,000,000,001, and taking
			// the remainder modulo 10,000,000 leaves 1, which is formatted as "0000001".
			uid.append(String.format("%07d", calendar.getTimeInMillis() / 100 % 10000000));
			String str = "";
			try {
				// The code always has 7 characters, so this no longer throws and the retry
				// below is not reached.
				str = uid.toString().substring(0, 7);
			} catch (StringIndexOutOfBoundsException e) {
				try {
					Thread.sleep(14);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				str = generate();
			}
			return str;
		}
	}
	
}
