/*
 * Records a TERMINAL_CONFIRMATION detail for a closed racun and then prints the racun. execute
 * checks that the racun is present and not open, and saves the detail on the racun's first
 * NaplataRacuna. It then loads the racun's NaplataDataHolder list and prints through the
 * PrintanjeRacunaProcessor. When the processor reports the print unfinished, a touchscreen dialog
 * asks the user and the print is retried, possibly forced without a signature. The processors are
 * fields reused across calls, so each pass sets all of their inputs before finish().
 */
package hr.taltalix.pos.model;

import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.TerminalRacunConfirmationFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.TerminalRacunConfirmationFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class TerminalRacunConfirmationFunkcija
        extends Funkcija<TerminalRacunConfirmationFunkcijaArguments, TerminalRacunConfirmationFunkcijaArgumentsBuilder>
        implements ApplicationContextAware {

  private KagApplication application;
  /**
   * Protected so subclasses can reach it. It supplies both the first NaplataRacuna for the detail
   * and the holder list used for printing.
   */
  protected NaplataRacunaService naplataRacunaService;

  private SaveDetaljNaplateProcessor saveDetaljNaplateProcessor;
  private PrintanjeRacunaProcessor printanjeRacunaProcessor;

  public TerminalRacunConfirmationFunkcija(String naziv, ParametriKaseService parametriKaseService) {
    super(naziv, parametriKaseService);
  }

  @Override
  public boolean isEnabled(RacuniController controller) {
    Racun racun = controller.getRacun();
    return _isEnabled(controller, racun);
  }

  /**
   * Only the null checks and the open state decide: a racun passes once isOtvoren() is false,
   * whatever its other state.
   */
  public boolean _isEnabled(RacuniController controller, Racun racun) {
    if (Objects.isNull(controller)) {
      return false;
    }

    if (Objects.isNull(racun)) {
      return false;
    }

    //racun mora biti zatvoren
    if (racun.isOtvoren()) {
      return false;
    }

    return true;
  }

  @Override
  public void execute(RacuniController controller) throws UserException {
    if (null == controller) {
      throw new IllegalStateException();
    }

    if (!isEnabled(controller)) {
      throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
    }

    Racun racun = controller.getRacun();
    // The confirmation detail is saved before anything is printed.
    saveDetaljNaplate(racun);
    // The printer is the KasaController's default RacunPrinter, not one chosen by the caller.
    printOrSendViaMail(racun, naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId()), controller.getKasaController().getDefaultRacunPrinter(),controller);
  }

  /**
   * Asks the controller once whether to send to invoice preview, then starts the first print pass
   * with forcePrintWithoutSignature false.
   */
  protected void printOrSendViaMail(Racun racun, List<NaplataDataHolder> naplateRacuna, RacunPrinter racunPrinter, RacuniController controller) {
    boolean hasToBeSendToInvoicePreview = controller.hasToBeSendToInvoicePreview(racun, naplateRacuna);
    print(racun, naplateRacuna, racunPrinter, hasToBeSendToInvoicePreview, false,controller);
  }
  private void print(Racun racun, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter,
			boolean hasToBeSendToInvoicePreview, boolean forcePrintWithoutSignature, RacuniController controller) {
    Kasa kasa = controller.getKasa();
    Konobar konobar = controller.getKonobar();
    // The signature requirement is asked of the controller again on every pass, including retries.
    boolean isPotpisRequired = controller.isPotpisRequired(racun, naplataDataHolders);
    printanjeRacunaProcessor.setKasa(kasa);
    printanjeRacunaProcessor.setKonobar(konobar);
    printanjeRacunaProcessor.setRacun(racun);
    printanjeRacunaProcessor.setKonobar(konobar);
    printanjeRacunaProcessor.setRacunPrinter(racunPrinter);
    printanjeRacunaProcessor.setNaplateRacuna(naplataDataHolders);
    printanjeRacunaProcessor.setPotpisRequired(isPotpisRequired);
    printanjeRacunaProcessor.hasToBeSendToInvoicePreview(hasToBeSendToInvoicePreview);
    printanjeRacunaProcessor.forcePrintWithoutSignature(forcePrintWithoutSignature);
    // After finish() runs with the inputs set above, isPrintFinished() tells whether the
    // dialog-and-retry path is needed.
    printanjeRacunaProcessor.finish();
    
    if (printanjeRacunaProcessor.isPrintFinished()) {
      return;
    }
    // The racun is made current again, with the edit-mode flag true, before the dialog is shown.
    controller.setRacun(racun,true);
    // A dialog result of exactly 1 keeps the current force flag; any other result forces printing
    // without a signature. Once forced, the flag stays true on later passes. Example: with
    // force=false on the first pass, a dialog result of 0 gives withoutSignature=true.
    boolean withoutSignature = 1 != resolveNoPotpisFound() || forcePrintWithoutSignature;
    // Retries always pass false for invoice preview, so only the first pass can send to preview.
    // The method recurses until a pass reports the print finished.
    print(racun, naplataDataHolders, racunPrinter,false,withoutSignature,controller);
  }

  /**
   * Protected, so a subclass can supply the answer without a dialog. It shows a touchscreen
   * confirmation over the main POS window with the message.cekanjeNaPotpis text and returns the
   * dialog's int result.
   */
  protected int resolveNoPotpisFound() {
    return TouchscreenOptionDialog.showConfirmationDialog(application.getPosMainWindow(), BUNDLE.getString("message.cekanjeNaPotpis"), 2);
  }

  private boolean checkForPaycard(Racun racun) {
    return racun.isPrepaid() || racun.isPaycard();
  }

  /**
   * Each call builds a new DetaljNaplate. The processor field is shared, so setDetaljNaplate has
   * to come before finish().
   */
  protected void saveDetaljNaplate(Racun racun) {
    DetaljNaplate detaljNaplate = new DetaljNaplate();
    detaljNaplate.setNaziv(DetaljiNaplateEnum.TERMINAL_CONFIRMATION.getName());
    detaljNaplate.setVrijednost("true");
    detaljNaplate.setNaplataRacuna(getNaplataRacuna(racun));
    saveDetaljNaplateProcessor.setDetaljNaplate(detaljNaplate);
    saveDetaljNaplateProcessor.finish();
  }

  private NaplataRacuna getNaplataRacuna(Racun racun) {
    // Only the NaplataRacuna that the service returns as first for the racun gets the confirmation
    // detail.
    NaplataRacuna naplataRacuna = naplataRacunaService.findFirstNaplataRacuna(racun);
    return naplataRacuna;
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    // Only the KagApplication is taken from the context; it supplies the parent window for the
    // signature dialog.
    this.application = (KagApplication) applicationContext.getBean("kagApplication");
  }

  public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
    this.naplataRacunaService = naplataRacunaService;
  }

  @Override
  protected TerminalRacunConfirmationFunkcijaArgumentsBuilder createBuilderInstance() {
    return TerminalRacunConfirmationFunkcijaArgumentsBuilder.getInstance();
  }

  public void setSaveDetaljNaplateProcessor(SaveDetaljNaplateProcessor saveDetaljNaplateProcessor) {
    this.saveDetaljNaplateProcessor = saveDetaljNaplateProcessor;
  }

  public void setPrintanjeRacunaProcessor(PrintanjeRacunaProcessor printanjeRacunaProcessor) {
    this.printanjeRacunaProcessor = printanjeRacunaProcessor;
  }
}
