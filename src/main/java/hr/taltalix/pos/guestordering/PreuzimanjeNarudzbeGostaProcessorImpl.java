/*
 * Turns a stored guest order, found by orderId, into a register bill (Racun) and then records the
 * order's pickup date. It picks the price list and payment type and builds and saves the bill
 * through an AddRacunProcessor. It then adds a note, checks every order item against the price
 * list and adds each item through an AddStavkaProcessor. The bill and order then go to a
 * NarudzbaGostaProcessor. Values from the setters must be in place before the run; cjenik,
 * vrstaNaplate and racun are filled during the run and read by later steps. Subclasses supply the
 * three nested processors through the abstract factory methods.
 */
package hr.taltalix.pos.guestordering;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.NarudzbaGostaException;
import hr.taltalix.pos.data.NarudzbeGostaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.StavkaNarudzbeGosta;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.NapomenaProcessor;
import hr.taltalix.pos.model.impl.AbstractKasaKonobarProcessor;

import java.math.RoundingMode;
import java.util.List;

import static hr.taltalix.common.utilities.StringUtilities.isEmpty;
import static hr.taltalix.pos.guestordering.ErrorDataNarudzbi.ErrorTypes.ASORTIMAN_ERROR_TYPE;
import static hr.taltalix.pos.guestordering.ErrorDataNarudzbi.ErrorTypes.PRICE_ERROR_TYPE;
import static java.util.Objects.isNull;

public abstract class PreuzimanjeNarudzbeGostaProcessorImpl extends AbstractKasaKonobarProcessor implements PreuzimanjeNarudzbeGostaProcessor {
    private KagApplication application;
    private RacunService racunService;
    private NarudzbeGostaService narudzbeGostaService;
    private ArtikalService artikalService;
    private VrstaNaplateService vrstaNaplateService;
    
    /**
     * Id of the guest order to convert; used for the order lookup, the item fetch and the
     * pickup-date update.
     */
    private Long orderId;
    /**
     * When true, the price check is skipped and each item's guest unit price is also passed on as
     * the item's price from the order.
     */
    private boolean prihvatCijenaIzPSONarudzbi;
    /**
     * When true, price mismatches found by the check are tolerated; missing articles still stop
     * the pickup.
     */
    private boolean ignorePriceDifference;
    private Racun racun;
    private VrstaNaplate vrstaNaplate;
    private int brojGostiju;
    /**
     * Fallback price list, used when the order's price-list code matches no active list on this
     * register.
     */
    private Cjenik trenutniCjenik;
    private String brojStolaPSO;
    /**
     * When true, getCjenik returns defaultCjenik whatever code the order carries.
     */
    private boolean isKoristiZadaniCjenikPSO;
    private Cjenik defaultCjenik;
    /**
     * Price list chosen for this run. It is set early in kreirajNarudzbuGosta; the bill processor,
     * the item check and the item lookups all read it.
     */
    private Cjenik cjenik;
    
    private CjenikService cjenikService;
    
    @Override
    protected void doProcessorStuff() throws ProcessorException {
    	// The bill and items are created and the order updated before the pickup date is written,
    	// so an exception in this step leaves the date unchanged.
    	kreirajNarudzbuFromNarudzbaGosta();
        updateDatumPreuzimanja();
    }
    
    private void updateDatumPreuzimanja() {
    	try {
			narudzbeGostaService.updateDatumPreuzimanjaNarudzbe(orderId);
		} catch (ServiceException e) {
			// The ServiceException is wrapped so callers see a single ProcessorException type.
			throw new ProcessorException(e);
		}
	}

	private void kreirajNarudzbuFromNarudzbaGosta() throws NarudzbaGostaException {
        NarudzbaGosta kreiranaNarudzbaGosta = kreirajNarudzbuGosta();
        updateNarudzbeGosta(kreiranaNarudzbaGosta);
    }
    
    @Override
    public Racun getRacun() {
        return racun;
    }
    
    private void checkStavkeNarudzbe(List<StavkaNarudzbeGosta> stavkeNarudzbeGostaList) throws NarudzbaGostaException {
        ErrorDataNarudzbi error = checkArtikalCjenika(stavkeNarudzbeGostaList, cjenik.getId(), prihvatCijenaIzPSONarudzbi);
        // No failing items means the order is accepted as it is.
        if(error.getErrorDataStavkiNarudzbiList().isEmpty()) {
            return;
        }
        
        // Missing articles always abort, even when ignorePriceDifference is set.
        if(error.getErrorType().equals(ASORTIMAN_ERROR_TYPE)) {
            throw new NarudzbaGostaException(BUNDLE, "error.nePostojeArtikliNarudzbeGostaNaKasi", error);
        }
        
        // Reached only with price errors, because any assortment error already threw above.
        if(ignorePriceDifference) {
            return;
        }
        
        if(error.getErrorType().equals(PRICE_ERROR_TYPE)) {
            throw new NarudzbaGostaException(BUNDLE, "error.nisuUskladjeneCijeneArtikalaGostaIKase", error);
        }
    }
    
    /**
     * Resolution order: with the default flag set, defaultCjenik wins. Otherwise the active list
     * matching the order's code on this register is used, and if there is none, trenutniCjenik.
     * Example: flag off and an unknown code gives trenutniCjenik.
     */
    protected Cjenik getCjenik(String sifraCjenika) throws ProcessorException {
    	if(isKoristiZadaniCjenikPSO) {
			return defaultCjenik;
		}
    	
    	Cjenik cjenikFromNarudzbaGosta = cjenikService.findAktivanByKasaSifra(kasa, sifraCjenika);
		
		if(isNull(cjenikFromNarudzbaGosta)) {
			return trenutniCjenik;
		}
		
		return cjenikFromNarudzbaGosta;
    }
    
    private NarudzbaGosta kreirajNarudzbuGosta() throws NarudzbaGostaException {
        NarudzbaGosta narudzbaGosta = narudzbeGostaService.findNarudzbaGostaById(orderId);
        
        if(isNull(narudzbaGosta)) {
            throw new UserException(BUNDLE, "error.greskaKodPreuzimanjaNarudzbiGosta");
        }
        
        // cjenik must be set here, before createRacunProcessor and the item check, which both read
        // the field.
        cjenik = getCjenik(narudzbaGosta.getSifraCjenika());
        vrstaNaplate = getVrstaNaplate(narudzbaGosta, cjenik);
        
        // A paid order must resolve to a payment type; an unpaid one may go on without one.
        if(narudzbaGosta.isOznakaPlaceno() && isNull(vrstaNaplate)) {
            throw new UserException(BUNDLE, "error.greskaKodPreuzimanjaNarudzbiGosta");
        }
        
        // The bill processor is finished at once; the bill it created is then adjusted and saved.
        AddRacunProcessor addRacunProcessor = createRacunProcessor();
        
        racun = addRacunProcessor.getRacun();
        racun.setSifraMjestaPrihoda(racun.getSifraMjestaPrihoda());
        racun.setBrojGostiju(brojGostiju);
        // An empty or non-numeric table value becomes -1.
        racun.setStol(getTableNumberFromNarudzbaGosta(narudzbaGosta));
        racun.setStolica(-1);
        racun.setKomentarNarudzbe(narudzbaGosta.getKomentarNarudzbe());
        
        racunService.save(racun);
        
        // The note processor is told to save neither to the database nor to the register's notes;
        // the note reaches the bill through setNapomena below.
        NapomenaProcessor napomenaProcessor = (NapomenaProcessor) application.getBean("napomenaProcessor");
        String napomena = createNapomenaRacuna(narudzbaGosta, kasa);
        napomenaProcessor.setKasa(kasa);
        napomenaProcessor.setKonobar(konobar);
        napomenaProcessor.setNapomena(napomena);
        napomenaProcessor.setSpremiUNapomeneKase(false);
        napomenaProcessor.setSaveTodatabase(false);
        napomenaProcessor.setRacun(racun);
        napomenaProcessor.finish();
        
        racun.setNapomena(napomena);
        
        // Items are loaded separately and attached to the order so that updateNarudzbeGosta later
        // receives them.
        List<StavkaNarudzbeGosta> stavkeNarudzbeGosta = narudzbeGostaService.findStavkeNarudzbeGosta(orderId);
        narudzbaGosta.setStavkeNarudzbeGosta(stavkeNarudzbeGosta);
        
        // Throws on missing articles or unaccepted price differences before any item is added; the
        // bill itself has already been saved at this point.
        checkStavkeNarudzbe(stavkeNarudzbeGosta);
        
        for(StavkaNarudzbeGosta stavkaNarudzbeGosta : narudzbaGosta.getStavkeNarudzbeGosta()){
            
            AddStavkaProcessor addStavkaProcessor = createAddStavkaProcessor();
            
            addStavkaProcessor.setPoslanaNarudzba(false);
            addStavkaProcessor.setKasa(kasa);
            addStavkaProcessor.setKonobar(konobar);
            addStavkaProcessor.setRacun(racun);
            
            ArtikalCjenika artikalCjenika = dohvatiArtikalCjenika(stavkaNarudzbeGosta);
            addStavkaProcessor.setArtikalCjenika(artikalCjenika);
            
            addStavkaProcessor.setKolicina(stavkaNarudzbeGosta.getKolicina());
            addStavkaProcessor.setKomentar(stavkaNarudzbeGosta.getKomentar());
            // The guest unit price is always passed as the taken-over price. Only with
            // prihvatCijenaIzPSONarudzbi does it also become the item's price from the order.
            addStavkaProcessor.setPreuzetaCijena(stavkaNarudzbeGosta.getJedinicnaCijena());
            
            if(prihvatCijenaIzPSONarudzbi) {
                addStavkaProcessor.setCijenaStavkeIzPsoNarudzbe(stavkaNarudzbeGosta.getJedinicnaCijena());
            }
            
            addStavkaProcessor.finish();
        }
        
        // Re-reads the bill, so getRacun returns the state after the item processors ran.
        racun = racunService.find(racun);
        
        return narudzbaGosta;
    }
    
    private VrstaNaplate getVrstaNaplate(NarudzbaGosta narudzbaGosta, Cjenik cjenik) {
        // Unpaid orders look the code up among the register's payment types. Paid ones resolve it
        // through the kasa controller against the chosen price list.
        if(!narudzbaGosta.isOznakaPlaceno()) {
            return vrstaNaplateService.findByKasaSifra(kasa, narudzbaGosta.getSifraVrstePlacanja());
        }
        
        VrstaNaplate vrstaNaplate = application.getKasaController().getVrstaNaplateBySifraForCjenik(narudzbaGosta.getSifraVrstePlacanja(), cjenik);
        return vrstaNaplate;
    }
    
    private ArtikalCjenika dohvatiArtikalCjenika(StavkaNarudzbeGosta stavkaNarudzbeGosta) {
        // The lookup goes through the kasa controller by price-list id and article code, not
        // through artikalService, which the check uses.
        ArtikalCjenika artikalCjenikaBySifra = application.getKasaController().getArtikalCjenikaBySifra(cjenik.getId(), stavkaNarudzbeGosta.getSifraArtikla());
        return artikalCjenikaBySifra;
    }

    private String createNapomenaRacuna(NarudzbaGosta narudzbaGosta, Kasa kasa) {
        // Label texts are set on the order before its delivery-time and location getters are read
        // below.
        narudzbaGosta.setVrijemeDostaveLabel(BUNDLE.getString("label.vrijemeDostave"));
        narudzbaGosta.setNazivLokacijeLabel(BUNDLE.getString("label.nazivLokacije"));
        
        // Note lines are joined in this order: payment, delivery time, location.
        return UtilitiesText.concatenateWithNewLines(new String[]{getVrstaPlacanjaWithLabel(narudzbaGosta), narudzbaGosta.getVrijemeDostaveWithLabel(), narudzbaGosta.getNazivLokacijeWithLabel()});
    }

    private String getVrstaPlacanjaWithLabel(NarudzbaGosta narudzbaGosta) {
        // Returns null when the order has no payment code or no payment type was resolved. It
        // reads the vrstaNaplate field, so it must run after getVrstaNaplate.
        if(isEmpty(narudzbaGosta.getSifraVrstePlacanja())) {
            return null;
        }
        
        String label = kreirajLabeluPSONaplate(narudzbaGosta.isOznakaPlaceno());
        
        if(isNull(vrstaNaplate)) {
            return null;
        }

        // Joins the label, a colon and the string form of the resolved payment type.
        return label + ": " + vrstaNaplate;
    }
    
    private String kreirajLabeluPSONaplate(boolean isNaplaceno) {
        // The paid label is used for already paid orders; otherwise the label for the wanted
        // payment type.
        if(isNaplaceno) {
            return BUNDLE.getString("label.PSO.naplaceno");
        }
        
        return BUNDLE.getString("label.zeljenaVN");
    }

    private void updateNarudzbeGosta(NarudzbaGosta narudzbaGosta){
        // A ProcessorException from the order processor is rethrown as a UserException that
        // carries its message.
        NarudzbaGostaProcessor narudzbaGostaProcessor = createNarudzbaGostaProcessor();
        
        try {
            narudzbaGostaProcessor.setKasa(kasa);
            narudzbaGostaProcessor.setKonobar(konobar);
            narudzbaGostaProcessor.setRacun(racun);
            narudzbaGostaProcessor.setNarudzbaGosta(narudzbaGosta);
            
            narudzbaGostaProcessor.finish();
        } catch (ProcessorException e1) {
            throw new UserException(e1.getMessage(), e1);
        }
    }
    
    private AddRacunProcessor createRacunProcessor() {
        AddRacunProcessor addRacunProcessor = createAddRacunProcessor();
        
        addRacunProcessor.setKasa(kasa);
        addRacunProcessor.setKonobar(konobar);
        addRacunProcessor.setCjenik(cjenik);
        // An empty BasicStol is passed; the table comes through brojStolaPSO.
        addRacunProcessor.setBasicStol(new BasicStol());
        addRacunProcessor.setBrojStolaPSO(brojStolaPSO);
        addRacunProcessor.finish();
        
        return addRacunProcessor;
    }

    /**
     * Examples: "12" gives 12, while an empty value or "A5" gives -1.
     */
    private int getTableNumberFromNarudzbaGosta(NarudzbaGosta narudzbaGosta) {
        String tableNumber = narudzbaGosta.getStol();
        if(isEmpty(tableNumber)) {
            return -1;
        }
        
        return checkIfTableNumberIsNumber(tableNumber);
    }

    private Integer checkIfTableNumberIsNumber(String tableNumber) {
        try {
            return Integer.parseInt(tableNumber);
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    /**
     * Collects every failing item, not just the first. Once an assortment error is recorded, the
     * error type stays assortment even if later items fail on price.
     */
    private ErrorDataNarudzbi checkArtikalCjenika(List<StavkaNarudzbeGosta> stavkeNarudzbeGostaList, Long idCjenika, boolean prihvatCijenaIzPSONarudzbi) {
        ErrorDataNarudzbi errorDataNarudzbi = new ErrorDataNarudzbi(BUNDLE.getString("error.greskaKodPreuzimanjaNarudzbiGosta"));
        
        for(StavkaNarudzbeGosta stavkaNarudzbeGosta : stavkeNarudzbeGostaList) {
            // Each item is looked up through artikalService in the given price list; a missing
            // article is recorded and its price is not compared.
            ArtikalCjenika artikalCjenika = artikalService.findArtikalCjenika(idCjenika, stavkaNarudzbeGosta.getSifraArtikla());
            
            if(isNull(artikalCjenika)) {
                createAsortimanError(stavkaNarudzbeGosta, errorDataNarudzbi);
                continue;
            }
            
            // A price error is recorded only when the price list's price is above the guest unit
            // price. For example, list 12.50 against guest 12.00 fails, and list 12.50 against
            // guest 13.00 passes.
            if(!prihvatCijenaIzPSONarudzbi && artikalCjenika.getCijena().compareTo(stavkaNarudzbeGosta.getJedinicnaCijena()) == 1) {
                createPriceError(stavkaNarudzbeGosta, errorDataNarudzbi);
            }
        }
        
        return errorDataNarudzbi;
    }
    
    private void createPriceError(StavkaNarudzbeGosta stavkaNarudzbeGosta, ErrorDataNarudzbi errorDataNarudzbi) {
        // An earlier assortment type is kept, so price errors never downgrade it.
        if(!ASORTIMAN_ERROR_TYPE.equals(errorDataNarudzbi.getErrorType())) {
            errorDataNarudzbi.setErrorType(PRICE_ERROR_TYPE);
        }
        
        ErrorDataStavkiNarudzbi errorDataStavkiNarudzbi = new ErrorDataStavkiNarudzbi();
        errorDataStavkiNarudzbi.setSifraStavke(stavkaNarudzbeGosta.getSifraArtikla());
        errorDataStavkiNarudzbi.setNazivStavke(stavkaNarudzbeGosta.getNazivArtikla());
        // Shows the item's iznos rounded half-up to two places; for example 3.456 becomes "
        // (3.46)".
        errorDataStavkiNarudzbi.setErrorMessage(" (" + stavkaNarudzbeGosta.getIznos().setScale(2, RoundingMode.HALF_UP) + ")");
    
        errorDataNarudzbi.addErrorDataStavki(errorDataStavkiNarudzbi);
    }

    private void createAsortimanError(StavkaNarudzbeGosta stavkaNarudzbeGosta, ErrorDataNarudzbi errorDataNarudzbi) {
        // Always overwrites the type, so assortment wins over any earlier price error.
        errorDataNarudzbi.setErrorType(ASORTIMAN_ERROR_TYPE);
        
        ErrorDataStavkiNarudzbi errorDataStavkiNarudzbi = new ErrorDataStavkiNarudzbi();
        errorDataStavkiNarudzbi.setSifraStavke(stavkaNarudzbeGosta.getSifraArtikla());
        errorDataStavkiNarudzbi.setNazivStavke(stavkaNarudzbeGosta.getNazivArtikla());
        errorDataStavkiNarudzbi.setErrorMessage(BUNDLE.getString("message.nepostojeciArtikal"));
    
        errorDataNarudzbi.addErrorDataStavki(errorDataStavkiNarudzbi);
    }
    
    public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService) {
        this.vrstaNaplateService = vrstaNaplateService;
    }
    
    public void setApplication(KagApplication application) {
        this.application = application;
    }
    
    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }
    
    public void setNarudzbeGostaService(NarudzbeGostaService narudzbeGostaService) {
        this.narudzbeGostaService = narudzbeGostaService;
    }
    
    public void setArtikalService(ArtikalService artikalService) {
        this.artikalService = artikalService;
    }
    
    public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	/**
	 * Factory hooks: subclasses create the processors for the order update, the bill and each
	 * item, and each run uses fresh instances.
	 */
	public abstract NarudzbaGostaProcessor createNarudzbaGostaProcessor();
    
    public abstract AddRacunProcessor createAddRacunProcessor();
    
    public abstract AddStavkaProcessor createAddStavkaProcessor();

    @Override
    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    @Override
    public void setTrenutniCjenik(Cjenik trenutniCjenik) {
        this.trenutniCjenik = trenutniCjenik;
    }

    @Override
    public void setBrojGostiju(int brojGostiju) {
        this.brojGostiju = brojGostiju;
    }
    
    @Override
    public void setPrihvatCijenaIzPSONarudzbi(boolean prihvatCijenaIzPSONarudzbi) {
        this.prihvatCijenaIzPSONarudzbi = prihvatCijenaIzPSONarudzbi;
    }
    
    @Override
    public void setIgnorePriceDifference(boolean ignorePriceDifference) {
        this.ignorePriceDifference = ignorePriceDifference;
    }

	@Override
	public void setDefaultCjenik(Cjenik defaultCjenik) {
		this.defaultCjenik = defaultCjenik;
	}
	
	@Override
	public void setKoristiZadaniCjenikPSO(boolean parametarKaseEnabled) {
		// When enabled, the order's own price-list code is ignored in favour of defaultCjenik.
		this.isKoristiZadaniCjenikPSO = parametarKaseEnabled;
	}
	
	@Override
	public Cjenik getCjenik() {
		// Null until a run has resolved the price list.
		return cjenik;
	}
	
	@Override
	public void setBrojStolaPSO(String brojStolaPSO) {
		this.brojStolaPSO = brojStolaPSO;
	}
}
