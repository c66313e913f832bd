/*
 * Posts one bill payment to the external PMS as a cash posting and records the outcome. The caller
 * injects the services and sets kasa, racun, naplataRacuna and vrstaNaplate; validate checks the
 * bill's items separately. doProcessorStuff checks kasa and racun and connects, refuses an
 * unfiscalized tip kept out of the total, posts the bill's valid items with the method code and an
 * optional card description, and on an OK answer marks the payment as sent and stores it. The kept
 * answer drives isFinishedSuccesfuly, getAnswerResponseText and the till log entry.
 * PostingDescriptionExtraCardData shortens card holder data to at most 20 characters.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.PosLogService;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.pms.opera.OperaPMSPostAnswer;
import hr.taltalix.pos.pms.opera.OperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.PMSValidationException;
import hr.taltalix.pos.pms.opera.SubtotalException;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds per-run state in instance fields, so one instance serves one payment at a time.
 */
public final class OperaPMSCashExportProcessorImpl extends AbstractProcessor implements PMSExportProcessor {

    private Kasa kasa;

    private Racun racun;

    private OperaPmsService pmsService;

    private NaplataRacuna naplataRacuna;

    private StavkaService stavkaService;

    private OperaSubtotalDivider operaSubtotalDivider;

    private VrstaNaplate vrstaNaplate;

    /**
     * PMS answer or a locally built error answer; null until doProcessorStuff sets it.
     */
    private OperaPMSPostAnswer answer;

    private static final Log LOGGER = LogFactory.getLog(PMSExportProcessor.class);

    private PosLogService posLogService;
    
    private NaplataRacunaService naplataRacunaService;
    
    private BigDecimal udioNaplate;

    /**
     * After a successful post, selects saveOrUpdate instead of save, for a payment being sent
     * again.
     */
    private Boolean ponovnoSlanje = false;

    /**
     * All exceptions here are caught and turned into an error answer, including checkFinish
     * failures, the tip check and card-code validation. The log entry is written whatever the
     * outcome, when kasa and racun are set.
     */
    protected void doProcessorStuff() throws ProcessorException {
        try {
            checkFinish();
            
            // A payment not counted in the bill total is refused while the bill has an
            // unfiscalized tip; the thrown exception becomes an error answer in the catch below.
            if (isSlanjeNefiskaliziraneNaplateNapojnice(racun, naplataRacuna)) {
                throw new Exception(BUNDLE.getString("error.nijeMogucePoslatiNefiskaliziranuNapojnicuUOperu"));
            }

            // Card bills get a description built from four payment details, other bills an empty
            // one; both branches fetch the bill's valid items again from stavkaService.
            if (racun.isNacinPotrosnjeCardSet()) {
                String postingDescriptionExtraCardData = createPostingDescriptionExtraCardData();
                answer = pmsService.postCashRequest(
                    kasa.getSifra(), kasa.getDefaultOrganizacijskaJedinica(), this.racun, this.stavkaService.findValidneStavke(this.racun), 
                    this.vrstaNaplate.getSifra(), postingDescriptionExtraCardData, naplataRacuna, ponovnoSlanje); 
            } else {
                answer = pmsService.postCashRequest(
                    kasa.getSifra(), kasa.getDefaultOrganizacijskaJedinica(), this.racun, this.stavkaService.findValidneStavke(this.racun), 
                    this.vrstaNaplate.getSifra(), "", naplataRacuna, ponovnoSlanje);
            }

            // if ok response, mark naplata as sent to external system and save
            if (isFinishedSuccesfuly()) {
                // isFinishedSuccesfuly is already true here, so the payment is marked as sent.
                naplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());

                // A resend updates the stored payment; a first send saves it.
                if (ponovnoSlanje) {
                    naplataRacunaService.saveOrUpdate(naplataRacuna);
                }
                else {
                    naplataRacunaService.save(naplataRacuna);
                }
            }
            else {
                // On a non-OK answer the payment is neither marked nor saved here; the failure
                // only goes to stdout and the error log.
                System.out.println("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna());
                System.out.println(answer.getAnswerStatus() + " " + answer.getResponseText());
                LOGGER.error("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna() + " " + answer.getAnswerStatus() + " " + answer.getResponseText());
            }
        }
        catch (Exception e) {
            // Any failure, including a save that fails after an OK answer, becomes an error answer
            // whose text carries the exception message.
            answer = OperaPMSPostAnswer.createPOSErrorAnswer("Greška: " + e.getMessage());
        }
        finally {
            saveLog();
        }
    }

    private String createPostingDescriptionExtraCardData() {
        // Each of the four details must be present on the payment, since its value is read
        // directly; the four-argument constructor leaves no hotel id, so the 20-character budget
        // applies.
        String npCardIme = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_IME.getName()).getVrijednost();
        String npCardPrezime = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_PREZIME.getName()).getVrijednost();
        String npCardSifra = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_SIFRA.getName()).getVrijednost();
        String npCardSifraMT = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName()).getVrijednost();

        PostingDescriptionExtraCardData extraCardData = new PostingDescriptionExtraCardData(npCardIme, npCardPrezime, npCardSifra, npCardSifraMT);

        return extraCardData.getData();
    }

    private void saveLog() {
        // Without kasa and racun there is nothing to write the log entry against.
        if (null == kasa || null == racun) {
            return;
        }
        // The entry text reads "C:Y Datum racuna: <bill time>Datum blagajne: <till date>--
        // <status> // <response>", with Y only for an OK answer.
        String sucessful = "N";
        if (isFinishedSuccesfuly()) {
            sucessful = "Y";
        }

        StringBuilder sb = new StringBuilder(100);

        sb.append("C:").append(sucessful);
        sb.append(" Datum racuna: ").append(racun.getDatumVrijeme());
        sb.append("Datum blagajne: ").append(racun.getDatum());
        sb.append("-- ").append(answer.getAnswerStatus()).append(" // ").append(answer.getResponseText());

        // The entry is filed under the till id and the bill's sequence number.
        KasaLog kasaLog = new KasaLog(
            kasa.getId(), 
            racun.getRedniBrojRacuna().toString(), 
            racun.getKonobarPodaci(), 
            sb.toString(), 
            LogType.OPERA_RACUNI);

        posLogService.save(kasaLog);
    }

    /**
     * Connecting here means each doProcessorStuff run connects before posting, and a connect
     * failure becomes a ProcessorException with the cause's message.
     */
    protected void checkFinish() throws ProcessorException {
        if (null == this.kasa) {
            throw new ProcessorException(BUNDLE, "error.kasa.nijePostavljena");
        }
        if (null == this.racun) {
            throw new ProcessorException(BUNDLE, "error.racun.nijePostavljen");
        }

        try {
            pmsService.connect(kasa);
        }
        catch (Exception e) {
            throw new ProcessorException(BUNDLE, "error.vanjskiSustavSpajanje", e.getMessage());
        }
    }

    @Override
    public boolean isFinishedSuccesfuly() {
        // No answer yet, before doProcessorStuff, counts as not successful.
        if(null == this.answer) {
            return false;
        }
        
        return this.answer.isOkResponse();
    }

    public OperaPMSPostAnswer getAnswer() {
        return this.answer;
    }

    @Override
    public String getAnswerResponseText() {
        // Needs an answer, so call it only after doProcessorStuff.
        return this.answer.getResponseText();
    }

    @Override
    public void setPonovnoSlanje(Boolean ponovnoSlanje) {
        this.ponovnoSlanje = ponovnoSlanje;
    }

    @Override
    public void setIsStorno(Boolean isStorno) {
        // ne koristi se: a cash posting is the same for a bill and its storno
    }

    public void setPmsService(OperaPmsService pmsService) {
        this.pmsService = pmsService;
    }

    @Override
    public void setKasa(Kasa kasa) {
       this.kasa = kasa;
    }

    @Override
    public void setRacun(Racun racun) {
        this.racun = racun;
    }

    /**
     * Checks the bill's valid items with the subtotal divider before any posting. It throws
     * PMSValidationException when they fail.
     */
    @Override
    public void validate() throws PMSValidationException {
        this.operaSubtotalDivider.validateStavke(this.stavkaService.findValidneStavke(this.racun));
    }

    @Override
    public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
        this.naplataRacuna = naplataRacuna;
    }

    @Override
    public void setStornoNaplataRacuna(NaplataRacuna naplataRacuna) {
        // ne koristi se
    }

    @Override
    public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setOperaSubtotalDivider(OperaSubtotalDivider operaSubtotalDivider) {
        this.operaSubtotalDivider = operaSubtotalDivider;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setPosLogService(PosLogService posLogService) {
        this.posLogService = posLogService;
    }

    // ispis primjera formatiranja podataka kartice
    public static void main(String[] args) {

        // Prints sample descriptions for long, short, accented and empty names with a four- and a
        // two-character club code, to show the shortening.
        System.out.println("--------------------");
        System.out.println(new PostingDescriptionExtraCardData(
            "123456789012345", "123456789012345", "0000ABCD", "0001").getData());
        System.out.println(new PostingDescriptionExtraCardData(
            "Marko", "Kovačić", "0000ABCD", "0001").getData());

        System.out.println(new PostingDescriptionExtraCardData(
            "123456789012345", "123456789012345", "0000AB23", "23").getData());
        System.out.println(new PostingDescriptionExtraCardData(
            "Marko", "Kovačić", "0000AB23", "23").getData());

        // bez skracivanja
        System.out.println(new PostingDescriptionExtraCardData(
            "Marko", "Petrovec", "000AB23", "23").getData());

        System.out.println(new PostingDescriptionExtraCardData(
            "Marko", "Matijevčić", "000AB23", "23").getData());

        System.out.println(new PostingDescriptionExtraCardData(
            "Damjan", "Velimirovljević", "000AB23", "23").getData());

        System.out.println(new PostingDescriptionExtraCardData(
            "Lav", "Eva", "000AB23", "23").getData());

        System.out.println(new PostingDescriptionExtraCardData(
            "Magdalenačić", "Lav", "000AB23", "23").getData());

        System.out.println(new PostingDescriptionExtraCardData(
            "", "Lav", "000AB23", "23").getData());

        System.out.println(new PostingDescriptionExtraCardData(
            "", "", "000AB23", "23").getData());

        System.out.println(new PostingDescriptionExtraCardData(
            "Nikičo", "12345 Mošćena", "000AB23", "23").getData());

        System.out.println("--------------------");
    }

    /**
     * Data encapsulation.
     * 
     */
    public static class PostingDescriptionExtraCardData {
        
        private final String npCardIme;
        private final String npCardPrezime;
        /**
         * Set only by the five-argument constructor; getData uses only whether it is null, which
         * lowers the budget from 20 to 17.
         */
        private String hotelId;
        private final String npCardSifra;
        private final String npCardSifraMT;

        /**
         * Kontruktor.
         * 
         * @param npCardIme
         * @param npCardPrezime
         * @param npCardSifra
         * @param npCardSifraMT
         */
        public PostingDescriptionExtraCardData(String npCardIme, String npCardPrezime, String npCardSifra, String npCardSifraMT) {
            this.npCardIme = npCardIme;
            this.npCardPrezime = npCardPrezime;
            this.npCardSifra = npCardSifra;
            this.npCardSifraMT = npCardSifraMT;
        }

        /**
         * Kontruktor.
         * 
         * @param npCardIme
         * @param npCardPrezime
         * @param npCardSifra
         * @param hotelId
         * @param npCardSifraMT
         */
        public PostingDescriptionExtraCardData(String npCardIme, String npCardPrezime, String npCardSifra,
                String hotelId, String npCardSifraMT) {
            this.npCardIme = npCardIme;
            this.npCardPrezime = npCardPrezime;
            this.npCardSifra = npCardSifra;
            this.hotelId = hotelId;
            this.npCardSifraMT = npCardSifraMT;
        }

        /**
         * Vraca opis u formi [npCardSifraMT;]prezime_ime, skracen na dostupni
         * prostor (20 znakova, 17 ako postoji hotelId), s nasim slovima
         * zamijenjenima engleskima.
         * Prije formatiranja se provjerava sifra kartice.
         */
        public String getData() {
            // Called only to check the card code: it throws IllegalArgumentException for a null or
            // blank code or one shorter than four characters, and its result is discarded.
            this.getSifraLastFourChars(this.npCardSifra);
            StringBuilder sb = new StringBuilder();

            if(npCardSifraMT == null) {
                sb.append(prezimeImeShort(npCardPrezime, npCardIme, null != this.hotelId));
            } else {
                // The club code is joined to the surname with ";", so it uses surname space: "23;"
                // plus a 7-letter surname counts as 10 characters.
                sb.append(prezimeImeShort(npCardSifraMT + ";" + npCardPrezime, npCardIme, null != this.hotelId));
            }
            
            return UtilitiesText.fixNasaSlovaEng(sb.toString());
        }

        private String prezimeImeShort(String npCardPrezime, String npCardIme, boolean hasHotelId) {

            int maxProstoraBezHotelId = 20;
            int maxProstoraSaHotelId = 17;

            int dostupniProstor = 0;

            // duzina + razmaka = 20 znakova max
            int duzinaPrezime = 0;
            int duzinaIme = 0;

            if(hasHotelId) { // uzeti u obzir hotelId, ako postoji oduzima HOTEL_ID od pocetnih 20 (treba oduzeti i "-" u sredini)
                dostupniProstor = maxProstoraSaHotelId;
            }
            else {
                dostupniProstor = maxProstoraBezHotelId;
            }

            if(null != npCardPrezime) {
                duzinaPrezime = npCardPrezime.length();
            }

            if(null != npCardIme) {
                duzinaIme = npCardIme.length();
            }
            else {
                // A null first name becomes empty so the substring calls and the final join below
                // work.
                npCardIme = "";
            }

            /*
              ide prezime bez skrati (normalno, ako je prezime - 1 + ime < dostupni prostor)
              skracuje se ime (ako je default 20) (prezime _ ime . -> samo ime se skracuje na ostatak od 20 - duzina prezimena i razmaka)
              skracuje se prezime, ako je u ime ostalo samo 1 znak (skra prezime (1 + znak tocka pri kraju), ime_prvi_znak)
            */

            if(duzinaPrezime + 1 > dostupniProstor) { // ime je 1 znak
                // Surname too long: it is cut to budget-2 and one name character is kept, giving
                // exactly the budget, e.g. "0001;123456789012345" (20) with budget 20 becomes
                // "0001;1234567890123" plus "_1".
                npCardPrezime = npCardPrezime.substring(0, dostupniProstor - 2);
                npCardIme = npCardIme.substring(0, Math.min(1, duzinaIme));
            }
            else {
                // The name gets the space left after surname and separator, capped at its own
                // length: a 10-character surname leaves 9, so a 5-letter name stays whole; an
                // 18-character surname leaves 1, so only the first letter stays. A surname of
                // budget-1 leaves 0 and an empty name.
                int preostalo = dostupniProstor - duzinaPrezime - 1;

                if(preostalo > duzinaIme) {
                    preostalo = duzinaIme;
                }

                npCardIme = npCardIme.substring(0, preostalo);
            }
           
            // The underscore is the separator counted as 1 in both branches.
            return npCardPrezime + "_" + npCardIme;
        }

        /**
         * Dohvaca zadnja cetri znaka sifre.
         * 
         * @return zadnja cetiri znaka sifre
         */
        private String getSifraLastFourChars(String npCardSifra) {
            if (null == npCardSifra || npCardSifra.trim().equals("")) {
                throw new IllegalArgumentException(Processor.BUNDLE.getString("error.praznaSifraAdrese"));
            }

            if (npCardSifra.length() < 4) {
                throw new IllegalArgumentException(Processor.BUNDLE.getString("error.kratkaSifraAdrese"));
            }

            int duzina = npCardSifra.length();

            // Codes shorter than four characters were rejected above, so the substring is always
            // in range.
            return npCardSifra.substring(duzina - 4, duzina);
        }
    }
    
    private boolean isSlanjeNefiskaliziraneNaplateNapojnice(Racun racun, NaplataRacuna naplataRacuna) {
        // A payment counted in the total is never treated as a tip posting; otherwise the bill
        // decides. The payment must be set.
        if (naplataRacuna.isIznosUkljucenUTotal()) {
            return false;
        }
        return racun.hasNefiskaliziranaNapojnica();
    }
}
