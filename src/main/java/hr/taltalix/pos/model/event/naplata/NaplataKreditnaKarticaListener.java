/*
 * Drives an EFTPOS card terminal for a bill's payment and records the terminal's reply as payment
 * details, as an abstract payment listener. consumeEvent picks a purchase or, for a cancelled bill
 * with a stored terminal transaction id, a void. The terminal is resolved by name from the
 * DefaultEftFactory singleton, the transaction is started and its response polled until a final
 * code, and handleTransactionOk then saves each reply field through a processor the subclass
 * supplies. The card issuer of the last purchase waits in an instance field until the next
 * EftPostNaplataEvent takes it, so the purchase must finish before that event is published.
 * consumePostNaplataEvent exports the bill through RecExportService and writes the returned ids
 * back as details, but only when every payment holder passes its skip filter.
 */
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.DefaultEftFactory;
import hr.taltalix.eftpos.EftFactory;
import hr.taltalix.eftpos.EftPos;
import hr.taltalix.eftpos.EftPosCommException;
import hr.taltalix.eftpos.EftPosConfiguration;
import hr.taltalix.eftpos.EftPosInvalidDataException;
import hr.taltalix.eftpos.EftPosProprety;
import hr.taltalix.eftpos.EftPosThreadException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.RecExportService;
import hr.taltalix.pos.model.SaveDetaljNaplateProcessor;
import hr.taltalix.pos.print.eft.EftTransactionData;
import hr.taltalix.pos.print.eft.EftTransactionHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.context.ApplicationEvent;

/**
 * Subclasses only supply the detail processor factory; setRecExportService and setApplication must
 * be called before consumePostNaplataEvent, which uses both fields without null checks.
 */
public abstract class NaplataKreditnaKarticaListener extends NaplataListener {
    /**
     * Localized error messages, looked up by key, for a missing device configuration, a failed
     * payment and broken terminal communication.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private static final Log LOGGER = LogFactory.getLog(NaplataKreditnaKarticaListener.class);

    /**
     * Exports the bill in consumePostNaplataEvent; the id it returns is stored as the PKA_RN_ID
     * detail.
     */
    private RecExportService recExportService;
    /**
     * Queried only through hasMishConnection while filtering holders after payment.
     */
    private KagApplication application;
    /** Tip kartice zadnje EFT naplate; predaje se EftPostNaplataEvent-u nakon naplate. */
    private String eftNaplataKarticaTip = "";

    /**
     * Besides its own type (the plain payments) it takes the card payments, plugin type below 0,
     * as consumePostNaplataEvent does.
     */
    @Override
    protected boolean isCorrectType(int tip) {
        return super.isCorrectType(tip) || tip < 0;
    }

    @Override
    public boolean consumeEvent(NaplataPluginEvent naplataPluginEvent) throws HibernateException {
        NaplataRacuna naplata = naplataPluginEvent.getNaplataRacuna();
        Racun racun = naplataPluginEvent.getRacun();

        // Both the payment and its bill are required; a missing one fails before any terminal call
        // is made.
        if (null == naplata) throw new IllegalArgumentException();
        if (null == racun) throw new IllegalArgumentException();

        try {
            // Payments not flagged for EFT pass through untouched and still return true.
            if (naplata.isZaEftnaplatu()) {
                // A cancelled bill voids the earlier terminal transaction only when a storno
                // transaction id is stored; with an empty id nothing is sent to the terminal.
                if (racun.isStorniran() && !naplata.getStornoEftTransactionId().equals("")) {
                    stornoEftPOS(naplata);
                } else if (!racun.isStorniran()) {
                    naplataEftPOS(naplata);
                }
            }
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            throw new ServiceException(e.getMessage());
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new HibernateException(e.getMessage());
        }

        return true;
    }

    /**
     * Wraps the name/value pair in a new detail built with the payment; unlike
     * spremiDetaljNapojnice it does not call addDetalj on the payment.
     */
    private void saveDetaljNaplate(String naziv, String vrijednost, NaplataRacuna naplata) {
        saveDetaljNaplate(new DetaljNaplate(naziv, vrijednost, naplata));
    }

    /**
     * Save {@link DetaljNaplate}
     * @param detaljNaplate detail
     */
    private void saveDetaljNaplate(DetaljNaplate detaljNaplate) {
        // A fresh processor from the subclass is created for every single detail, so one terminal
        // reply leads to many separate saves.
        SaveDetaljNaplateProcessor processor = createSaveDetaljNaplateProcessor();
        processor.setDetaljNaplate(detaljNaplate);
        processor.finish();
    }

    /**
     * @param naplata    NaplataRacuna
     * @param eftPos EftPos objekt
     * @throws ServiceException
     *             ako postoji razlog da ne nastavi dalje
     * @return true, ako operacija moze nastaviti
     */
    private boolean canEftNaplataContinue(NaplataRacuna naplata, EftPos eftPos) {
        // Never returns false: an unresolved device name raises a ServiceException with that name
        // filled into the configuration message, which the caller wraps again with the EFT prefix.
        if (null == eftPos) {
            throw new ServiceException(MessageFormat.format(BUNDLE.getString("error.uredaj.konfiguracijaKasePostavkeNaplate"),
                    naplata.getEftPosNaziv()));
        }

        return true;
    }

    private void logon(EftPos eftPos) {
        try {
            // Sends a logon transaction after a failed PBZ transaction; if the logon fails, its
            // retry message replaces the original error.
            eftPos.createTransaction(EftPos.TRANSAKCIJA_LOGON);
            eftPos.startTransaction();
        } catch (EftPosInvalidDataException | EftPosThreadException | EftPosCommException e1) {
            throw new hr.taltalix.pos.data.ServiceException(e1.getMessage() + ", molimo pokušajte ponovno naplatiti.", e1);
        }
    }

    private void processTransaction(EftPos eftPos, Boolean storno, NaplataRacuna naplata) {
        try {
            // Blocks until the terminal reaches a final response; an interrupt while waiting
            // becomes a ServiceException.
            String cardIssuer = obradiEftPosTranskaciju(eftPos, storno, naplata);

            // Only a purchase records the issuer for the next EftPostNaplataEvent; a void leaves
            // any earlier value in place.
            if (!storno)
                setEftNaplataKarticaTip(cardIssuer);
        } catch (InterruptedException e1) {
            throw new hr.taltalix.pos.data.ServiceException(e1.getMessage(), e1);
        }
    }

    /**
     * Do the transaction on EFTPOS machine
     *
     * @param naplata      NaplataRacuna
     * @throws ServiceException data error
     */
    private void naplataEftPOS(NaplataRacuna naplata) {
        EftPos eftPos = null;

        try {
            // The factory singleton resolves the terminal from the payment's configured device
            // name.
            EftFactory eftFactory = DefaultEftFactory.getInstance();

            eftPos = eftFactory.createEftPos(naplata.getEftPosNaziv());

            if (canEftNaplataContinue(naplata, eftPos)) {
                // The terminal receives the amount as a double converted from the payment total.
                eftFactory.createPurchaseTransaction(eftPos, naplata.getTotal().doubleValue());
                eftPos.startTransaction();

                processTransaction(eftPos, false, naplata);
            }
        } catch (Exception e1) {
            // For a terminal named PBZ, in any letter case, a logon is sent before the error is
            // rethrown; no logon is tried when the device could not be created. Every failure, the
            // missing-device error included, leaves with its message prefixed by EFT - .
            if (null != eftPos && naplata.getEftPosNaziv().equalsIgnoreCase("PBZ")) {
                logon(eftPos);
            }

            throw new hr.taltalix.pos.data.ServiceException("EFT - " + e1.getMessage(), e1);
        }
    }

    /**
     * Follows naplataEftPOS step for step, but sends a void for the stored storno transaction id
     * instead of a purchase, with the same PBZ logon on failure.
     */
    private void stornoEftPOS(NaplataRacuna naplata) {
        EftPos eftPos = null;

        try {
            EftFactory eftFactory = DefaultEftFactory.getInstance();

            eftPos = eftFactory.createEftPos(naplata.getEftPosNaziv());

            if (canEftNaplataContinue(naplata, eftPos)) {
                eftFactory.createVoidTransaction(eftPos, naplata.getStornoEftTransactionId());
                eftPos.startTransaction();

                processTransaction(eftPos, true, naplata);
            }
        } catch (Exception e1) {
            if (null != eftPos && naplata.getEftPosNaziv().equalsIgnoreCase("PBZ")) {
                logon(eftPos);
            }

            throw new hr.taltalix.pos.data.ServiceException("EFT - " + e1.getMessage(), e1);
        }
    }

    private String obradiEftPosTranskaciju(EftPos eftPos, boolean storno, NaplataRacuna naplata) throws InterruptedException {

        // Polls every 100 ms, with the first read only after the first sleep. The loop ends only
        // by returning on success or by throwing, and codes not listed below keep it polling.
        Boolean run = Boolean.TRUE;

        Boolean bPrinted = Boolean.FALSE;
        while (run) {
            Thread.sleep(100);
            switch (eftPos.getTransactionResponse().getReturnCode()) {
                case EftPos.ODGOVOR_OK:
                    // On success, a handler chosen by the device name extracts the reply data,
                    // which is then saved, and the card issuer is returned.
                    EftTransactionHandler handler = EftTransactionHandler.getHandler(naplata.getEftPosNaziv());
                    EftTransactionData eftTransactionData = handler.getTransactionData(eftPos, naplata);

                    return handleTransactionOk(eftTransactionData, storno, naplata);

                // A terminal error ends the payment with the bundle message followed by the
                // terminal's own error text.
                case EftPos.ODGOVOR_GRESKA:
                    run = Boolean.FALSE;
                    throw new ServiceException(
                            BUNDLE.getString("error.neuspjelaNaplataUzrok") + eftPos.getTransactionResponse().getErrorText());

                // While waiting is reported, the notice is printed only on the first such poll,
                // tracked by bPrinted.
                case EftPos.ODGOVOR_CEKANJE:
                    if (!bPrinted) {
                        bPrinted = Boolean.TRUE;
                        System.out.println("EFT Pos - Pričekajte\n");
                    }
                    break;

                // Both this code and the plain value 3 end with the same communication-interrupt
                // message.
                case EftPos.ODGOVOR_PREKID:
                    run = Boolean.FALSE;
                    throw new ServiceException(BUNDLE.getString("error.eftPosPrekidKomunikacije"));

                case 3:
                    throw new ServiceException(BUNDLE.getString("error.eftPosPrekidKomunikacije"));
            }
        }

        return "";
    }

    /**
     * Saves the reply as sixteen details for a purchase and seventeen for a void, each through its
     * own processor, and returns the card issuer. The void branch also records which storno
     * transaction id was voided.
     */
    private String handleTransactionOk(EftTransactionData eftTransactionData, boolean storno, NaplataRacuna naplata) {
        String cardIssuer = eftTransactionData.getCardIssuer();
        String PAN = eftTransactionData.getPAN();

        if (storno) {
            System.out.printf("EFT Pos - Iznos je vraćen na karticu broj %s\n", PAN);

            saveDetaljNaplate(DetaljiNaplateEnum.EFT_STORNO_TRANSACTION_ID.getName(), naplata.getStornoEftTransactionId(), naplata);
            saveDetaljNaplate(DetaljiNaplateEnum.EFT_TRANSACTION_TYPE.getName(),
                    String.valueOf(EftPos.TRANSAKCIJA_STORNO), naplata);
        } else {
            saveDetaljNaplate(DetaljiNaplateEnum.EFT_TRANSACTION_TYPE.getName(), String.valueOf(EftPos.TRANSAKCIJA_KUPNJA), naplata);
            System.out.printf("EFT Pos - Iznos je naplaćen na karticu broj %s\n", PAN);
        }

        // The configuration for the payment's device name gives the value stored under EFT_TIP,
        // while the device name itself goes to EFT_NAZIV.
        EftPosProprety devPropreties = EftPosConfiguration.getDevicePropreties(naplata.getEftPosNaziv());
        // EFT_TIP ne bilježi model eft-a već ejbirani naziv
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_TIP.getName(), devPropreties.getNazivUredjaja(), naplata);
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_NAZIV.getName(), naplata.getEftPosNaziv(), naplata);
        
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_TRANS_ID.getName(), eftTransactionData.getTransactionId(), naplata);
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_TRANS_TIME.getName(), eftTransactionData.getTransactionDateTime(), naplata);
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_REQ_ID.getName(), eftTransactionData.getRequestId(), naplata);

        saveDetaljNaplate(DetaljiNaplateEnum.EFT_TERMINAL_ID.getName(), eftTransactionData.getTerminalId(), naplata);
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_CARD_HOLDER.getName(), eftTransactionData.getCardHolder(), naplata);
        
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_CARD_ISSUER.getName(), cardIssuer, naplata);
        
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_AUTORISED_AMOUNT.getName(), eftTransactionData.getAuthorizedAmount(), naplata);
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_AUTH_CODE.getName(), eftTransactionData.getAuthorizationCode(), naplata);
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_EXP_DATE.getName(), eftTransactionData.getExpDate(), naplata);
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_PAN.getName(), PAN, naplata);

        saveDetaljNaplate(DetaljiNaplateEnum.EFT_MERCH_ID.getName(), eftTransactionData.getMerchantId(), naplata);
        
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_RET_CODE.getName(), eftTransactionData.getReturnCode(), naplata);
        saveDetaljNaplate(DetaljiNaplateEnum.EFT_ERROR_TEXT.getName(), eftTransactionData.getErrorText(), naplata);
        // processTransaction keeps this issuer for EftPostNaplataEvent when the transaction is a
        // purchase.
        return cardIssuer;
    }

    @Override
    public boolean canAddNaplata(Racun racun, NaplataRacuna naplataRacuna) throws HibernateException {
        // Places no restriction on adding payments of this kind to a bill.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean consumePostNaplataEvent(Kasa kasa, Racun racun, List<NaplataDataHolder> naplate) throws HibernateException {
        // Both ids stay -1 unless the bill is exported; pkaNapId then becomes 1, a fixed value
        // rather than an id from the export.
        long pkaRnId = -1L;
        long pkaNapId = -1L;

        if (null == naplate) throw new IllegalArgumentException();
        if (null == racun) throw new IllegalArgumentException();

        boolean nijeVanjskiSustav = true;

        // The flag stays true only if every holder is skipped: cancelled payments, consumed
        // holders on a bill that is not a storno, and payments not from the external system while
        // hasMishConnection is true. For example, one unconsumed card holder on a normal bill with
        // no Mish connection clears it, which stops both the export and the detail writing. An
        // empty list keeps it true.
        for (NaplataDataHolder naplataDataHolder : naplate) {
            if (Objects.nonNull(naplataDataHolder.getNaplataRacuna().getStornoId())) continue;
            if ((Objects.isNull(racun.getStornoId()) && naplataDataHolder.isConsumed()) ||
                    (!naplataDataHolder.getNaplataRacuna().isFromVanjskiSustav() && hasMishConnection())) continue;
            nijeVanjskiSustav = false;
        }

        try {
            // The export runs only when some holder's payment type is Obr; otherwise the details
            // below are written with -1.
            if (nijeVanjskiSustav && isObr(naplate)) {
                pkaRnId = recExportService.insertRacun(kasa, racun, naplate);
                pkaNapId = 1;
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            // Export failures are logged and rethrown as HibernateException, but the finally block
            // first writes the details with the ids still at -1.
            throw new HibernateException(e.getMessage(), e);
        } finally {
            // For example, if the export returns 42 on a normal bill: a card payment counted in
            // the total gets PKA_RN_ID 42, a card payment outside the total gets PKA_NAP_ID 1, and
            // so does a cash payment outside the total. On a storno bill the STORNO_ names are
            // used instead.
            if (nijeVanjskiSustav) {
                for (NaplataDataHolder naplataDataHolder : naplate) {
                    if (Objects.nonNull(naplataDataHolder.getNaplataRacuna().getStornoId())) continue;
                    if (isSlanjeGotovinskeNapojnice(naplataDataHolder)) {
                        NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
                        spremiDetaljNapojnice(racun, pkaNapId, naplataRacuna);
                    } else if (naplataDataHolder.getVrstaNaplate().getPluginTip() < 0 && !naplataDataHolder.isConsumed()) {
                        NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();

                        if (naplataDataHolder.isUkljucenaUTotal()) {
                            // Unlike the EFT details, these are attached to the payment with
                            // addDetalj before they are saved.
                            DetaljNaplate detaljNaplate = getPkaRnIdDetalj(naplataRacuna, String.valueOf(pkaRnId), racun);
                            naplataRacuna.addDetalj(detaljNaplate);
                            saveDetaljNaplate(detaljNaplate);
                        } else {
                            spremiDetaljNapojnice(racun, pkaNapId, naplataRacuna);
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * True if any holder's payment type is Obr; an empty list gives false.
     */
    private boolean isObr(List<NaplataDataHolder> naplate) {
        for (NaplataDataHolder naplataDataHolder : naplate) {
            if (naplataDataHolder.getVrstaNaplate().isObr()) return true;
        }
        return false;
    }

    private void spremiDetaljNapojnice(Racun racun, long pkaNapId, NaplataRacuna naplataRacuna) {
        DetaljNaplate detaljNapojnice = getPkaNapIdDetalj(naplataRacuna, String.valueOf(pkaNapId), racun);
        naplataRacuna.addDetalj(detaljNapojnice);
        saveDetaljNaplate(detaljNapojnice);
    }

    /**
     * Accepts only an unconsumed cash payment kept outside the bill total; negative plugin types
     * are rejected before the comparison.
     */
    private boolean isSlanjeGotovinskeNapojnice(NaplataDataHolder naplataDataHolder) {
        if (naplataDataHolder.isConsumed()) return false;
        if (naplataDataHolder.isUkljucenaUTotal()) return false;
        int pluginTip = naplataDataHolder.getVrstaNaplate().getPluginTip();
        if (pluginTip < 0) return false;
        return pluginTip == VrstaNaplate.GOTOVINSKA_NAPLATA;
    }

    @Override
    public Collection<DetaljNaplate> getHumanReadableDetalji(NaplataRacuna naplataRacuna) {
        // Returns an empty list unless the organisational unit code detail exists; the other
        // entries are added only when their detail is present with a non-null value.
        List<DetaljNaplate> detalji = new ArrayList<>();

        DetaljNaplate organizacijskaJedinicaSifra = naplataRacuna.getDetaljById(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName());

        if (null != organizacijskaJedinicaSifra) {
            DetaljNaplate organizacijskaJedinicaNaziv = naplataRacuna.getDetaljById(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName());
            DetaljNaplate imeIPrezime = naplataRacuna.getDetaljById(DetaljiNaplateEnum.IME_I_PREZIME.getName());
            DetaljNaplate brojKartice = naplataRacuna.getDetaljById(DetaljiNaplateEnum.BROJ_KARTICE.getName());
            DetaljNaplate validnostKartice = naplataRacuna.getDetaljById(DetaljiNaplateEnum.VALIDNOST_KARTICE.getName());

            // The code and name merge into one entry: code 12 with name Prodaja gives 12 -
            // Prodaja, and without a name only the code remains.
            StringBuilder so = new StringBuilder(organizacijskaJedinicaSifra.getVrijednost());

            if (null != organizacijskaJedinicaNaziv) {
                String vrijednost = organizacijskaJedinicaNaziv.getVrijednost();

                if (null != vrijednost)
                    so.append(" - ").append(vrijednost);
            }

            // Stored details are re-emitted under display names such as IME__I__PREZIME and
            // VRIJEDI_DO, always in this fixed order.
            detalji.add(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA.getName(), so.toString()));
            
            if (null != imeIPrezime) {
                String vrijednost = imeIPrezime.getVrijednost();

                if (null != vrijednost)
                    detalji.add(new DetaljNaplate(DetaljiNaplateEnum.IME__I__PREZIME.getName(), vrijednost));
            }
            
            if (null != brojKartice) {
                String vrijednost = brojKartice.getVrijednost();

                if (null != vrijednost)
                    detalji.add(new DetaljNaplate(DetaljiNaplateEnum.BROJ__KARTICE.getName(), vrijednost));
            }

            if (null != validnostKartice) {
                String vrijednost = validnostKartice.getVrijednost();

                if (null != vrijednost)
                    detalji.add(new DetaljNaplate(DetaljiNaplateEnum.VRIJEDI_DO.getName(), vrijednost));
            }
        }

        return detalji;
    }

    public void setRecExportService(RecExportService recExportService) {
        this.recExportService = recExportService;
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }

    /**
     * EftPostNaplataEvent dobiva tip kartice zadnje EFT naplate; ostale dogadjaje obradjuje NaplataListener.
     */
    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // The event is handled here and not passed to the parent. Clearing the field means one
        // card type reaches at most one event, and an event arriving with nothing pending is left
        // unchanged.
        if (event instanceof EftPostNaplataEvent) {
            if (!eftNaplataKarticaTip.isEmpty()) {
                ((EftPostNaplataEvent) event).setEftNaplataKarticaTip(eftNaplataKarticaTip);
                eftNaplataKarticaTip = "";
            }
            return;
        }
        super.onApplicationEvent(event);
    }

    private void setEftNaplataKarticaTip(String cardIssuer) {
        // Null becomes an empty string so onApplicationEvent can call isEmpty without a null
        // check.
        this.eftNaplataKarticaTip = null == cardIssuer ? "" : cardIssuer;
    }

    private boolean hasMishConnection() {
        // Delegates to the injected application; used only in the holder filter of
        // consumePostNaplataEvent.
        return application.hasMishConnection();
    }

    /**
     * Id racuna u PKA; storno racun ga biljezi kao STORNO_PKA_RN_ID.
     */
    private DetaljNaplate getPkaRnIdDetalj(NaplataRacuna naplataRacuna, String pkaRnId, Racun racun) {
        DetaljiNaplateEnum naziv = Objects.isNull(racun.getStornoId()) ? DetaljiNaplateEnum.PKA_RN_ID : DetaljiNaplateEnum.STORNO_PKA_RN_ID;
        return new DetaljNaplate(naziv.getName(), pkaRnId, naplataRacuna);
    }

    /**
     * Id napojnice u PKA; storno racun ga biljezi kao STORNO_PKA_NAP_ID.
     */
    private DetaljNaplate getPkaNapIdDetalj(NaplataRacuna naplataRacuna, String pkaNapId, Racun racun) {
        DetaljiNaplateEnum naziv = Objects.isNull(racun.getStornoId()) ? DetaljiNaplateEnum.PKA_NAP_ID : DetaljiNaplateEnum.STORNO_PKA_NAP_ID;
        return new DetaljNaplate(naziv.getName(), pkaNapId, naplataRacuna);
    }

    /**
     * Called once per saved detail; the returned processor receives that one detail and is then
     * finished.
     */
    protected abstract SaveDetaljNaplateProcessor createSaveDetaljNaplateProcessor();

}
