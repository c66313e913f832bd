/*
 * Sends one paid bill (racun) to the Opera PMS as a cash posting and records the outcome.
 * doProcessorStuff needs the till, bill, payment, payment type and services set first; it checks
 * the till and bill, connects, posts, and stores the payment as sent only when the PMS answer is
 * OK. The answer field is the shared result: isFinishedSuccesfuly, getAnswer,
 * getAnswerResponseText and saveLog all read it, and saveLog writes a till log entry after each
 * run that has a till and a bill. For card payments the nested PostingDescriptionExtraCardData
 * builds the short posting text from the card holder's details, and validate can check the bill's
 * items beforehand without contacting the PMS.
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
import hr.taltalix.pos.pms.opera.SubtotalException;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Izlazni proces - posalji racun u PMS OPERA sustav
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
     * Result of the last post; it stays null until doProcessorStuff runs, is replaced by a POS
     * error answer if that run throws, and is read by the success check, the getters and saveLog.
     */
    private OperaPMSPostAnswer answer;
    private static final Log LOGGER = LogFactory.getLog(PMSExportProcessor.class);
    private PosLogService posLogService;
    private NaplataRacunaService naplataRacunaService; 
    private BigDecimal udioNaplate;
    /**
     * Resend flag. It is passed to the PMS post and, after an OK answer, chooses saveOrUpdate
     * instead of save for the payment record; it defaults to false.
     */
    private Boolean ponovnoSlanje = false;

    /**
     * Runs one send. Any exception from the connection check, the card text (for example a card
     * code shorter than four characters) or the post itself becomes an error answer instead of
     * propagating, and the finally block writes the log entry on every path.
     */
    @Override
    protected void doProcessorStuff() throws ProcessorException {
                
        try {
            
            // This must come first: it rejects a missing till or bill and opens the PMS connection
            // that the post below relies on.
            checkFinish();

            // Salji posting za karticu i drugacije za obicne naplate
            if (racun.isNacinPotrosnjeCardSet()) {
                // Card payments add the card holder description; every other payment type sends an
                // empty description but otherwise the same request.
                String postingDescriptionExtraCardData = createPostingDescriptionExtraCardData();
                
                answer = pmsService.postCashRequest(kasa.getSifra(), kasa.getDefaultOrganizacijskaJedinica(),
                                    racun, stavkaService.findValidneStavke(racun), vrstaNaplate.getSifra(),
                                    postingDescriptionExtraCardData,
                                    naplataRacuna,
                                    ponovnoSlanje);
            } else {
                answer = pmsService.postCashRequest(kasa.getSifra(), kasa.getDefaultOrganizacijskaJedinica(),
                                    racun, stavkaService.findValidneStavke(racun), vrstaNaplate.getSifra(),
                                    "",
                                    naplataRacuna,
                                    ponovnoSlanje);
            }
            
            // Only an OK answer marks the payment as sent and stores it; a resend updates the
            // existing record through saveOrUpdate, while a first send uses save.
            if (isFinishedSuccesfuly()) {
                naplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());
                if (ponovnoSlanje) {
                    this.naplataRacunaService.saveOrUpdate(naplataRacuna);
                } else {
                    this.naplataRacunaService.save(naplataRacuna);
                }
            } else {
                // A non-OK answer leaves the payment unsaved and only reports the bill number with
                // the PMS status and text to stdout and to the error log.
                System.out.println("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna());
                System.out.println(answer.getAnswerStatus() + " " + answer.getResponseText());
                
                LOGGER.error("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna()
                        + " " + answer.getAnswerStatus() + " " + answer.getResponseText());
            }

        } catch (Exception e) {
            // The exception message is kept in the error answer so that saveLog can write it into
            // the till log.
            answer = OperaPMSPostAnswer.createPOSErrorAnswer("Greška: " + e.getMessage());
            return;
        } finally {
            saveLog();
        }
    }

    /**
     * Reads the card holder's first name, surname, code and the NP_CARD_ZMP_OJR detail from the
     * payment and formats them. An IllegalArgumentException from getData for a blank or short code
     * reaches the catch in doProcessorStuff.
     */
    private String createPostingDescriptionExtraCardData() {
        
        String npCardIme = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_IME.getName()).getVrijednost();
        String npCardPrezime = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_PREZIME.getName()).getVrijednost();
        String npCardSifra = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_SIFRA.getName()).getVrijednost();
        
        String npCardSifraMT = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName()).getVrijednost();
        
        PostingDescriptionExtraCardData extraCardData = 
                    new PostingDescriptionExtraCardData(npCardIme, npCardPrezime, npCardSifra, npCardSifraMT);
        
        return extraCardData.getData();
        
    }
    

    /**
     * Writes one KasaLog entry per attempt that has a kasa and racun, successful or not. It is
     * marked C:Y or C:N and ends with the PMS status and response text.
     */
    private void saveLog() {
        
        // A log entry needs the till id and the bill number, so a run stopped by a missing till or
        // bill leaves no entry.
        if (null == kasa || null == racun) {
            return;
        }
        
        String sucessful = "N";
        if (isFinishedSuccesfuly()) {
            sucessful = "Y";
        }
        
        StringBuilder sb = new StringBuilder(100);
        
        sb.append("C:").append(sucessful);
        sb.append(" Datum racuna: ").append(racun.getDatumVrijeme());
        sb.append("Datum blagajne: ").append(racun.getDatum());       
        
        // answer was assigned by the try block or by the catch before this finally-block call, so
        // its status and text close the entry.
        sb.append("-- ").append(answer.getAnswerStatus()).append(" // ")
                   .append(answer.getResponseText());
                
        KasaLog kasaLog = new KasaLog(kasa.getId(), 
                                      racun.getRedniBrojRacuna().toString(), 
                                      racun.getKonobarPodaci(), 
                                      sb.toString(),
                                      LogType.OPERA_RACUNI);
        
        posLogService.save(kasaLog);
        
    }

    
    /**
     * The null checks run before connect because connecting uses the till. A connection failure is
     * rethrown with the bundle message followed by the cause's message.
     */
    protected void checkFinish() throws ProcessorException {

        if (null == kasa) {
            throw new ProcessorException(BUNDLE.getString("error.kasa.nijePostavljena"));
        }

        if (null == racun) {
            throw new ProcessorException(BUNDLE.getString("error.racun.nijePostavljen"));
        }

        try {
            pmsService.connect(kasa);
        } catch (Exception e) {
            throw new ProcessorException(BUNDLE.getString("error.vanjskiSustavSpajanje") + e.getMessage());
        }
        
    }

    /**
     * Reads only the stored answer, so it reflects the latest doProcessorStuff run.
     */
    @Override
    public boolean isFinishedSuccesfuly() {
        if (null == answer) {//nije provedeno slanje
            return false;
        }

        return answer.isOkResponse();
    }

    public OperaPMSPostAnswer getAnswer() {
        return answer;
    }

    /**
     * Needs a prior doProcessorStuff run; before that, answer is null and this call fails with a
     * NullPointerException.
     */
    @Override
    public String getAnswerResponseText() {
        return answer.getResponseText();
    }

    @Override
    public void setPonovnoSlanje(Boolean ponovnoSlanje) {
        this.ponovnoSlanje = ponovnoSlanje;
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
     * Checks the bill's valid items with the subtotal divider and throws SubtotalException when
     * they don't pass. It needs the bill, the item service and the divider set.
     */
    @Override
    public void validate() throws SubtotalException {
        operaSubtotalDivider.validateStavke(stavkaService.findValidneStavke(racun));
    }

    @Override
    public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
        this.naplataRacuna = naplataRacuna;
    }
    @Override
    public void setStornoNaplataRacuna(NaplataRacuna naplataRacuna) {
        // ne koristi u cash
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
    

    /**
     * Prints getData for sample names and codes: long names that must be shortened, letters
     * outside ASCII, empty names, and a surname containing digits and a space.
     */
    public static void main(String[] args) {
        
        
        System.out.println("--------------------");
        System.out.println(new PostingDescriptionExtraCardData("123456789012345", "123456789012345", "0000ABCD", "0001").getData());
        System.out.println(new PostingDescriptionExtraCardData("Marin", "Lovričić", "0000ABCD", "0001").getData());
        System.out.println(new PostingDescriptionExtraCardData("123456789012345", "123456789012345", "0000AB23", "23").getData());
        System.out.println(new PostingDescriptionExtraCardData("Marin", "Lovričić", "0000AB23", "23").getData());
        System.out.println(new PostingDescriptionExtraCardData("Marin", "Tomasec", "000AB23", "23").getData());
        System.out.println(new PostingDescriptionExtraCardData("Marin", "Kovačinčić", "000AB23", "23").getData());
        
        System.out.println(new PostingDescriptionExtraCardData("Damir", "Zlatokovaljevic", "000AB23", "23").getData());
        System.out.println(new PostingDescriptionExtraCardData("Vuk", "Ana", "000AB23", "23").getData());
        System.out.println(new PostingDescriptionExtraCardData("Anamarijačić", "Vuk", "000AB23", "23").getData());
        System.out.println(new PostingDescriptionExtraCardData("", "Vuk", "000AB23", "23").getData());
        System.out.println(new PostingDescriptionExtraCardData("", "", "000AB23", "23").getData());
        System.out.println(new PostingDescriptionExtraCardData("Mičo", "12345 Kršina", "000AB23", "23").getData());
        
        System.out.println("--------------------");

    }

    /**
     * Builds the card holder part of the posting text as [code;]Surname_Name within 20 characters,
     * or 17 when a hotelId is set. Only getData reads the fields, so nothing is checked until it
     * is called.
     */
    public static class PostingDescriptionExtraCardData {
        
        private final String npCardIme;
        private final String npCardPrezime;
        /**
         * Not final because only the five-argument constructor sets it; with the four-argument one
         * it stays null and the full 20 characters are available.
         */
        private  String hotelId;
        
        private final String npCardSifra;
        private final String npCardSifraMT;
       
        public PostingDescriptionExtraCardData(String npCardIme, String npCardPrezime,
                                                String npCardSifra, String npCardSifraMT) {
            
            this.npCardIme = npCardIme;
            this.npCardPrezime = npCardPrezime;
            this.npCardSifra = npCardSifra;
            this.npCardSifraMT = npCardSifraMT;
        }
        
        public PostingDescriptionExtraCardData(String npCardIme, String npCardPrezime,
                                               String npCardSifra,
                                               String hotelId,
                                               String npCardSifraMT) {
           
            this.npCardIme = npCardIme;
            this.npCardPrezime = npCardPrezime;
            this.npCardSifra = npCardSifra;
            this.hotelId = hotelId;
            this.npCardSifraMT = npCardSifraMT;
        }
 
        
        /**
         * Slaze opis postinga u obliku [SifraMT;]Prezime_Ime, bez nasih slova.
         */
        public String getData() {
            
            // Provjera sifre prije vrijednosti
            getSifraLastFourChars(npCardSifra);
            
            // The code is checked before anything is built: getSifraLastFourChars throws for a
            // null, blank or under-four-character code, and here that call only serves as the
            // check.
            StringBuilder sb = new StringBuilder();
            
            // provjeri hotelID duljinu
            if (null != hotelId && hotelId.length() > 2) {
                // A hotelId over two characters is refused; null, or up to two characters, passes.
                throw new IllegalArgumentException(Processor.BUNDLE.getString("error.hotelID") + hotelId);
            }
            
            if (npCardSifraMT == null) {
                sb.append(prezimeImeShort(npCardPrezime, npCardIme, null != hotelId));
            } else {
                // With a code, "code;" goes in front of the surname and counts against the same
                // limit; for example, code 23 and a 5-letter surname give an 8-character prefix,
                // leaving 20 - 8 - 1 = 11 letters for the first name.
                sb.append(prezimeImeShort(npCardSifraMT + ";" + npCardPrezime, npCardIme, null != hotelId));
            }
            
            // The letter replacement runs after shortening, so the limits are counted on the
            // original text.
            return UtilitiesText.fixNasaSlovaEng(sb.toString());
        }

        /**
         * Skracuje prezime i ime u oblik Prezime_Ime tako da stane u dostupni
         * prostor (20 znakova, odnosno 17 ako postoji hotelId). Ako je prezime
         * predugacko, skracuje se i od imena ostaje samo prvo slovo.
         * 
         * @param npCardPrezime
         * @param npCardIme
         * @return 
         */
        private String prezimeImeShort(String npCardPrezime, String npCardIme, boolean hasHotelId) {

            final int maxProstoraBezHotelId = 20;// PMS podrzava 20 znakova
            final int maxProstoraSaHotelId = 17;// uz hotelId ostaje 17 znakova
            
            int dostupniProstor = 0;
            
            int duzinaPrezime = 0;
            int duzinaIme = 0;
            
            if (hasHotelId) {
                dostupniProstor = maxProstoraSaHotelId;
            } else {
                dostupniProstor = maxProstoraBezHotelId;
            }
                     

            if (null != npCardPrezime) {
                duzinaPrezime = npCardPrezime.length();
            }
            // A null first name becomes empty so that the substring calls below work; the result
            // then ends in the underscore.
            if (null != npCardIme) {
                duzinaIme = npCardIme.length();
            } else {
                npCardIme = "";
            }
            
            // Example without hotelId: a 25-character surname gives 26 > 20, so it is cut to 18
            // characters and the first name to its first letter, 20 characters in all with the
            // underscore.
            if (duzinaPrezime + 1 > dostupniProstor) {// 1 je zbog _ između
                
                // PREZIME dugacko... skrati i ime na jedno slovo
                
                npCardPrezime = npCardPrezime.substring(0, dostupniProstor - 2);// -2 zbog _ i prvog slova imena
                // An empty first name stays empty here.
                npCardIme = npCardIme.substring(0, Math.min(1, duzinaIme));
                
            } else {
                // ako ima preostalog prostora
                int preostalo = dostupniProstor - duzinaPrezime - 1;
                // Example: a 5-character surname leaves 20 - 5 - 1 = 14, so a 20-character first
                // name is cut to 14 and a 6-character one is kept whole. A 19-character surname
                // leaves 0, and the first name is dropped entirely.
                if (preostalo > duzinaIme) {
                    preostalo = duzinaIme;
                }
                npCardIme = npCardIme.substring(0, preostalo);
            }
            
            return npCardPrezime + "_" + npCardIme;

        }

        /**
         * Vraca zadnja cetiri znaka sifre; baca iznimku ako je sifra prazna ili prekratka.
         * 
         * @return 
         */
        private String getSifraLastFourChars(String npCardSifra) {

            // A code made only of spaces counts as blank; the length check below uses the
            // untrimmed length.
            if (null == npCardSifra || npCardSifra.trim().equals("")) {
                throw new IllegalArgumentException(Processor.BUNDLE.getString("error.praznaSifraAdrese"));
            }

            if (npCardSifra.length() < 4) {
                throw new IllegalArgumentException(Processor.BUNDLE.getString("error.kratkaSifraAdrese"));
            }

            int duzina = npCardSifra.length();

            // Example: ABCD1234 gives 1234.
            return npCardSifra.substring(duzina - 4, duzina);

        }


    }
    
}
