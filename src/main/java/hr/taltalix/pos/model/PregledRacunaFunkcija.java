/*
 * Shows a read-only preview of a closed or cancelled receipt, including card-terminal data stored
 * with its payment. Both isEnabled and execute require the controller to be in closed- or
 * cancelled-receipts mode. execute rebuilds the terminal data from the receipt's payment details.
 * It then hands that data and the injected services to PregledRacunaPrinter and calls
 * previewRacun. The services and the printer arrive through setters and must be set before either
 * method runs.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.eftpos.worldline.WpiPurchaseResponse;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.PregledRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PregledRacunaFunkcijaArguments;
import hr.taltalix.pos.print.PregledRacunaPrinter;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class PregledRacunaFunkcija extends Funkcija<PregledRacunaFunkcijaArguments, PregledRacunaFunkcijaArgumentsBuilder> {

    protected NaplataRacunaService naplataRacunaService;

    protected PoreznaIsporukaService poreznaIsporukaService;

    protected StavkaService stavkaService;

    protected KagApplication kagApplication;

    private PregledRacunaPrinter pregledRacunaPrinter;

    public PregledRacunaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        // Without a controller there is no receipt to inspect, so the function reports itself
        // disabled.
        if (null == controller) {
            return false;
        }
        Racun racun = controller.getRacun();
        // Enabled only for a receipt that exists and is no longer open, for which
        // naplataRacunaService.hasNaplata is true, and only in closed- or cancelled-receipts mode;
        // a missing or open receipt always yields false.
        if (null != racun && !racun.isOtvoren()) {
            return naplataRacunaService.hasNaplata(racun) &&
                    (controller.isZatvoreniRacuniMode() || controller.isStorniraniRacuniMode());
        }
        return false;
    }

    @Override
    public void execute(RacuniController controller) throws UserException, PrinterException {
        // Outside those two modes, or when the receipt or register is missing, the call returns
        // without previewing anything.
        if (controller.isZatvoreniRacuniMode() || controller.isStorniraniRacuniMode()) {
            Racun racun = controller.getRacun();
            Kasa kasa = controller.getKasa();
            if (null != racun && null != kasa) {
                boolean isPotpisRequired = controller.isPotpisRequired(racun, new LinkedList<>());
                TerminalEft terminalEft = getTerminalData(racun.getId());
                // The printer is one injected instance kept across calls, so every property it
                // reads is set again here before previewRacun; a dropped setter would leave
                // whatever value it last held.
                pregledRacunaPrinter.setRacun(racun);
                pregledRacunaPrinter.setKasa(kasa);
                pregledRacunaPrinter.setConfigure(false);
                pregledRacunaPrinter.setNaplataPrinter(false);
                pregledRacunaPrinter.setNaplataRacunaService(naplataRacunaService);
                pregledRacunaPrinter.setNaziv("");
                pregledRacunaPrinter.setParametriKaseService(parametriKaseService);
                pregledRacunaPrinter.setPoreznaIsporukaService(poreznaIsporukaService);
                pregledRacunaPrinter.setStavkaService(stavkaService);
                pregledRacunaPrinter.setPotpisRequired(isPotpisRequired);
                pregledRacunaPrinter.setTerminalData(terminalEft);
                pregledRacunaPrinter.previewRacun();
            }
        }
    }

    /**
     * Rebuilds terminal response data from the first payment whose amount counts toward the total.
     * If there is no such payment, or it has no detail whose name starts with CT_Response, the
     * TerminalEft.getInstance() result is returned instead.
     */
    private TerminalEft getTerminalData(Long racunId) {
        List<NaplataRacuna> naplateRacuna = naplataRacunaService.findNaplataRacunaList(racunId);
        NaplataRacuna naplataRacuna = naplateRacuna.stream().filter(NaplataRacuna::isIznosUkljucenUTotal).findFirst().orElse(null);
        if (Objects.isNull(naplataRacuna)) {
            return TerminalEft.getInstance();
        }
        List<DetaljNaplate> terminalResponseJsonDetails = naplataRacuna.getDetalji().stream().filter(dn -> Objects.nonNull(dn) && dn.getNaziv().startsWith("CT_Response")).collect(Collectors.toList());
        if (terminalResponseJsonDetails.isEmpty()) {
            return TerminalEft.getInstance();
        }
        String fullJson = getFullJson(terminalResponseJsonDetails);
        TerminalEft terminalData = getTerminalEft(fullJson);
        return terminalData;
    }

    /**
     * Concatenates the values of details CT_Response1, CT_Response2 and so on in number order,
     * regardless of list order: details CT_Response2 = b and CT_Response1 = a give ab. The loop
     * runs once per matching detail and stops at the first missing number. With CT_Response1 and
     * CT_Response3, only the first value is returned; without CT_Response1, the result is empty.
     */
    private String getFullJson(List<DetaljNaplate> terminalResponseJsonDetails) {
        StringBuilder fullJson = new StringBuilder();
        for (int i = 0; i < terminalResponseJsonDetails.size(); i++) {
            int responseOrder = i + 1;
            DetaljNaplate detaljNaplate = terminalResponseJsonDetails.stream().filter(dn -> dn.getNaziv().equals("CT_Response" + responseOrder)).findFirst().orElse(null);
            if (Objects.isNull(detaljNaplate)) {
                return fullJson.toString();
            }
            fullJson.append(detaljNaplate.getVrijednost());
        }
        return fullJson.toString();
    }

    /**
     * First tries to parse the joined string as a WpiPurchaseResponse. A non-null result builds
     * the terminal data from both the parsed response and the raw string; otherwise the raw string
     * goes to the second TerminalEft factory method.
     */
    private TerminalEft getTerminalEft(String terminalData) {
        WpiPurchaseResponse wpiResponse = TerminalEft.getWorldlineTerminalData(terminalData);
        TerminalEft terminal;
        if (Objects.nonNull(wpiResponse)) {
            terminal = TerminalEft.getWorldline(wpiResponse, terminalData);
            return terminal;
        }

        terminal = TerminalEft.getMonri(terminalData);
        return terminal;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setKagApplication(KagApplication kagApplication) {
        this.kagApplication = kagApplication;
    }

    public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
        this.poreznaIsporukaService = poreznaIsporukaService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setPregledRacunaPrinter(PregledRacunaPrinter pregledRacunaPrinter) {
        this.pregledRacunaPrinter = pregledRacunaPrinter;
    }

    @Override
    protected PregledRacunaFunkcijaArgumentsBuilder createBuilderInstance() {
        return PregledRacunaFunkcijaArgumentsBuilder.getInstance();
    }
}
