/*
 * Wraps another PrintNarudzbaController. Before either print variant, it sends the waiter's unsent
 * items for the register's current date to the sankomat service, then hands the print on to the
 * wrapped controller. This happens only when the sankomatEnabled preference is true, which it is
 * not by default. Print-mode calls go straight to the wrapped controller.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.externalhw.sankomat.SankomatException;
import hr.taltalix.externalhw.sankomat.SankomatService;
import hr.taltalix.externalhw.sankomat.SankomatServiceImpl;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.PrintNarudzbaController;
import hr.taltalix.pos.plugins.model.impl.SankomatConfigurationProcessorImpl;

import java.util.Collection;
import java.util.prefs.Preferences;

public class SankomatSendingPrintNarudzbaController implements PrintNarudzbaController {

    /**
     * The preferences node belongs to SankomatConfigurationProcessorImpl, so the enabled flag is
     * the one stored by that configuration class.
     */
    private static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(SankomatConfigurationProcessorImpl.class);

    private RacunService racunService;
    private PrintNarudzbaController printNarudzbaController;
    private SankomatService sankomatService;
    private KonobarService konobarService;

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setPrintNarudzbaController(PrintNarudzbaController printNarudzbaController) {
        this.printNarudzbaController = printNarudzbaController;
    }

    @Override
    public void print(Kasa kasa, Long konobarId, Collection<Long> stavkaIds) throws PrinterException {
        // Sending comes first, so a sankomat failure throws before anything is printed.
        sendStavkeToSankomat(kasa, konobarId);
        printNarudzbaController.print(kasa, konobarId, stavkaIds);
    }

    @Override
    public void print(Kasa kasa, Long konobarId) throws PrinterException {
        sendStavkeToSankomat(kasa, konobarId);
        printNarudzbaController.print(kasa, konobarId);
    }

    private void sendStavkeToSankomat(Kasa kasa, Long konobarId) throws SankomatException {
        // A missing flag reads as false, so without configuration the sending is skipped and
        // printing acts as in the wrapped controller alone.
        if (!PREFERENCES.getBoolean("sankomatEnabled", false)) {
            return;
        }
        try {
            // Any failure, including a waiter that is not found, is printed and rethrown as a
            // SankomatException that carries only the message and not the cause.
            Collection stavke = racunService.findNebonirane(kasa, konobarId, kasa.getDatum());
            Konobar konobar = konobarService.findById(konobarId);
            sankomatService.posaljiStavke(stavke, kasa.getId(), konobar.getKonobarPodaci());
        } catch (Exception e) {
            System.out.println("GREŠKA: " + e.getMessage());
            throw new SankomatException(e.getMessage());
        }
    }

    @Override
    public void setPrintMode(Kasa kasa, Long konobarId, int printMode) throws PrinterException {
        printNarudzbaController.setPrintMode(kasa, konobarId, printMode);
    }

    @Override
    public int getPrintMode(Kasa kasa, Long konobarId) {
        return printNarudzbaController.getPrintMode(kasa, konobarId);
    }

    /**
     * The setter takes the concrete SankomatServiceImpl, while the field keeps only the
     * SankomatService interface.
     */
    public void setSankomatService(SankomatServiceImpl sankomatService) {
        this.sankomatService = sankomatService;
    }

    public void setKonobarService(KonobarService konobarService) {
        this.konobarService = konobarService;
    }

}
