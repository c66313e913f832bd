/*
 * Keeps the working state of one konobar at one kasa: the current racun, its selected stavka, the
 * cjenik, the working datum, the slijed and a default kolicina. It also lets the user move through
 * a list of racuni. That list comes from a RacuniDataSource that is rebuilt whenever the mode
 * changes, where the mode is a racun type (0 to 3) combined with own or all konobari. Changes to
 * racuni are made by looking up a Funkcija on the KasaController by sifra and guiType, giving it
 * arguments, and asking it to check or execute against this controller. Racun events raised by the
 * KasaController are filtered to the current racun, reloaded and passed on to this controller's
 * own RacunListeners. The current racun, cjenik and stavka are published as property change
 * events.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.model.event.RacunEvent;
import hr.taltalix.pos.model.event.RacunListener;
import hr.taltalix.pos.model.event.RacunStavkeEvent;
import hr.taltalix.pos.model.event.StanjeBlagajneListener;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.model.functionarguments.builders.impl.AddStavkaRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.LogonFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.NoviRacunFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.PromjenaCjenikaRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.StornoRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.StornoStavkeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.UnosKomentaraArtiklaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.AddStavkaRacunaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.NoviRacunFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaCjenikaRacunaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.StornoRacunaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.UnosKomentaraArtiklaFunkcijaArguments;
import hr.taltalix.pos.wellness.Rezervacija;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Built once per konobar. unloadListeners must be called when it is discarded, because the
 * constructor registers its listeners on the shared KasaController.
 */
public class RacuniControllerNew implements RacuniController {
	private static final Log LOG = LogFactory.getLog(RacuniControllerNew.class);
	private static final ResourceBundle BUNDLE =
		UtilitiesText.getResourceBundleForName("Racun");
	/**
	 * Created at the very end of the constructor, so it is still null while the constructor's own
	 * setOtvoreniRacuniMode call fires its events. findCanDo delegates to it.
	 */
	private final AkcijaKonobaraChecker akcijaKonobaraChecker;

	/**
	 * Created lazily by the first addPropertyChangeListener call. Until then, firePropertyChange
	 * returns without notifying anyone.
	 */
	private PropertyChangeSupport changeSupport;

	/**
	 * Holds the RacunListeners registered on this controller. The fire methods below pass
	 * KasaController events on to these listeners once they have been narrowed to the current
	 * racun.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	/**otvoreni, zatvoreni, stornirani ili ponisteni racuni*/
	private int executableFunkcijaType = 0;
	/**vlastiti racuni ili racuni svih konobara*/
	private int executableFunkcijaMode = 0;

	private final KasaController kasaController;
	private final Konobar konobar;

	/**
	 * Replaced by every set*Mode method. Navigation, refreshRacun, getRacuni and the emptiness
	 * checks all read whichever instance is current. The constructor sets it, so it is not null
	 * after construction.
	 */
	private RacuniDataSource racuniDataSource;

	/**
	 * Table filter, passed only to the otvoreni data sources. The closed, storno and ponisteni
	 * modes ignore it.
	 */
	private BasicStol basicStol;
	/**
	 * The current racun. Every setRacun call clears stavka, and the racun's cjenikId is what
	 * decides cjenik.
	 */
	private Racun racun;
	private Stavka stavka;
	/**
	 * Always stored after passing through TextFormatter.date2Date. The zatvoreni, stornirani and
	 * ponisteni data sources take it when their mode is set. getStanjeBlagajne and the promjena
	 * naplate queries also use it.
	 */
	private Date datum;
	private Cjenik cjenik;
	/**
	 * When this is non-null, getDefaultCjenik returns it ahead of the KasaController default.
	 */
	private Cjenik postDefaultCjenik;
	private Slijed slijed;
	/**
	 * Default quantity used when decodeTextInput adds a stavka by sifra. setKolicina clamps it and
	 * rounds it to three decimals.
	 */
	private BigDecimal kolicina = BigDecimal.ONE;

	private final PrintNarudzbaController printNarudzbaController;
	private final AkcijaKase izmjenaPopustaAkcija;

	/**When set, changing the current racun does not print narudzbe*/
	private boolean ignorPrintNarudzbe;

	private Integer selectedStolica;

	private InvoicePreviewRacun invoicePreviewRacun;

	/**
	 * Follows the kasa's working date. setDatum already fires "blagajna.current.changed", and this
	 * listener then fires the same property with the same values.
	 */
	private final StanjeBlagajneListener datumListener =
		e -> {
			setDatum(getKasa().getDatum());
			firePropertyChange("blagajna.current.changed", "staro", "novo");
		};
		
	/**
	 * Registered on the KasaController. Each handler does nothing when there is no current racun.
	 * Most handlers reload the current racun and then re-fire only the stavke that belong to it.
	 */
	private final RacunListener racunListener =
		new RacunListener() {
			@Override
			public void stavkeAdded(RacunStavkeEvent e) {
				Racun tekuciRacun = getRacun();
				Racun racun = e.getRacun();
				// Events for any other racun are ignored. This is also what guarantees that
				// fireStavkeAdded below finds a non-null racun.
				if(null==racun || !racun.equals(tekuciRacun))
					return;
				
				Stavka[] stavke = e.getStavke();
				fireStavkeAdded(stavke);
				Stavka last = null;
				// Selects the added stavka with the highest redniBroj, and on a tie keeps the
				// first one. Example: added redniBroj 3, 7 and 5 makes the stavka numbered 7
				// current. An empty array leaves last null, which clears the selection.
				for(Stavka stavka : stavke) {
					if(null==last || last.getRedniBroj()<stavka.getRedniBroj())
						last = stavka;
				}
				setStavka(last);
			}
			
			@Override
			public void stavkeRemoved(RacunStavkeEvent e) {
				Racun tekuciRacun = getRacun();
				Racun racun = e.getRacun();
				if(null==racun || !racun.equals(tekuciRacun))
					return;

				Stavka[] removedStavke = e.getStavke();
				fireStavkeRemoved(removedStavke);

				Stavka previous = null;
				Stavka next = null;
				// Only the first removed stavka is used as the reference. With no removed stavke
				// in the event, the selection becomes null.
				if(removedStavke.length>0) {
					Stavka removed = removedStavke[0];
					Collection<Stavka> stavkeRacuna =
						stavkaService.findValidneStavke(racun);
					// previous starts as the first valid stavka in iteration order. After that it
					// moves only to stavke numbered below the removed one and above the current
					// previous. Example: remaining 2, 4, 8 and removed 5 gives 2, then 4, then 8
					// is rejected, so 4 becomes current. If no valid stavke remain, the selection
					// becomes null.
					for(Stavka stavka : stavkeRacuna) {
						if(
							(
								(null==previous)
								||
								(
									(stavka.getRedniBroj()<removed.getRedniBroj())
									&&
									(previous.getRedniBroj()<stavka.getRedniBroj())
								)
							)
						) {
							previous = stavka;
						}
						if(
							(null==next)
							||
							(
								(stavka.getRedniBroj()>removed.getRedniBroj())
								&&
								(next.getRedniBroj()>stavka.getRedniBroj())
							)
						) {
							next = stavka;
						}
					}
				}
				setStavka((null!=previous)?previous:next);
			}
			
			@Override
			public void cjenikChanged(RacunEvent e) {
				Racun tekuciRacun = getRacun();
				Racun racun = e.getRacun();
				if(null==racun || !racun.equals(tekuciRacun))
					return;
				
				// Forced refresh, so "racun.current.changed" fires even though the racun is the
				// same one. This runs the constructor's print-and-refresh listener.
				refreshRacun(true);
			}

			@Override
			public void narudzbePrinted(RacunStavkeEvent e) {
				Racun tekuciRacun = getRacun();
				if(null==tekuciRacun)
					return;
				
				// Unlike the handlers above, the event's racun is not compared with the current
				// one. getStavkeRacuna keeps only those event stavke that are valid stavke of the
				// current racun, so the forwarded array may be empty.
				refreshRacun();
				Collection<Stavka> stavke = getStavkeRacuna(e.getStavke());
				fireNarudzbePrinted(stavke.toArray(new Stavka[stavke.size()]));
			}
			
			@Override
			public void komentarAdded(RacunStavkeEvent e) {
				Racun tekuciRacun = getRacun();
				if(null==tekuciRacun)
					return;
				
				refreshRacun();
				// The current racun's pansionski proizvodi are added to the matched stavke.
				// Nothing is fired when both sets are empty.
				Collection<Stavka> stavke = getStavkeRacuna(e.getStavke());
				stavke.addAll(getPansionskeProizvode());
                if(!stavke.isEmpty())
                    fireKomentarAdded(stavke.toArray(new Stavka[stavke.size()]));
			}
			
			@Override
			public void kolicinaChanged(RacunStavkeEvent e) {
				Racun tekuciRacun = getRacun();
				if(null==tekuciRacun)
					return;
				
				refreshRacun();
				Collection<Stavka> stavke = getStavkeRacuna(e.getStavke());
				stavke.addAll(getPansionskeProizvode());
                if(!stavke.isEmpty())
                    fireKolicinaChanged(stavke.toArray(new Stavka[stavke.size()]));
			}
			
			@Override
			public void napomenaNaNarudzbu(RacunEvent e) {
				Racun tekuciRacun = getRacun();
				if(null==tekuciRacun)
					return;
				
				refreshRacun();
			}
			
			@Override
			public void holdStavkeChanged(RacunStavkeEvent e) {
				Racun tekuciRacun = getRacun();
				if(null==tekuciRacun)
					return;

				refreshRacun();
				// Forwards every valid stavka of the current racun, not the event's stavke,
				// together with its pansionski proizvodi.
				Collection<Stavka> stavke = getStavke();
				stavke.addAll(getPansionskeProizvode());
                if(!stavke.isEmpty())
                    fireHoldStavkeChanged(
                        stavke.toArray(new Stavka[stavke.size()]));
			}
                        
                        @Override
			public void stolicaChanged(RacunStavkeEvent e) {
				Racun tekuciRacun = getRacun();
				if(null==tekuciRacun)
					return;

				refreshRacun();
				Collection<Stavka> stavke = getStavkeRacuna(e.getStavke());
				stavke.addAll(getPansionskeProizvode());
                if(!stavke.isEmpty())
                    fireStolicaChanged(
                        stavke.toArray(new Stavka[stavke.size()]));
			}
		};

	private AkcijaKonobaraService akcijaKonobaraService;

	private RacunService racunService;

	private final StavkaService stavkaService;

	private final CjenikService cjenikService;

	private final NaplataRacunaService naplataRacunaService;

	private boolean holdIspisStavke;


    /**
     * Returns the event stavke that are valid stavke of the current racun, in the order getStavke
     * returns them. Matching relies on Stavka equals and hashCode. With no current racun the
     * result is empty. The list is mutable because callers append pansionski proizvodi to it.
     */
    private Collection<Stavka> getStavkeRacuna(Stavka[] stavke) {
        List<Stavka> stavkeList = new ArrayList<>();
        if(null!=racun) {
            HashSet<Stavka> stavkeEventa = new HashSet<>(Arrays.asList(stavke));
            for(Stavka stavka : getStavke()) {
                if(stavkeEventa.contains(stavka)) {
                    stavkeList.add(stavka);
                }
            }
        }
        return stavkeList;
    }

	/**
	 * Throws IllegalArgumentException for a null kasaController or konobar, and UserException when
	 * no default cjenik or vrsta naplate can be found. Services are taken from the Spring
	 * application context by bean name. The order below matters: defaults are checked before any
	 * data is loaded. The racun property listener is registered before setOtvoreniRacuniMode, so
	 * the first selected racun already triggers printing and refresh.
	 */
	public RacuniControllerNew(
			KasaController kasaController,
			Konobar konobar,
			PrintNarudzbaController printNarudzbaController,
			AkcijaKase izmjenaPopustaAkcija) {
		super();
		if(null==kasaController) {
			throw new IllegalArgumentException("kasaController == null");
		}
		if(null==konobar) {
			throw new IllegalArgumentException("konobar == null");
		}

		this.kasaController = kasaController;
		this.printNarudzbaController = printNarudzbaController;
		this.izmjenaPopustaAkcija = izmjenaPopustaAkcija;
		this.konobar = konobar;
		this.akcijaKonobaraService = (AkcijaKonobaraService) kasaController.getApplicationContext().getBean("akcijaKonobaraService");
		this.racunService = (RacunService) kasaController.getApplicationContext().getBean("racunService");
		this.stavkaService = (StavkaService) kasaController.getApplicationContext().getBean("stavkaService");
		this.cjenikService = (CjenikService) kasaController.getApplicationContext().getBean("cjenikService");
		this.naplataRacunaService =
			(NaplataRacunaService) kasaController.getApplicationContext().
				getBean("naplataRacunaService");
		// Starts from the kasa's own date, normalised the same way setDatum normalises it.
		this.datum = TextFormatter.date2Date(kasaController.getKasa().getDatum());
		setDefaultCjenik(kasaController.getDefaultCjenik());

	    checkDefaultValues();

		loadListeners();

        // On every "racun.current.changed" this prints pending narudzbe for this kasa and konobar,
        // unless ignorPrintNarudzbe is set. It then refreshes the racun without force.
        // firePropertyChange drops events whose old and new values are equal, so that refresh
        // fires again only if the reloaded racun differs.
        PropertyChangeListener displayNarudzbaPropertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (!ignorPrintNarudzbe) {
                    RacuniControllerNew.this.printNarudzbaController.print(getKasa(), getKonobar().getId());
                }
                RacuniControllerNew.this.refreshRacun();
            }
        };
        String racunCurrentChanged = "racun.current.changed";
        this.addPropertyChangeListener(racunCurrentChanged, displayNarudzbaPropertyChangeListener);

		// Builds the initial own-konobar otvoreni data source and selects its last racun with
		// force.
		setOtvoreniRacuniMode();

	    akcijaKonobaraChecker = new AkcijaKonobaraChecker(akcijaKonobaraService, konobar);
	    // The hold mode starts from the kasa setting. setHoldIspisStavkeMode can change it
	    // afterwards.
	    holdIspisStavke = kasaController.isAutomatskiHoldStavke();
	}

	/**
	 * Defaults get one retry: if either default is missing, the KasaController defaults are
	 * refreshed and the cjenik is read again, and only then does the error check run.
	 */
	private void checkDefaultValues() {
		if(cjenik == null || kasaController.getDefaultVrstaNaplate() == null) {
			kasaController.refreshDefaultValues();
			setDefaultCjenik(kasaController.getDefaultCjenik());
		}

		// The cjenik is checked first, so when both defaults are missing the reported error is the
		// cjenik one.
		showDefaultValueErrorIfNeeded(cjenik, kasaController.getDefaultVrstaNaplate());
	}

	private void showDefaultValueErrorIfNeeded(Cjenik cjenik,
			VrstaNaplate vrstaNaplate) {
		if(cjenik == null) {
			throw new UserException(BUNDLE, "error.defaultCjenik");
		}

		if(vrstaNaplate == null) {
			throw new UserException(BUNDLE, "error.defaultVrstaNaplate");
		}
	}

	private void loadListeners() {
		kasaController.addDatumListener(datumListener);
		// The racun listener is added only when it is not already registered. The datum listener
		// is added unconditionally.
		if(!kasaController.containsRacunListener(racunListener)) {
			kasaController.addRacunListener(racunListener);
		}
	}
	
	@Override
	public void unloadListeners() {
		kasaController.removeDatumListener(datumListener);
		kasaController.removeRacunListener(racunListener);
	}

	/**
	 * A null listener is ignored. The support object is created on first use, so events fired
	 * before any listener exists are lost.
	 */
	@Override
	public synchronized void addPropertyChangeListener(
		String propertyName, PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public synchronized void removePropertyChangeListener(
			String propertyName, PropertyChangeListener listener) {
		if (listener == null || changeSupport == null) {
			return;
		}
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public String getDefaultInputMode() {
		return "standard.input.mode";
	}

	@Override
	public Collection<Racun> getRacuniZaPromjenuNaplate() {
		// Uses this controller's datum and konobar, not the kasa's current date.
		return racunService.findNaplaceniZaPromjenuPlacanja(getKasa(), konobar, this.datum);
	}

	@Override
	public Kasa getKasa() {
		return kasaController.getKasa();
	}

	@Override
	public Konobar getKonobar() {
		return konobar;
	}

	@Override
	public Collection<Cjenik> getCjenici() {
		return kasaController.getCjenici();
	}

	@Override
	public Collection<Cjenik> getAktivniCjeniciKonobara() {
		return kasaController.getAktivniCjeniciKonobara(konobar); 
	}

	@Override
	public void createRacun(String guiType, Integer brojGostiju) throws UserException {
		NoviRacunFunkcijaArguments funkcijaArguments = NoviRacunFunkcijaArgumentsBuilder.
				getInstance().withBrojGostiju(brojGostiju).createArguments();

		executeFunkcija("NOVI_RACUN", guiType, funkcijaArguments);
	}

	@Override
	public Racun getRacun() {
		return racun;
	}

	@Override
	public List<Racun> getRacuni() {
		// Returns a copy, so callers can change the list without touching the data source.
		return new ArrayList<>(racuniDataSource.getRacuni());
	}

	@Override
	public List<Racun> getSortedRacuni(Comparator comparator) {
		// Sorts a copy with the comparator given by the caller. The data source's order is left as
		// it is.
		ArrayList<Racun> racuni = new ArrayList<>(racuniDataSource.getRacuni());
		Collections.sort(racuni, comparator);
		return racuni;
	}

	@Override
	public List<RacunSNaplatom> getSortedRacuniSNaplatom(Comparator comparator) {
		ArrayList<RacunSNaplatom> racuniSNaplatom =
			new ArrayList<>(racuniDataSource.getRacuniSNaplatom());
		Collections.sort(racuniSNaplatom, comparator);
		return racuniSNaplatom;
	}

	@Override
	public List<Racun> getRacuniZaSpajanje() {
		// Keeps only the racuni that pass filterNarudzbeZaSpajanje. This costs one stavka query
		// per racun.
		return racuniDataSource.getRacuni().
				stream().filter(this::filterNarudzbeZaSpajanje)
				.collect(Collectors.toList());
	}

	@Override
	public List<VrstaNaplate> getDozvoljeneVrsteNaplataZaFiskalizacijuNapojnice(Long cjenikId,
			VrstaNaplate naplataRacuna) {
		String[] nedozvoljeneVrsteNaplateZaNapojnicu =
				kasaController.getNedozvoljeneVrsteNaplateZaNapojnicu();
		// An IRN payment is offered only as itself, and the cjenik's vrste naplate are not
		// consulted at all. Example: an IRN vrsta whose sifra appears in the disallowed list gives
		// an empty result. Otherwise the cjenik's vrste are filtered to those that are cash or
		// card and not disallowed.
		if(naplataRacuna.isNaplataIrn()) {
			return getDozvoljeneVrsteZaIrn(naplataRacuna,
					nedozvoljeneVrsteNaplateZaNapojnicu);
		}
		Collection<VrstaNaplate> vrsteNaplate = kasaController.getCjeniciVrstaNaplate(cjenikId);
		List<VrstaNaplate> vrsteNaplataZaFiskaliziranje =
				vrsteNaplate.stream().
						filter(vn -> isDozvoljenaVrstaNaplate(vn,
								nedozvoljeneVrsteNaplateZaNapojnicu)).collect(Collectors.toList());
		return vrsteNaplataZaFiskaliziranje;
	}

	private List<VrstaNaplate> getDozvoljeneVrsteZaIrn(
			VrstaNaplate vrstaNaplate, String[] nedozvoljeneVrsteNaplate) {
		// Compares sifre by exact string equality against every disallowed entry. An empty array
		// keeps the vrsta.
		boolean isDozvoljena = Arrays.stream(nedozvoljeneVrsteNaplate).
				noneMatch(sifraVn -> vrstaNaplate.getSifra().equals(sifraVn));
		return isDozvoljena ? Arrays.asList(vrstaNaplate) : Collections.emptyList();
	}

    private boolean isDozvoljenaVrstaNaplate(VrstaNaplate vrstaNaplate,
                                             String[] nedozvoljeneVrsteNaplate) {
        // Only gotovinska or kartična vrste qualify. With an empty disallowed list, every such
        // vrsta is allowed.
        if (!vrstaNaplate.isGotovinskaIliKarticna()) {
            return false;
        }
        if(nedozvoljeneVrsteNaplate.length==0) {
            return true;
        }
        boolean isDozvoljena = Arrays.stream(nedozvoljeneVrsteNaplate).
                noneMatch(sifraVn -> vrstaNaplate.getSifra().equals(sifraVn));
        return isDozvoljena;
    }
	
	/**
	 * Excludes prepaid racuni, racuni with a card nacin potrosnje, predracuni, and PSO racuni
	 * unless the kasa allows editing them. A remaining racun qualifies only when all of its valid
	 * stavke have been sent as narudzbe.
	 */
	private boolean filterNarudzbeZaSpajanje(Racun narudzba) {
		if(narudzba.isPrepaid())
			return false;
		if(narudzba.isNacinPotrosnjeCardSet()) {
			return false;
		}
		if(narudzba.isPredracun()) {
			return false;
		}
		if(narudzba.isRacunPreuzetIzPSO() && 
				!kasaController.isDopustenaIzmjenaNarudzbePSO()) {
        		return false;
        	}
		List<Stavka> stavke = stavkaService.findValidneStavke(narudzba);
		if(areStavkePrinted(stavke))
			return true;
		else 
			return false;
	}
	
	private boolean areStavkePrinted(List<Stavka> stavke) {
		// A racun with no valid stavke counts as not printed, so it is never offered for merging.
		if(Objects.isNull(stavke) || stavke.isEmpty()) return false;
		for (Stavka stavka : stavke) {
			if(!stavka.isPoslanaNarudzba()) return false;
		}
		return true;
	}

	@Override
	public List<Racun> getRacuniWithoutPrepaidAndForTable(int table) {
		// Keeps the open racuni with tables whose stol number equals the argument and that are not
		// prepaid. Each racun's stol is unboxed for the comparison.
		ArrayList<Racun> racuniList = new ArrayList<>(racunService.findOtvoreniSaStolovima(this.getKasa()));
		ArrayList<Racun> racuniNoPrepaidList = new ArrayList<>();
		for (Racun racun : racuniList) {
			if (racun.getStol().intValue() == table && !racun.isPrepaid())
				racuniNoPrepaidList.add(racun);
		}
		return racuniNoPrepaidList;
	}

	@Override
	public boolean isDatumRadaValid(final Date datum) {
		// True while the current time is strictly before the KasaController's valid working time.
		return Calendar.getInstance().getTime().compareTo(kasaController.getVazeceVrijemeRada()) == -1;
	}

	private void setDefaultCjenik(Cjenik cjenik) {
		this.cjenik = cjenik;
	}
	
	@Override
	public Cjenik getCjenik() {
		return cjenik;
	}

	@Override
	public Cjenik getDefaultCjenik() {
		// Priority order: postDefaultCjenik, then the KasaController default, then the current
		// cjenik when the KasaController default is null.
		if (postDefaultCjenik != null) {
			return postDefaultCjenik;
		}

		Cjenik defaultCjenik = kasaController.getDefaultCjenik();
		return null == defaultCjenik?cjenik:defaultCjenik;
	}

	@Override
	public void setPostDefaultCjenik(Cjenik cjenik) {
		this.postDefaultCjenik = cjenik;
	}

	@Override
	public void setCjenik(Cjenik cjenik, String guiType) throws UserException {
		PromjenaCjenikaRacunaFunkcijaArguments funkcijaArguments =
			PromjenaCjenikaRacunaFunkcijaArgumentsBuilder.getInstance()
				.withCjenik(cjenik).withIsCheckPrepaid(true).createArguments();

		// If the funkcija throws, the field and the event are left unchanged. After it succeeds,
		// firePropertyChange skips the event when the new cjenik equals the old one.
		executeFunkcija("PROMJENA_CJENIKA_RACUNA", guiType, funkcijaArguments);

		Cjenik oldCjenik = this.cjenik;
		this.cjenik = cjenik;
		firePropertyChange("cjenik.current.changed", oldCjenik, cjenik);
	}
	
	@Override
	public void setCjenikPrepaidForced(Cjenik cjenik, String npCard, String guiType) throws UserException {
		PromjenaCjenikaRacunaFunkcijaArguments funkcijaArguments =
			PromjenaCjenikaRacunaFunkcijaArgumentsBuilder.getInstance()
				.withCjenik(cjenik).withIsCheckPrepaid(false).withNpCard(npCard).createArguments();

		// Same as setCjenik, except the prepaid check is turned off and the npCard is passed to
		// the funkcija.
		executeFunkcija("PROMJENA_CJENIKA_RACUNA", guiType, funkcijaArguments);

		Cjenik oldCjenik = this.cjenik;
		this.cjenik = cjenik;
		firePropertyChange("cjenik.current.changed", oldCjenik, cjenik);
	}

	@Override
	public void decodeTextInput(String text, String guiType) throws UserException {
		if(UtilitiesText.isNullOrEmpty(text)) {
			return;
		}

		// Each marker is searched in lower case first and then in upper case, so a mixed-case
		// marker is not recognised. The branch is chosen by priority (/s/, then /f/, then /k/),
		// not by where the marker appears. Text before the marker is ignored.
		int stavkaIndex = text.indexOf("/s/");
		if(-1==stavkaIndex) {
			stavkaIndex = text.indexOf("/S/");
		}

		int funkcijaIndex = text.indexOf("/f/");
		if(-1==funkcijaIndex) {
			funkcijaIndex = text.indexOf("/F/");
		}
		
		int kraticaIndex = text.indexOf("/k/");
		if(-1==kraticaIndex) {
			kraticaIndex = text.indexOf("/K/");
		}

		if(stavkaIndex>-1) {
			//text contains sifra artikla
			addStavkaBySifra(text.substring(stavkaIndex+3), kolicina);
		}
		else if(funkcijaIndex>-1) {
			// Example: "/f/storno-racuna 12" gives funkcija "STORNO_RACUNA" with argument "12".
			// Only the first space-separated word after the name is passed on. The check runs
			// before execution so that a disabled funkcija surfaces as a UserException.
			String pozivFunkcije = 
				text.substring(funkcijaIndex+3).toUpperCase();
			String[] strings = pozivFunkcije.split(" ");
			String nazivFunkcije = strings[0].replaceAll("-", "_");
			String argumenti = (strings.length>1)?strings[1]:"";
			
			if(!canExecuteFunkcija(nazivFunkcije.toString(), guiType, argumenti))
				throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
			executeFunkcija(nazivFunkcije.toString(), guiType, argumenti);
		}
		else if(kraticaIndex>-1) {
			String kratica = text.substring(kraticaIndex);
			if(!"".equals(kratica))
			{
			}
		}
		else
			throw new IllegalStateException(
				BUNDLE.getString("error.neimplementirano"));
	}

	/**
	 * Checks that the artikal exists in the current cjenik and may be added. addStavka then looks
	 * it up again and also runs the comment funkcija.
	 */
	private void addStavkaBySifra(String sifraArtikla, BigDecimal kolicina) throws UserException {
		ArtikalCjenika artikalCjenika = 
			kasaController.getArtikalCjenikaBySifra(getCjenik(), sifraArtikla);
		
		if(null==artikalCjenika)
			throw new UserException(BUNDLE, "error.artikal.nePripadatrenutnomCjeniku");
		if(!canAddArtikal(artikalCjenika.getArtikal().getSifra(), kolicina))
			throw new UserException(BUNDLE, "error.artikal.nijeMoguceDodati");
		addStavka(artikalCjenika.getArtikal().getSifra(), kolicina);
	}
        
	@Override
	public void stornoStavka(String guiType) throws UserException {
		// Requires a current stavka. Every valid stavka of the racun, pansion included, whose id
		// matches is stornirana through the "STORNO_STAVKE" funkcija.
		List<Stavka> stavkeRacuna = stavkaService.findValidneStavkeIncludedPansion(racun);
		Long idStavke = stavka.getId();
    	for(Stavka stavkaRacuna : stavkeRacuna) {
    		if(idStavke.equals(stavkaRacuna.getId())) {
    			stornirajStavku(stavkaRacuna, guiType); 
    		}
    	}
	}
	
	private void stornirajStavku(Stavka stornoStavka, String guiType) {
		executeFunkcija("STORNO_STAVKE", guiType,
			StornoStavkeFunkcijaArgumentsBuilder.getInstance().withStavka(stornoStavka).createArguments());
	}

	/**
	 * A null kolicina becomes 1. The artikal is looked up by sifra in the current cjenik. The
	 * guiType is always "FUNKCIJA". After the add, unosKomentara runs for the artikal, and it
	 * relies on the add having selected a stavka or on a prepaid stavka existing.
	 */
	@Override
	public void addStavka(String artikalSifra, BigDecimal kolicina) throws UserException {
		if(null==artikalSifra) {
			throw new IllegalArgumentException();
		}
		if(null==kolicina) {
			kolicina = BigDecimal.ONE;
		}
		ArtikalCjenika artikalCjenika = 
			kasaController.getArtikalCjenikaBySifra(getCjenik(), artikalSifra);
		if(null==artikalCjenika) {
			throw new UserException(
				BUNDLE, "error.artikalCjenika.nePostoji", new Object[]{artikalSifra});
		}
		
		AddStavkaRacunaFunkcijaArguments functionArguments = 
				AddStavkaRacunaFunkcijaArgumentsBuilder.getInstance()
					.withArtikalCjenika(artikalCjenika).withKolicina(kolicina).createArguments();
		executeFunkcija("ADD_STAVKA_RACUNA", "FUNKCIJA", functionArguments);
        
        unosKomentara(artikalCjenika.getArtikal().getId());
	}
	
	/**
	 * Differs from addStavka only in the lookup, which uses getArtikalCjenikaByArtikalSifra
	 * instead of getArtikalCjenikaBySifra.
	 */
	@Override
	public void addStavkaByRealSifra(String artikalSifra, BigDecimal kolicina) throws UserException {
		if(null==artikalSifra) {
			throw new IllegalArgumentException();
		}
		if(null==kolicina) {
			kolicina = BigDecimal.ONE;
		}
		ArtikalCjenika artikalCjenika = 
			kasaController.getArtikalCjenikaByArtikalSifra(getCjenik(), artikalSifra);
		if(null==artikalCjenika) {
			throw new UserException(
				BUNDLE, "error.artikalCjenika.nePostoji", new Object[]{artikalSifra});
		}

		AddStavkaRacunaFunkcijaArguments functionArguments = 
				AddStavkaRacunaFunkcijaArgumentsBuilder.getInstance()
					.withArtikalCjenika(artikalCjenika).withKolicina(kolicina).createArguments();
		executeFunkcija("ADD_STAVKA_RACUNA", "FUNKCIJA", functionArguments);
        
        unosKomentara(artikalCjenika.getArtikal().getId());
	}
	
	@Override
	public void addStavka(String artikalSifra, BigDecimal kolicina, 
			Integer raspodjelaKolicina) throws UserException {
		if(null==artikalSifra) {
			throw new IllegalArgumentException();
		}
		if(null==kolicina) {
			kolicina = BigDecimal.ONE;
		}
		// A null raspodjelaKolicina defaults to 1 before it is passed to the add funkcija.
		if(null==raspodjelaKolicina) {
			raspodjelaKolicina = 1;
		}
		ArtikalCjenika artikalCjenika = 
			kasaController.getArtikalCjenikaBySifra(getCjenik(), artikalSifra);
		if(null==artikalCjenika) {
			throw new UserException(
				BUNDLE, "error.artikalCjenika.nePostoji", new Object[]{artikalSifra});
		}

		AddStavkaRacunaFunkcijaArguments functionArguments = 
			AddStavkaRacunaFunkcijaArgumentsBuilder.getInstance()
				.withArtikalCjenika(artikalCjenika)
				.withKolicina(kolicina)
				.withRaspodjelaKolicina(raspodjelaKolicina)
				.createArguments();
		executeFunkcija("ADD_STAVKA_RACUNA", "FUNKCIJA", functionArguments);
        
        unosKomentara(artikalCjenika.getArtikal().getId());
	}
	
	@Override
	public void addStavke(Map<String, BigDecimal> artikli) throws UserException {
		// An empty map throws IllegalArgumentException. Every sifra is resolved before anything is
		// added, so one unknown sifra aborts the whole batch with a UserException.
		if(artikli.isEmpty()) {
			throw new IllegalArgumentException(
				BUNDLE.getString("error.artikal.praznaMapa"));
		}

		Map<ArtikalCjenika, BigDecimal> artikliCjenika = 
			new HashMap<>();
		for(String artikalSifra : artikli.keySet()) {
			ArtikalCjenika artikalCjenika =
				kasaController.getArtikalCjenikaBySifra(getCjenik(), artikalSifra);
			if(null==artikalCjenika) {
				throw new UserException(
					BUNDLE, "error.artikalCjenika.nePostoji", new Object[]{artikalSifra});
			}
			// If two sifre resolve to equal ArtikalCjenika objects, the later quantity replaces
			// the earlier one.
			artikliCjenika.put(artikalCjenika, artikli.get(artikalSifra));
		}
		
		AddStavkaRacunaFunkcijaArguments functionArguments = 
				AddStavkaRacunaFunkcijaArgumentsBuilder.getInstance()
					.withArtikliCjenika(artikliCjenika).createArguments();
		// Unlike the single-stavka add methods, this does not run unosKomentara afterwards.
		executeFunkcija("ADD_STAVKA_RACUNA", "FUNKCIJA", functionArguments);
	}
        
        @Override
    public void unosKomentara(Long idArtikla) {
        UnosKomentaraArtiklaFunkcijaArguments functionArguments = UnosKomentaraArtiklaFunkcijaArgumentsBuilder.getInstance()
                .withIdArtikla(idArtikla)
                .createArguments();
        // When no stavka is selected, the current racun's prepaid stavka is used instead. It is
        // announced to the KasaController's listeners, the context is refreshed around that, and
        // it is then selected. If none exists, a UserException is thrown before the comment
        // funkcija runs. This path requires a current racun.
        if (null == this.getStavka()) {
            refreshContext();
            
            Stavka stavka = stavkaService.findPrepaidStavkaByRacunId(racun.getId());
            getKasaController().fireStavkeAdded(racun, new Stavka[]{stavka});
            refreshContext();
            setStavka(stavka);
            if(stavka==null)
		throw new UserException(BUNDLE, "error.artikal.nijeMoguceDodati");

            executeFunkcija("KOMENTAR_ARTIKLA", "FUNKCIJA", functionArguments);
        }
        else {
            executeFunkcija("KOMENTAR_ARTIKLA", "FUNKCIJA", functionArguments);
        }
    }

	@Override
	public boolean canStornoStavka(String guiType) {
		// Checks with empty storno arguments. Whatever the funkcija's isEnabled sees decides the
		// result.
		return canExecuteFunkcija("STORNO_STAVKE", guiType,
				StornoStavkeFunkcijaArgumentsBuilder.getInstance().createArguments());
	}

	@Override
	public boolean canChangePopust() {
		// The konobar must be allowed the izmjena popusta action, the kasa must allow input, and
		// the current racun must be open. The racun is read only when both earlier conditions
		// hold, and then it must not be null.
		return akcijaKonobaraService.findCanDo(this.konobar, this.izmjenaPopustaAkcija.getName()) &&
				this.getKasa().isDozvoljenUnos() && this.getRacun().isOtvoren();
	}
	
	private int getExecutableFunkcijaType() {
		return executableFunkcijaType;
	}

	private int getExecutableFunkcijaMode() {
		return executableFunkcijaMode;
	}

	@Override
	public void refreshContext() {
		refreshContext(true);
	}
	
	@Override
	public void refreshContext(boolean force) {
		// Reloads the current racun. If that leaves no racun, it falls back to the data source's
		// last racun.
		refreshRacun(force);
		if(null==racun) {
			setRacun(getLastRacun(), force);
		}
	}

	@Override
	public void setStolFilter(BasicStol basicStol) {
		// Setting a table rebuilds the otvoreni data source, which also switches the controller
		// back to otvoreni mode.
		this.basicStol = basicStol;
		setOtvoreniRacuniMode();
	}

	@Override
	public BasicStol getStolFilter() {
		return this.basicStol;
	}

	@Override
	public void unsetStolFilter() {
		// Only clears the field. The filter stays in effect until the next set*Mode call rebuilds
		// the data source.
		this.basicStol = null;
	}

	@Override
	public void setOtvoreniRacuniMode() {
		// Type 0. The data source is scoped to this konobar or to all konobari according to the
		// mode. The last racun is selected with force, and datum is reset to the kasa's date.
		executableFunkcijaType = 0;
		if(isVlastitiRacuniMode()) {
			racuniDataSource = new OtvoreniRacuniKasaKonobarDataSource(
					kasaController, konobar, basicStol);
		}
		else {
			racuniDataSource = new OtvoreniRacuniKasaDataSource(kasaController, basicStol);
		}
		setRacun(getLastRacun(), true);
		setDatum(this.getKasa().getDatum());
	}
	
	@Override
	public void setZatvoreniRacuniMode() {
		// Type 1. The data source takes the current datum now, so a later setDatum has no effect
		// until the mode is set again.
		executableFunkcijaType = 1;
		if(isVlastitiRacuniMode()) {
			racuniDataSource = new ZatvoreniRacuniKasaKonobarDataSource(
					kasaController, konobar, getDatum());
		}
		else {
			racuniDataSource = new ZatvoreniRacuniKasaDataSource(kasaController, getDatum());
		}
		setRacun(getLastRacun(), true);
	}
	
	@Override
	public void setStorniraniRacuniMode() {
		// Type 2, built from the current datum like the zatvoreni mode.
		executableFunkcijaType = 2;
		if(isVlastitiRacuniMode()) {
			racuniDataSource = new StorniraniRacuniKasaKonobarDataSource(
					kasaController, konobar, getDatum());
		}
		else {
			racuniDataSource = new StorniraniRacuniKasaDataSource(kasaController, getDatum());
		}
		setRacun(getLastRacun(), true);
	}

	@Override
	public void setPonisteniRacuniMode() {
		// Type 3, built from the current datum like the zatvoreni mode.
		executableFunkcijaType = 3;
		if(isVlastitiRacuniMode()) {
			racuniDataSource = new PonisteniRacuniKasaKonobarDataSource(
					kasaController, konobar, getDatum());
		}
		else {
			racuniDataSource = new PonisteniRacuniKasaDataSource(kasaController, getDatum());
		}
		
		setRacun(getLastRacun(), true);
	}
	
	@Override
	public boolean isVlastitiRacuniMode() {
		// Mode 0 means own racuni and mode 1 means racuni of all konobari. The constructor starts
		// in mode 0.
		return (0==getExecutableFunkcijaMode());
	}
	
	@Override
	public boolean isOtvoreniRacuniMode() {
		return (0==getExecutableFunkcijaType());
	}

	@Override
	public boolean isZatvoreniRacuniMode() {
		return (1==getExecutableFunkcijaType());
	}
	
	@Override
	public boolean isStorniraniRacuniMode() {
		return (2==getExecutableFunkcijaType());
	}

	@Override
	public boolean isPonisteniRacuniMode() {
		return (3==getExecutableFunkcijaType());
	}

	@Override
	public boolean isRacuniSvihKonobaraMode() {
		return (1==getExecutableFunkcijaMode());
	}

	@Override
	public void setRacuniSvihKonobaraMode() {
		executableFunkcijaMode = 1;
		// Changing the konobar scope rebuilds the data source for the current racun type.
		reloadData();
	}

	@Override
	public void setVlastitiRacuniMode() {
		executableFunkcijaMode = 0;
		reloadData();
	}

	@Override
	public void setHoldIspisStavkeMode(boolean holdIspisStavke) {
		this.holdIspisStavke = holdIspisStavke;
	}

	@Override
	public void refreshHoldModeFunctions(boolean refreshContextIfItemsExists) {
		// With no selected stavka and the flag set, the whole context is refreshed. In every other
		// case only the KasaController's hold event fires.
		Stavka stavka = getStavka();
		if(Objects.isNull(stavka) && refreshContextIfItemsExists) {
			refreshContext(true);
		} else {
			getKasaController().fireHoldStavkeChanged();
		}
	}

	@Override
	public boolean isHoldIspisStavkeMode() {
		return holdIspisStavke;
	}

	private void reloadData() {
		// Type 2 (stornirani) is handled by the final else branch.
		if(isOtvoreniRacuniMode()) {
			setOtvoreniRacuniMode();
		}
		else if(isZatvoreniRacuniMode()) {
			setZatvoreniRacuniMode();
		}
		else if(isPonisteniRacuniMode()) {
			setPonisteniRacuniMode();
		}
		else
			setStorniraniRacuniMode();
	}

	@Override
	public void setDatum(Date datum) {
		// The date is normalised through TextFormatter.date2Date. This does not rebuild the
		// current data source.
		this.datum = TextFormatter.date2Date(datum);
		firePropertyChange("blagajna.current.changed", "staro", "novo");
	}

	@Override
	public void prijava() throws UserException {
		// Runs the logon funkcija "LO" with default arguments.
		executeFunkcija(
			"LO", "FUNKCIJA",
			LogonFunkcijaArgumentsBuilder.getInstance().createArguments());
	}

	@Override
	public String getStanjeBlagajne() {
		return kasaController.getStanjeBlagajne(this.datum);
	}

	@Override
	public boolean isRacuniEmpty() {
		return racuniDataSource.isEmpty();
	}

	/**
	 * Returns a new list each call with the valid stavke of the current racun, or an empty list
	 * when there is none. Callers may append to it.
	 */
	@Override
	public Collection<Stavka> getStavke() {
		List<Stavka> stavke = new ArrayList<>();
		Racun racun = getRacun();
		if(null != racun) {
			stavke.addAll(stavkaService.findValidneStavke(racun));
		}
		return stavke;
	}
	
        @Override
        public boolean hasRacunStolice(Racun racun) {
            // True when any valid stavka of the racun, pansion included, has a stolica assigned.
            return getStavkeRacuna(racun).stream().anyMatch(s -> Objects.nonNull(s.getStolica()));
        }
        
	@Override
	public Collection<Stavka> getStavkeRacuna(Racun racun) {
		// Unlike getStavke, this uses the service query that includes pansion stavke, and it takes
		// the racun as an argument.
		List<Stavka> stavke = new ArrayList<>();
		if(null != racun) {
			stavke.addAll(stavkaService.findValidneStavkeIncludedPansion(racun));
		}
		return stavke;
	}
	
	@Override
	public List<NaplataDataHolder> getNaplataDataHolders(Long racunId) {
		return naplataRacunaService.findNaplataDataHoldersByRacunId(racunId);
	}
	
	@Override
        public boolean containsNapojnica(Racun racun, String sifraNapojnice, Kasa kasa) {
        	return stavkaService.containsNapojnicaRacuna(kasa, racun, sifraNapojnice);
        }

	@Override
	public Collection<MenuSloj> getMenuSlojevi() {
		return kasaController.getMenuSlojevi();
	}

	@Override
	public MenuSloj getStalniMenuSloj() {
		return kasaController.getStalniMenuSloj();
	}

	@Override
	public MenuSloj getMaliStalniMenuSloj() {
		return kasaController.getMaliStalniMenuSloj();
	}

	@Override
	public boolean canAddArtikal(String artikalSifra, BigDecimal kolicina) {
		// The arguments are built even when the artikal is missing. Short-circuit evaluation then
		// returns false before the funkcija is asked.
		ArtikalCjenika artikalCjenika = 
			kasaController.getArtikalCjenikaBySifra(getCjenik(), artikalSifra);
		
		AddStavkaRacunaFunkcijaArguments functionArguments = 
			AddStavkaRacunaFunkcijaArgumentsBuilder.getInstance()
			.withArtikalCjenika(artikalCjenika)
			.withKolicina(kolicina)
			.createArguments();
		return(
			(null!=artikalCjenika) && 
			canExecuteFunkcija("ADD_STAVKA_RACUNA", "FUNKCIJA", functionArguments)
		);
	}

	@Override
	public boolean canAddArtikli(Map<String, BigDecimal> artikli) {
		// Stops at the first artikal that cannot be added. An empty map gives true.
		for(Map.Entry<String, BigDecimal> entry : artikli.entrySet()) {
			if(!canAddArtikal(entry.getKey(), entry.getValue())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public BigDecimal getKolicina() {
		return (null==kolicina)?BigDecimal.ONE:kolicina;
	}

	@Override
	public void setKolicina(BigDecimal kolicina) {
		// A null value becomes 1, and anything above Stavka.MAX_KOLICINA is clamped to it. The
		// result is then rounded half-up to three decimals, so 12.34567 is stored as 12.346 and
		// null as 1.000. Values of zero or below are not changed.
		if(null==kolicina) {
			this.kolicina = BigDecimal.ONE;
		}
		else if(kolicina.compareTo(Stavka.MAX_KOLICINA)>0) {
			this.kolicina = Stavka.MAX_KOLICINA;
		}
		else {
			this.kolicina = kolicina;
		}
		this.kolicina = this.kolicina.setScale(3, BigDecimal.ROUND_HALF_UP);
	}

	@Override
	public boolean canExecuteFunkcija(String sifra, String guiType) {
		// Returns false rather than throwing when no funkcija exists for this sifra and guiType.
		// Default arguments are created on the funkcija before it is asked.
		Funkcija<FunctionArguments, ?> funkcija = getFunkcija(sifra, guiType);
		if(funkcija == null) {
			return false;
		}
		funkcija.createFunctionArgumentInstance();
		return canExecuteFunkcija(funkcija);
	}

	@Override
	public boolean canExecuteFunkcija(String sifra, String guiType, String parameter) {
		Funkcija<FunctionArguments, ?> funkcija = getFunkcija(sifra, guiType);
		if(funkcija == null) {
			return false;
		}
		// The funkcija parses the raw string parameter into its own arguments.
		funkcija.createFunctionArgumentInstance(parameter);
		return canExecuteFunkcija(funkcija);
	}

	private boolean canExecuteFunkcija(Funkcija<?, ?> funkcija) {
		long start = System.currentTimeMillis();
		// Logs "CHK", the funkcija name and the elapsed milliseconds, for example "CHK
		// STORNO_RACUNA/3".
		boolean isEnabled = funkcija.isEnabled(this);
		
		LOG.info(
			new StringBuilder("CHK ").append(funkcija.getName()).
				append("/").append(System.currentTimeMillis()-start).toString());
		return isEnabled;
	}

	@Override
	public boolean canExecuteFunkcija(
			String sifra, String guiType, FunctionArguments arguments) {
		Funkcija<FunctionArguments, ?> funkcija = getFunkcija(sifra, guiType);
		if(null==funkcija) {
			return false;
		}
		// Arguments are set on the funkcija before isEnabled is called, so the check sees exactly
		// what a later execute with the same arguments would see.
		funkcija.setFunctionArguments(arguments);
		return canExecuteFunkcija(funkcija);
	}

	@Override
	public void executeFunkcija(String sifra, String guiType) throws UserException {
		Funkcija<FunctionArguments, ?> funkcija = getFunkcija(sifra, guiType);
		// A missing funkcija is a UserException here, whereas the can* variants return false.
		if(null==funkcija) {
			throw new UserException(
				BUNDLE, "error.nepostojecaFunkcija");
		}
		funkcija.createFunctionArgumentInstance();
		executeFunkcija(funkcija);
	}

	private Funkcija<FunctionArguments, ?> getFunkcija(String sifra, String guiType) {
		return kasaController.getFunkcija(sifra, guiType);
	}

	@Override
	public void executeFunkcija(String sifra, String guiType, String parameter) {
		Funkcija<FunctionArguments, ?> funkcija = getFunkcija(sifra, guiType);
		if(null==funkcija) {
			throw new UserException(
				BUNDLE, "error.nepostojecaFunkcija");
		}
		funkcija.createFunctionArgumentInstance(parameter);
		executeFunkcija(funkcija);
	}
	
	@Override
	public void executeFunkcija(
		String sifra, String guiType, FunctionArguments arguments) 
	throws UserException {
		Funkcija<FunctionArguments, ?> funkcija = getFunkcija(sifra, guiType);
		if(null==funkcija) {
			throw new UserException(
				BUNDLE, "error.nepostojecaFunkcija");
		}
		// Arguments built by the caller's builder replace any arguments already on the funkcija.
		funkcija.setFunctionArguments(arguments);
		executeFunkcija(funkcija);
	}

	private void executeFunkcija(Funkcija<?, ?> funkcija) {
		long start = System.currentTimeMillis();
		// The "EXE" timing is logged only when execute returns normally. An exception propagates
		// without a log line.
		funkcija.execute(this);
		
		LOG.info(
			new StringBuilder("EXE ").append(funkcija.getName()).
				append("/").append(System.currentTimeMillis()-start).toString());
	}

	private void firePropertyChange(
			String propertyName, Object oldValue, Object newValue) {
		PropertyChangeSupport changeSupport = this.changeSupport;
		// An event is dropped when there is no support object, when both values are null, or when
		// they are equal. setRacun and setStavka pass new empty objects as old values when forced,
		// precisely to get past this equality test.
		if (
			(changeSupport == null)
			||
			(oldValue != null && newValue != null && oldValue.equals(newValue))
			||
			(null==oldValue && null==newValue)
		) {
			return;
		}
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public void firstRacun() {
		// With no current racun, isFirstRacun is true, so none of the navigation methods do
		// anything.
		if(!isFirstRacun()) {
			setRacun(racuniDataSource.getFirstRacun(), false);
		}
	}

	@Override
	public void previousRacun() {
		if(!isFirstRacun()) {
			setRacun(getPreviousRacun(), false);
		}
	}

	@Override
	public Racun getPreviousRacun() {
		return racuniDataSource.getPreviousRacun(racun);
	}

	@Override
	public void nextRacun() {
		if(!isLastRacun()) {
			setRacun(getNextRacun(), false);
		}
	}

	@Override
	public Racun getNextRacun() {
		return racuniDataSource.getNextRacun(racun);
	}

	@Override
	public void lastRacun() {
		if(!isLastRacun()) {
			setRacun(getLastRacun(), false);
		}
	}

	@Override
	public Racun getLastRacun() {
		return racuniDataSource.getLastRacun();
	}

	@Override
	public void refreshRacun() {
		refreshRacun(false);
	}

	/**
	 * Replaces the current racun with the data source's copy of it, or keeps null, and then goes
	 * through setRacun. Listeners therefore receive events only when something changed or force is
	 * set.
	 */
	public void refreshRacun(boolean force) {
		Racun racun = getRacun();
		if(null!=racun) {
			racun = racuniDataSource.getRacun(racun);
		}
		setRacun(racun, force);
	}

	@Override
	public void setRacun(Integer redniBrojRacuna) {
		// Looks the racun up by redni broj among naplaceni racuni on the kasa's date, not this
		// controller's datum, and selects it with force.
		setRacun(racunService.findNaplaceni(getKasa(), getKasa().getDatum(),
			redniBrojRacuna), true);
	}

	@Override
	public void setRacun(Racun racun, boolean force) {
		// A forced call uses a new Racun as the old value, so "racun.current.changed" fires even
		// for the same racun.
		Racun oldRacun = force?new Racun():this.racun;
		this.racun = racun;

		Cjenik oldCjenik = this.cjenik;
		if(null != racun) {
			// The cjenik follows the racun's cjenikId among the KasaController's cjenici, and is
			// null when none matches. With no racun it falls back to the KasaController default.
			this.cjenik = getCjenik(racun.getCjenikId());
		}
		else {
			this.cjenik = kasaController.getDefaultCjenik();
		}
		
		Stavka oldStavka = this.stavka;
		if(force) {
			oldStavka = new Stavka();
			if(null != this.racun) {
				oldStavka.setRacunId(this.racun.getId());
			}
		}

		// Every racun change clears the selected stavka. All fields are updated before any event
		// fires, so listeners see a consistent state.
		this.stavka = null;
		
		firePropertyChange("racun.current.changed", oldRacun, racun);
		// The cjenik event fires only when the ids differ, and two null ids count as equal. The
		// events fire in a fixed order: racun, then cjenik, then stavka.
		if(!Objects.equals(
				null == oldCjenik ? null : oldCjenik.getId(),
				null == this.cjenik ? null : this.cjenik.getId()))
		    firePropertyChange("cjenik.current.changed", oldCjenik, this.cjenik);
		firePropertyChange("stavka.current.changed", oldStavka, this.stavka);
	}
	
	/**
	 * Returns the first cjenik with a matching id, or null. Each cjenik's id is expected to be
	 * non-null.
	 */
	private Cjenik getCjenik(Long cjenikId) {
		for(Cjenik cjenik : getCjenici()) {
			if(cjenik.getId().equals(cjenikId))
				return cjenik;
		}
		return null;
	}

	@Override
	public Stavka getStavka() {
		return this.stavka;
	}

	@Override
	public Stavka getStavka(Long stavkaId) {
		return stavkaService.findById(stavkaId);
	}

	@Override
	public Date getDatum() {
		return this.datum;
	}

	@Override
	public void setStavka(Stavka stavka) {
		setStavka(stavka, false);
	}

	@Override
	public void setStavka(Stavka stavka, boolean force) {
		if(null!=stavka) {
			//find and set racun
			Long racunStavke = stavka.getRacunId();
			// A stavka without a racunId throws IllegalArgumentException.
			if(null==racunStavke) {
				throw new IllegalArgumentException("racun stavke == null");
			}
			// The racun is switched to the stavka's own racun only when a current racun exists and
			// differs. setRacun clears stavka, and the lines below then set it.
			if(null!=racun) {
				if(
					!racunStavke.equals(racun.getId())
				) {
					setRacun(racunService.findById(racunStavke), false);
				}
			}
		}
		
		// A forced call uses a new Stavka as the old value so the event fires even for the same
		// stavka. The slijed follows the stavka and is null when the stavka is null.
		Stavka oldStavka = !force?this.stavka:new Stavka();
		this.stavka = stavka;
		setSlijed(
			(null!=stavka)?
				new Slijed(stavka.getSlijed(), stavka.getRedoslijedSljeda())
			:null);
		firePropertyChange("stavka.current.changed", oldStavka, this.stavka);
	}

	@Override
	public boolean isFirstRacun() {
		return ((null==racun) || racuniDataSource.isFirstRacun(racun));
	}

	@Override
	public boolean isLastRacun() {
		return ((null==racun) || racuniDataSource.isLastRacun(racun));
	}

	@Override
	public void stornoRacuna(String guiType) throws UserException {
		StornoRacunaFunkcijaArguments functionArguments = 	
			StornoRacunaFunkcijaArgumentsBuilder.getInstance().createArguments();
                
		// Only otvoreni and zatvoreni racuni can be stornirani. In any other mode a UserException
		// is thrown without looking up the funkcija.
		if(isOtvoreniRacuniMode()) {
			executeFunkcija("STORNO_RACUNA", guiType, functionArguments);
		}
		else if(isZatvoreniRacuniMode()) {
			executeFunkcija("STORNO_RACUNA", guiType, functionArguments);
		}
		else
			throw new UserException(
				BUNDLE, "error.moguSeStorniratiJedinoNarIRc");
	}

	@Override
	public boolean canStornoRacun() {
		return canExecuteFunkcija("STORNO_RACUNA", "FUNKCIJA",
			StornoRacunaFunkcijaArgumentsBuilder.getInstance().createArguments());
	}

	@Override
	public boolean canCreateRacun(String guiType) {
		NoviRacunFunkcijaArguments functionArguments = 
			NoviRacunFunkcijaArgumentsBuilder.getInstance().createArguments();
		return canExecuteFunkcija("NOVI_RACUN", guiType, functionArguments);
	}

	@Override
	public List<Cjenik> getDisabledCjenici() {
		// Starts from every cjenik and removes those canSetCjenik accepts. When there is no
		// current racun, every cjenik is accepted and the result is empty.
		Collection<Cjenik> cs = getCjenici();
		List<Cjenik> cjenici = new ArrayList<>(cs);
		for(Cjenik cjenik : cs) {
			if(canSetCjenik(cjenik)) {
				cjenici.remove(cjenik);
			}
		}
		return cjenici;
	}

	private boolean canSetCjenik(Cjenik cjenik) {
		// With no current racun any cjenik is allowed. Otherwise the cjenik must be non-null, and
		// either the kasa allows several cjenici per racun or the cjenik contains every artikal
		// already on the racun.
		return ((null==racun) ||
			(
				(null!=cjenik) && 
				(
					(!this.kasaController.getKasa().isJedanCjenikPoRacunu()) ||
					(cjenikContainsArtikli(cjenik))
				)
			)
		);
	}

	@Override
	public boolean canSetCjenik() {
		// Changing the cjenik is offered only in otvoreni mode.
		return(isOtvoreniRacuniMode() && canSetCjenik(this.cjenik));
	}

	private boolean cjenikContainsArtikli(Cjenik cjenik) {
		return(null!=racun) && (null!=cjenik) &&
			stavkaService.findCjenikSadrziSveArtikle(getRacun(), cjenik);
	}

	@Override
	public Collection<Slijed> getSlijedoveStavaka() {
		return kasaController.getSlijedove();
	}

	@Override
	public Slijed getSlijed() {
		return slijed;
	}

	@Override
	public void setSlijed(Slijed slijed) {
		this.slijed = slijed;
	}

	@Override
	public boolean isStavkeEmpty() {
		// True when there is no current racun or the service reports that it has no stavke.
		return (
			(null==racun) ||
			(!stavkaService.findContainsStavke(racun))
		);
	}

	private void fireStavkeAdded(Stavka[] stavke) {
		if(LOG.isDebugEnabled()) {
			LOG.debug("Fireing stavke added");
		}

		// Every fire method except fireNarudzbePrinted requires a current racun and throws
		// IllegalStateException without one.
		if(null==racun) {
			throw new IllegalStateException();
		}

		RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, racun, stavke);
		for (RacunListener listener: listenerList.getListeners(RacunListener.class)) {
			listener.stavkeAdded(racunEvent);
		}
	}

	private void fireStavkeRemoved(Stavka[] stavke) {
		if(null==racun) {
			throw new IllegalStateException();
		}

		RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, racun, stavke);
		for (RacunListener listener: listenerList.getListeners(RacunListener.class)) {
			listener.stavkeRemoved(racunEvent);
		}
	}
	
	private void fireNarudzbePrinted(Stavka[] stavke) {
		// With no current racun, this re-establishes the context instead of firing.
		if(null != racun) {
			RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, racun, stavke);
			for (RacunListener listener: listenerList.getListeners(RacunListener.class)) {
				listener.narudzbePrinted(racunEvent);
			}
		} else {
			refreshContext(true);
		}
	}
	
	private void fireKomentarAdded(Stavka[] stavke) {
		if(null==racun) {
			throw new IllegalStateException();
		}
		
		RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, racun, stavke);
		for (RacunListener listener: listenerList.getListeners(RacunListener.class)) {
			listener.komentarAdded(racunEvent);
		}
	}
	
	private void fireKolicinaChanged(Stavka[] stavke) {
		if(null==racun) {
			throw new IllegalStateException();
		}
		
		RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, racun, stavke);
		for (RacunListener listener: listenerList.getListeners(RacunListener.class)) {
			listener.kolicinaChanged(racunEvent);
		}
	}

	private void fireStolicaChanged(Stavka[] stavke) {
		if(null==racun) {
			throw new IllegalStateException();
		}
		
		RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, racun, stavke);
		for (RacunListener listener: listenerList.getListeners(RacunListener.class)) {
			listener.stolicaChanged(racunEvent);
		}
	}
	
	private void fireHoldStavkeChanged(Stavka[] stavke) {
		if(null==racun) {
			throw new IllegalStateException();
		}
		
		RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, racun, stavke);
		for (RacunListener listener: listenerList.getListeners(RacunListener.class)) {
			listener.holdStavkeChanged(racunEvent);
		}
	}

	@Override
	public void addRacunListener(RacunListener l) {
		// Listeners are kept per class in the EventListenerList. Adding the same listener twice
		// registers it twice.
		listenerList.add(RacunListener.class, l);
	}

	@Override
	public void removeRacunListener(RacunListener l) {
		if(LOG.isDebugEnabled()) {
			LOG.debug("Removing racun listener");
		}
		listenerList.remove(RacunListener.class, l);
	}

	@Override
	public boolean isOtvoreniAndPonisteniRacuniEmpty() {
		return false;
	}

	@Override
	public boolean isNaplaceniAndStorniraniRacuniEmpty() {
		return false;
	}

	@Override
	public KasaController getKasaController() {
		return kasaController;
	}

	@Override
	public Racun getRacunZaPromjenuNaplate(Integer redniBrojRacuna) {
		// Uses this controller's datum and konobar, like getRacuniZaPromjenuNaplate.
		return racunService.findNaplaceniZaPromjenuPlacanja(getKasa(), konobar, datum, redniBrojRacuna);
	}

	@Override
	public boolean hasCjenikVrsteNaplate(Long cjenikId) {
		return kasaController.hasCjenikVrsteNaplate(cjenikId);
	}

	public void setAkcijaKonobaraService(
			AkcijaKonobaraService akcijaKonobaraService) {
		this.akcijaKonobaraService = akcijaKonobaraService;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	@Override
	public RacunService getRacunService() {
		return racunService;
	}

	@Override
	public CjenikService getCjenikService() {
		return cjenikService;
	}
	
	@Override
	public void addStavkaRezervacije(Rezervacija rezervacija, String artikalSifra) throws UserException {
		if(null==artikalSifra) {
			throw new IllegalArgumentException();
		}
		ArtikalCjenika artikalCjenika = 
			kasaController.getArtikalCjenikaBySifra(getCjenik(), artikalSifra);
		if(null==artikalCjenika) {
			throw new UserException(
				BUNDLE, "error.artikalCjenika.nePostoji", new Object[]{artikalSifra});
		}
		
		AddStavkaRacunaFunkcijaArguments functionArguments = 
				AddStavkaRacunaFunkcijaArgumentsBuilder.getInstance()
					.withArtikalCjenika(artikalCjenika).withKolicina(rezervacija.getKolicinaProizvoda()).withRezervacija(rezervacija)
					.withRaspodjelaKolicina(1).createArguments();
		executeFunkcija("ADD_STAVKA_RACUNA", "FUNKCIJA", functionArguments);
	}
	
	@Override
	public void setCjenikByGasId(long gasId, String guiType) throws  UserException {
		Cjenik cjenik = null;
		// If several active cjenici share the gasId, the last one wins. setCjenik runs only when
		// the current cjenik's gasId differs, so the current cjenik must be non-null. No match
		// throws a UserException.
		for(Cjenik c : this.kasaController.getAktivniCjeniciKonobara(this.konobar)) {
			if(c.getGasId().longValue() == gasId) {
				cjenik = c;
			}
		}
		if(cjenik != null) {
			if(this.cjenik.getGasId().longValue() != gasId) {
				setCjenik(cjenik, guiType);
			}
		}
		else {
			throw new UserException(BUNDLE, "message.nePostojiCjenikZaOdabranuRezervaciju");
		}
	}

	@Override
	public void setRacunById(long idRacuna, boolean b) {
		Racun r = this.racunService.findById(idRacuna);
		// The boolean is passed straight through as setRacun's force flag.
		setRacun(r, b);
	}

	@Override
	public boolean findCanDo(String akcijaName) {
		return akcijaKonobaraChecker.findCanDo(akcijaName);
	}

	@Override
	public boolean isIgnorPrintNarudzbe() {
	    return ignorPrintNarudzbe;
	}

	@Override
	public void setIgnorPrintNarudzbe(boolean ignorPrintNarudzbe) {
	    this.ignorPrintNarudzbe = ignorPrintNarudzbe;
	}

	@Override
	public Boolean isOtvoreniRacuniEmpty() {
		// If the current data source is empty, this has side effects: it clears the table filter
		// and switches to otvoreni mode, which selects a new racun. It then reports whether that
		// list is empty.
		boolean empty = this.racuniDataSource.getRacuni().isEmpty();
		if(!empty) return false;
		else {
			this.unsetStolFilter();
			this.setOtvoreniRacuniMode();
			return this.racuniDataSource.getRacuni().isEmpty();
		}
	}

	@Override
	public Boolean isDozvoljenRad() {
		Kasa kasa = this.getKasa();
		// Work is allowed only when the kasa flag is true and the current time is still within the
		// valid working time.
		if(kasa.getDozvoljenRad().booleanValue() == false) return false;
		else {
			return this.isDatumRadaValid(Calendar.getInstance().getTime());
		}
	}

	@Override
	public Collection<? extends Stavka> getPansionskeProizvode() {
		List<Stavka> stavke = new ArrayList<>();
		// Returns a new list, so callers such as the racun listener can merge it with other
		// stavke.
		if(null != getRacun()) {
			stavke.addAll(stavkaService.findPansionskeProizvode(racun));
		}
		return stavke;
	}

	private boolean isPrepaidPotpis(Racun racun) {
		Stavka prepaidStavka = this.
				stavkaService.findPrepaidStavkaByRacunId(racun.getId());
		// No prepaid stavka, or one marked as a prepaid uplata or paket, needs no signature. Any
		// other prepaid stavka follows the kasa setting.
		if(Objects.isNull(prepaidStavka)) return false;
		else if(prepaidStavka.getOznakaProizvoda().equals(Stavka.PREPAID_UPLATA) ||
				prepaidStavka.getOznakaProizvoda().equals(Stavka.PREPAID_PAKET)) return false;
		return kasaController.isPrepaidPotpisRequired();
   }

	@Override
	public boolean isPotpisRequired(Racun racun, List<NaplataDataHolder> naplateRacuna) {
		// An IRN payment takes precedence: its kasa setting decides. Only prepaid racuni without
		// IRN fall through to the prepaid rule.
		boolean hasIrn = hasIrn(racun, naplateRacuna);
		if(hasIrn) {
			return kasaController.isIrnPotpisRequired();
		} 
		else if (racun.isPrepaid()) {
			return isPrepaidPotpis(racun);
		}
		return false;
	}

	private boolean hasIrn(Racun racun, List<NaplataDataHolder> naplateRacuna) {
		// An empty list is replaced by the payments loaded for the racun. The local variable is
		// reassigned, so the caller's list is not changed. Only payments included in the total are
		// considered.
		if(naplateRacuna.isEmpty())
			naplateRacuna = this.naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());
		boolean isIrnVrstaNaplate = naplateRacuna.stream().
				filter(NaplataDataHolder::isUkljucenaUTotal).
				anyMatch(holder -> holder.getVrstaNaplate().isNaplataIrn());
		return  isIrnVrstaNaplate;
	}

    @Override
    public void setSelectedStolica(Integer selectedStolica) {
        this.selectedStolica = selectedStolica;
    }

    @Override
    public Integer getSelectedStolica() {
        return this.selectedStolica;
    }

	@Override
	public boolean isRacunContainsTopliObrok(Racun racun, String[] sifreProizvodaZaTopliObrok) {
		return stavkaService.isRacunContainsTopliObrok(racun, sifreProizvodaZaTopliObrok);
	}

	@Override
	public boolean hasToBeSendToInvoicePreview(Racun racun, List<NaplataDataHolder> naplataDataHolders) {
		// Nothing is sent while the preview service is disabled. When it is enabled, prepaid
		// racuni and racuni with an IRN payment are sent.
		if(!kasaController.isInvoicePreviewServiceEnabled()) return false;
		if (racun.isPrepaid()) return true;
		else if(hasIrn(racun, naplataDataHolders)) return true;
		else return false;
	}

	@Override
	public void setInvoicePreviwRacun(InvoicePreviewRacun invoicePreviewRacun) {
		this.invoicePreviewRacun = invoicePreviewRacun;
	}

	@Override
	public InvoicePreviewRacun getInvoicePreviwRacun() {
		return this.invoicePreviewRacun;
	}

	@Override
	public hr.taltalix.pos.data.NarudzbaGosta getNarudzbaGosta(Racun racun) {
		// Returns null without any lookup when the racun or its guest order id is missing.
		// Otherwise the guest ordering service is fetched from the application context on each
		// call.
		if (null == racun || null == racun.getIdNarudzbeGosta()) {
			return null;
		}
		hr.taltalix.pos.guestordering.PosGuestOrderingService guestOrderingService = (hr.taltalix.pos.guestordering.PosGuestOrderingService)
				kasaController.getApplicationContext().getBean("posGuestOrderingService");
		return guestOrderingService.findById_2(racun.getIdNarudzbeGosta());
	}
}
