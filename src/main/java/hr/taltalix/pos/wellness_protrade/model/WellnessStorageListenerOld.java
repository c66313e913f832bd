/*
 * For each payment event it receives, writes the bill's articles to wellness wristbands by sending
 * a text payload over a socket to a host and port read from preferences. consumeEvent groups the
 * bill's items, sums an int quantity per article in each group and prompts the operator for a
 * wristband per group. Each group's payload is sent, and the reply is stored as that wristband's
 * payment detail. The operator retries after an error, and cancelling aborts payment. The Spring
 * context and the injected services must be set before events arrive, and the configuration
 * methods rely on beans from that context.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.communication.SocketClientOld;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.StavkaFactory;
import hr.taltalix.pos.model.event.naplata.PreNaplataListener;
import hr.taltalix.pos.model.event.naplata.PreNaplataPluginEvent;
import hr.taltalix.pos.plugins.ConfigurablePlugin;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;
import hr.taltalix.pos.wellness_protrade.ui.WellnessConfigurationPanel;
import hr.taltalix.pos.wellness_protrade.ui.WellnessNaplataPluginPanel;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Collection;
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

public class WellnessStorageListenerOld extends PreNaplataListener implements ApplicationContextAware, ConfigurablePlugin {

	protected static final Log LOG = LogFactory.getLog(WellnessStorageListenerOld.class);
	
	/**
	 * This is the shared wellness preferences node, read for proxy.host, proxy.port and enabled.
	 */
	protected Preferences preferences = hr.taltalix.pos.model.event.naplata.WellnessStorageListener.PREFS;
	public static final String DEFAULT_HOST = "127.0.0.1";
	/**
	 * This port is used when no proxy.port preference is stored.
	 */
	public static final int DEFAULT_PORT = 399;
	protected String host;
	protected int port;
	
	protected ApplicationContext applicationContext;
	private KagApplication application;
	private StavkaFactory stavkaFactory;
	private StavkaService stavkaService;
	private ArtikalCjenikaService artikalCjenikaService;
	
	
	
	/**
	 * @see PreNaplataListener#consumeEvent(PreNaplataPluginEvent)
	 */
	@Override
	protected void consumeEvent(PreNaplataPluginEvent event) throws PluginException {
		
		Map argMap = event.getArgumentMap();
		if (null == argMap) return;
		
		// Host and port are read again on every event, so a changed preference applies to the next
		// payment.
		this.host  = preferences.get("proxy.host", DEFAULT_HOST);
		this.port  = preferences.getInt("proxy.port", DEFAULT_PORT);
		
		// Groups are read under the WellnessStorageListener.class key, the same key the
		// GatWriterClient listener uses. If that key is absent, all valid stavke of the bill form
		// one group.
		Collection naplataStavke = (Collection)argMap.get(WellnessStorageListener.class);
		List detaljiNaplate = new LinkedList();
		
		try {
			int koraci = 0;
			if (null == naplataStavke) {
				naplataStavke = new LinkedList();
				Collection stavke = stavkaService.findValidneStavke(event.getRacun());
				naplataStavke.add(stavke);
			}
			
			for (Iterator i = naplataStavke.iterator(); i.hasNext(); ) {
				Collection detalji = (Collection)i.next();
				
				Map artikliMap = new HashMap(); 
				// Every stavka in the group is counted, and each quantity is truncated to an int
				// before summing.
				for (Iterator j = detalji.iterator(); j.hasNext(); ) {
					Stavka stavka = (Stavka)j.next();
					Artikal artikal = artikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId());
					Integer kolicina = (Integer)artikliMap.get(artikal);
					BigDecimal novaKol = stavka.getKolicina();
					if (null == kolicina) {
						artikliMap.put(artikal, novaKol.intValue());
					}
					else {
						artikliMap.put(artikal, novaKol.intValue() + kolicina.intValue());
					}
				}
				// Empty groups are skipped. koraci numbers the prompt and the wellness.narukvica.N
				// detail key for each non-empty group.
				if (artikliMap.size() > 0) {
					int brojStavki = 1;
					koraci++;
					String errorMessage = "";
		
					// Repeats until the socket exchange succeeds. An error message is shown in the
					// next prompt, and the operator inserts a card again.
					while (brojStavki != 0) {
						String poruka = MessageFormat.format(
							"Ubacite {0}. narukvicu/karitcu!\n{1}", new Object[] { new Integer(koraci), errorMessage});
						errorMessage = "";
						int confirmation = TouchscreenOptionDialog.showConfirmationDialog(ErrorManager.getParentWindow(), poruka);
						// Any answer but YES aborts payment at once. Unlike the GatWriterClient
						// listener, nothing written earlier is cleared.
						if (confirmation != TouchscreenOptionDialog.YES) {
							throw new PluginException("Snimanje obustavljeno!");	
						}
						try {
							// For example, an article with code A1 and quantity 3 produces the
							// line <artikal sifra="A1" kolicina="3"/> between <write> and
							// </write>\r.
							String data = "<write> \n";
							// Lines follow HashMap iteration order, so the article order in the
							// payload is not fixed.
							for (Iterator k = artikliMap.keySet().iterator(); k.hasNext(); ) {
								Artikal a = (Artikal)k.next();
								Integer kol = (Integer)artikliMap.get(a);
								data = data.concat("\t<artikal sifra=\"" + a.getSifra() + "\" kolicina=\"" + kol + "\"/>\n");
							}
							data = data.concat("</write>\r");
							// The reply from the host is taken as the wristband UID.
							String uidNarukvice = SocketClientOld.sendData(host, port, data);
							DetaljNaplate detaljNaplate = new DetaljNaplate("wellness.narukvica." +koraci, uidNarukvice);
							detaljiNaplate.add(detaljNaplate);
							LOG.info("Upisana narukvica broj: " + uidNarukvice);
							brojStavki = 0;
						}
						catch(Exception e) {
							errorMessage = "Gre\u0161ka: " + e.getMessage();
						}
					}
					
				}
				else  {
					LOG.info("Nama artikala za snimanje!");
				}
			}
			
			// Details are added only if every group was written. Otherwise the exception is
			// rethrown as a PluginException.
			event.addDetaljiNaplate(detaljiNaplate);
		} 
		catch(Exception e) {
			throw new PluginException(e);
		}
	}
	
	/**
	 * @see PreNaplataListener#getNewPanel()
	 */
	@Override
	public NaplataPluginPanel getNewPanel() throws PluginException {
		NaplataPluginPanel panel = new WellnessNaplataPluginPanel();
        ((WellnessNaplataPluginPanel)panel).setStavkaFactory(stavkaFactory);
		return panel;
	}
	/**
	* @see hr.taltalix.pos.plugins.Plugin#isEnabled()
	*/
	@Override
	public boolean isEnabled() throws PluginException {
		// Only the enabled preference decides here; there is no licence check.
		return preferences.getBoolean("enabled", false);
	}
	/**
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		// getConfigurationPanel passes the kagApplication bean on, so that bean must exist in the
		// context.
		this.application = (KagApplication)applicationContext.getBean("kagApplication");
	}
	/**
	* @see hr.taltalix.pos.plugins.ConfigurablePlugin#getConfigurationPanel()
	*/
	@Override
	public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor processor, WizardStepPanel nextPanel) {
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
		// The bean must be a PluginConfigurationProcessor. getConfigurationPanel further requires
		// it to be a WellnessConfigurationProcessor.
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
	 * @param artikalCjenikaService to set
	 */
	public void setArtikalCjenikaService(
			ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}
	
	
}
