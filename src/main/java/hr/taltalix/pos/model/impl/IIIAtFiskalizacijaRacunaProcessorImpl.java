/*
 * Sends the current invoice to the AT fiscal service, stores the returned fiscal data on the
 * invoice and writes a fiscalization log entry. checkFinish rejects an already-fiscalized invoice
 * and an offline fiscal client. doProcessorStuff runs only for a known payment-type code. It
 * builds the AT receipt from the valid items, tax totals, payments and price-list articles, sends
 * it, converts the reply into odgovor, and then saves the invoice and the log. The payment-type
 * code must be set before processing, and the latest reply is read back through getOdgovor.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.QRCodeGenerator;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.fiskalizacija.AtFiskalniRacun;
import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.IIIAtFiskalResponse;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.fiskalizacija.IIIFiskalPorezCalculator;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.fiskalizacija.at.factory.FiskalniRacunATFactory;
import hr.taltalix.pos.fiskalizacija.at.util.AtFiskalResponseConverter;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.SaveFiskalizacijaRacunaProcessor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IIIAtFiskalizacijaRacunaProcessorImpl extends AbstractRacunProcessor
        implements IIIFiskalizacijaRacunaProcessor, ApplicationContextAware {

    private StavkaService stavkaService;
    private OsnovicaZaPorezCalculator osnovicaZaPorezCalculator;
    private IIIFiskalClient fiskalClient;
    private RacunService racunService;
    private SaveFiskalizacijaRacunaProcessor saveFiskalizacijaRacunaProcessor;
    /**
     * Holds the converted reply from the last send and is what getOdgovor returns. It is only
     * assigned after a successful send, so an early return leaves the value from an earlier run on
     * this instance, or null.
     */
    private IIIFiskalResponse odgovor;
    private String sifraVrsteNaplate;
    private NaplataRacunaService naplataRacunaService;
    private ArtikalCjenikaService artikalCjenikaService;

    @Override
    protected void checkFinish() throws ProcessorException {
        super.checkFinish();

        // A fiscalized invoice must not be sent again, so it is rejected before the online check
        // contacts the fiscal client.
        if (racun.isFiskaliziran()) {
            throw new ProcessorException(
                    MessageFormat.format(BUNDLE.getString("error.racun.vecFiskaliziran"), racun.getRedniBrojRacuna()));
        }

        try {
            if (!fiskalClient.isIIIFiskalOnline())
                throw new ProcessorException(BUNDLE, "error.fiskal.nijeOnline", new Object[0]);
        } catch (IIIFiskalException e) {
            // The online check can itself fail. Its failure is rethrown as a ProcessorException
            // that keeps the original as the cause.
            throw new ProcessorException(e.getMessage(), e);
        }
    }

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        // This check must come before isNotAtFiskalnaVrstaNaplate, which calls equals on the code
        // and would fail on null. A missing code skips fiscalization silently instead of failing.
        if (UtilitiesText.isNullOrEmpty(sifraVrsteNaplate))
            return;

        if (isNotAtFiskalnaVrstaNaplate()) {
            return;
        }

        try {
            // This ProcessorException is not one of the caught types, so it leaves the method
            // unchanged.
            if (Objects.isNull(racun.getRedniBrojRacuna())) {
                throw new ProcessorException(
                        MessageFormat.format(BUNDLE.getString("error.racun.nemaRedniBroj"), racun.getRedniBrojRacuna()));
            }

            String sifraKase = kasa.getSifra();
            AtFiskalniRacun fiskalniRacun = generateAtFiskalniRacun();
            // The stored pdJIR goes along with the receipt. After an earlier reply with an empty
            // JIR, it holds the UUID that snimanjeRacuna generated. Once a JIR was received, it is
            // null.
            IIIAtFiskalResponse atFiskalResponse = fiskalClient.posaljiAtFiskalniRacun(racun.getPdJIR(), sifraKase,
                    fiskalniRacun);
            odgovor = getIIIFiskalResponse(sifraKase, atFiskalResponse);
            snimanjeRacuna(odgovor, racun);
            // The log is written for error replies too. snimanjeRacuna returns early on those, so
            // only the invoice is left unchanged.
            snimanjeLogaFiskalizacije(odgovor, racun, kasa, fiskalClient.getFiskalServerString());
        } catch (IIIFiskalException | IllegalArgumentException e) {
            throw new ProcessorException(e.getMessage());
        }
    }

    /**
     * Only the codes G, K, O and C lead to fiscalization. For example, "G" gives false here and
     * processing continues, while any other value gives true and the method returns.
     */
    private boolean isNotAtFiskalnaVrstaNaplate() {
        return !sifraVrsteNaplate.equals("G")
                && !sifraVrsteNaplate.equals("K")
                && !sifraVrsteNaplate.equals("O")
                && !sifraVrsteNaplate.equals("C");
    }

    private IIIFiskalResponse getIIIFiskalResponse(String sifraKase, IIIAtFiskalResponse atFiskalResponse) {
        if (Objects.isNull(atFiskalResponse)) {
            throw new IllegalArgumentException(BUNDLE.getString("error.fiskal.response"));
        }

        AtFiskalResponseConverter converter = AtFiskalResponseConverter.getInstance();
        IIIFiskalResponse iiiFiskalResponse = converter.convertFiskalResponse(sifraKase, atFiskalResponse);
        return iiiFiskalResponse;
    }

    private AtFiskalniRacun generateAtFiskalniRacun() throws IllegalArgumentException {
        List<Stavka> stavke = getStavke();
        // Taxes are computed from the same item list that is later passed to the factory, so the
        // tax totals and the item lines agree.
        Collection<FiskalniPorez> fiskalniPorezi = IIIFiskalPorezCalculator.calculatePdv(stavke,
                osnovicaZaPorezCalculator, OznakaFiskalnogSustava.AT);
        List<NaplataRacuna> naplateRacuna = naplataRacunaService.findByRacun(racun);
        List<ArtikalCjenika> artikli = artikalCjenikaService.findByRacun(racun.getId());
        FiskalniRacunATFactory fiskalniRacunATFactory = FiskalniRacunATFactory.getFactory();
        AtFiskalniRacun fiskalniRacun = fiskalniRacunATFactory.buildFiskalniRacun(fiskalniPorezi, racun, kasa,
                naplateRacuna, stavke, artikli);
        return fiskalniRacun;
    }

    private List<Stavka> getStavke() {
        List<Stavka> validneStavke = stavkaService.findValidneStavke(racun);
        // A null or empty result becomes a new empty list, so the tax calculator and the factory
        // never receive null.
        if (Objects.nonNull(validneStavke) && !validneStavke.isEmpty()) {
            return validneStavke;
        }

        return new ArrayList<Stavka>();
    }

    private void snimanjeRacuna(IIIFiskalResponse odgovor, Racun racun) throws ProcessorException {
        // An error reply leaves the invoice unsaved and its earlier fiscal fields untouched.
        if (odgovor.isErrorResponse())
            return;

        String jir = odgovor.getJir();
        racun.setJir(jir);
        // With no JIR, a fresh random UUID is stored as pdJIR and sent on the next attempt. A
        // received JIR clears pdJIR to null. For example, a reply with JIR "" stores a UUID, and a
        // later reply with a real JIR sets it back to null.
        racun.setPdJIR(UtilitiesText.isNullOrEmpty(jir) ? UUID.randomUUID().toString() : null);
        racun.setVrijemeFiskalizacije(new Date());
        racun.setZastitniKod(odgovor.getZastitniKod());

        String qrCodeText = odgovor.getQrCode();
        if (Objects.nonNull(qrCodeText)) {
            // The image is rendered at 600 by 600 only when the reply carries QR text. When it
            // does not, the stored image stays as it was, but qrText is still overwritten with
            // null.
            byte[] qrCode = QRCodeGenerator.generateQRCodeBytes(qrCodeText, 600, 600);
            racun.setQrImage(qrCode);
        }
        racun.setQrText(qrCodeText);
        racun.setIdFiskalnePoruke(odgovor.getIdPoruke());
        racun.setRbrData(odgovor.getRedniBrojRacuna());
        racun.setIsFiskPotpis(odgovor.isFiskPotpis());

        racunService.save(racun);
    }

    private void snimanjeLogaFiskalizacije(IIIFiskalResponse odgovor, Racun racun, Kasa kasa, String fiskalServer) {
        // The log text joins the server description and the reply message with " - ", for example
        // "server - message".
        String fiskalPoruka = fiskalServer + " - " + odgovor.getPoruka();

        // The log entry takes the register's own date from kasa.getDatum(), separately from the
        // current timestamp recorded as the send time.
        FiskalizacijaRacuna fiskalizacijaRacuna = new FiskalizacijaRacuna(racun.getId(), odgovor.getIdPoruke(),
                new Date(), odgovor.getSifraGreske(), fiskalPoruka, kasa.getDatum());

        // The shared save processor is handed this entry and then finished at once, so the entry
        // must be set before finish runs.
        saveFiskalizacijaRacunaProcessor.setFiskalizacijaRacuna(fiskalizacijaRacuna);
        saveFiskalizacijaRacunaProcessor.finish();
    }

    @Override
    public void setSifraVrsteNaplate(String sifraVrsteNaplate) {
        this.sifraVrsteNaplate = sifraVrsteNaplate;
    }

    @Override
    public IIIFiskalResponse getOdgovor() {
        return odgovor;
    }

    @Override
    public void setReferenceInvoice(Racun referenceInvoice) {

    }

    public void setFiskalClient(IIIFiskalClient fiskalClient) {
        this.fiskalClient = fiskalClient;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    public void setOsnovicaZaPorezCalculator(OsnovicaZaPorezCalculator osnovicaZaPorezCalculator) {
        this.osnovicaZaPorezCalculator = osnovicaZaPorezCalculator;
    }

    public void setSaveFiskalizacijaRacunaProcessor(
            SaveFiskalizacijaRacunaProcessor saveFiskalizacijaRacunaProcessor) {
        this.saveFiskalizacijaRacunaProcessor = saveFiskalizacijaRacunaProcessor;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this callback after bean properties are populated, so the bean named
        // saveFiskalizacijaRacunaProcessor replaces any value given through the setter above.
        saveFiskalizacijaRacunaProcessor = (SaveFiskalizacijaRacunaProcessor) applicationContext
                .getBean("saveFiskalizacijaRacunaProcessor");
    }
}
