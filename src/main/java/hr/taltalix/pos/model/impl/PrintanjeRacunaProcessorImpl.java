/*
 * Decides how many times a racun is printed and routes it either to the invoice preview or to
 * paper. The count is the highest copy number among the payment types of the registered payments,
 * plus the register's correction; a count of zero or less ends the run. print first hands the
 * racun to the invoice preview processor when that is enabled, and stops if that processor
 * finished. Otherwise the print processor prints the racun, and the order printer runs afterwards.
 * Subclasses supply both processors and doNonPrintingStuff, while the setters fill the state the
 * processors receive.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.PrintNarudzbaController;
import hr.taltalix.pos.model.PrintRacunProcessor;
import hr.taltalix.pos.model.PrintanjeRacunaProcessor;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PrintanjeRacunaProcessorImpl extends AbstractProcessor implements PrintanjeRacunaProcessor
{
  private static final Log LOGGER = LogFactory.getLog(PrintanjeRacunaProcessorImpl.class);
  /**
   * Payments are keyed by payment type. Putting a payment under an equal key replaces the earlier
   * one, so one payment per type is kept.
   */
  protected Map<VrstaNaplate, NaplataRacuna> naplateRacuna = new HashMap<VrstaNaplate, NaplataRacuna>();
  protected CjenikVrstaNaplateService cjenikVrstaNaplateService;
  protected PrintNarudzbaController printNarudzbaController;
  protected Racun racun;
  protected Konobar konobar;
  protected Kasa kasa;
  protected RacunPrinter racunPrinter;
  protected RacunPrinter invoicePreviewPrinter;
  protected List<NaplataRacuna> naplataRacunaList;
  private boolean isPotpisRequired;
  private boolean hasToBeSendToInvoicePreview;
  private boolean hasToBePrintAfterInvoicePreview;
  private TerminalEft terminalData;
  private boolean forcePrintWithoutSignature;
  /**
   * Holds the result of the last delegated processor, returned by both isPrintFinished and
   * isRacunPrinterFinished.
   */
  private boolean isRacunPrinterFinished;
  protected boolean resend;

  @Override
  protected void doProcessorStuff() throws ProcessorException
  {
    try
    {
      // A count of zero or less, for example no payments and no correction, prints nothing and
      // leaves the finished flag unchanged.
      int brojIspisa = getBrojIspisa();
      if (brojIspisa <= 0)
      {
        return;
      }
      print(brojIspisa);
    }
    catch (Exception e)
    {
      // Every failure is logged as fatal and rethrown wrapped with its own message, so callers
      // see only ProcessorException.
      if (LOGGER.isFatalEnabled())
      {
        LOGGER.fatal("Greška pri ispisu!", e);
      }
      throw new ProcessorException(e.getMessage(), e);
    }
  }

  private boolean sendToInvoicePreview()
  {
    if (hasToBeSendToInvoicePreview)
    {
      return executeSendToInvoicePreviewProcessor();
    }
    return false;
  }

  protected abstract void doNonPrintingStuff();

  protected void print(int brojIspisa)
  {
    // When the preview processor reports finished, neither a paper print nor an order print
    // follows.
    isRacunPrinterFinished = sendToInvoicePreview();
    if (isRacunPrinterFinished)
    {
      return;
    }

    // The flag is overwritten with the paper print result. The order printer runs next whether or
    // not the racun printed.
    isRacunPrinterFinished = executePrintProcessor(brojIspisa);
    printNarudzbaController.print(kasa, konobar.getId());
  }

  private boolean executeSendToInvoicePreviewProcessor()
  {
    PrintRacunProcessor invoicePreviewResendProcessor = getInvoicePreviewProcessor();
    invoicePreviewResendProcessor.setKasa(kasa);
    invoicePreviewResendProcessor.setKonobar(konobar);
    invoicePreviewResendProcessor.setRacun(racun);
    // The preview always gets one copy and its own printer. Terminal data and forced printing
    // without a signature are not passed on.
    invoicePreviewResendProcessor.setBrojKopija(1);
    invoicePreviewResendProcessor.setRacunPrinter(invoicePreviewPrinter);
    invoicePreviewResendProcessor.hasToBeSendToInvoicePreview(hasToBeSendToInvoicePreview);
    invoicePreviewResendProcessor.hasToBePrintAfterInvoicePreview(hasToBePrintAfterInvoicePreview);
    invoicePreviewResendProcessor.setResend(resend);
    invoicePreviewResendProcessor.setPotpisRequired(isPotpisRequired);
    invoicePreviewResendProcessor.finish();
    return invoicePreviewResendProcessor.isRacunPrinterFinished();
  }

  private boolean executePrintProcessor(int brojIspisa)
  {
    PrintRacunProcessor printRacunProcessor = getPrintRacunProcessor();
    printRacunProcessor.setKasa(kasa);
    printRacunProcessor.setKonobar(konobar);
    printRacunProcessor.setRacun(racun);
    printRacunProcessor.setRacunPrinter(racunPrinter);
    // The computed count is passed as the copy count.
    printRacunProcessor.setBrojKopija(brojIspisa);
    printRacunProcessor.setPotpisRequired(isPotpisRequired);
    printRacunProcessor.hasToBeSendToInvoicePreview(hasToBeSendToInvoicePreview);
    printRacunProcessor.forcePrintWithoutSignature(forcePrintWithoutSignature);
    printRacunProcessor.setTerminalData(terminalData);
    printRacunProcessor.finish();
    return printRacunProcessor.isRacunPrinterFinished();
  }

  protected abstract PrintRacunProcessor getPrintRacunProcessor();

  protected abstract PrintRacunProcessor getInvoicePreviewProcessor();

  private int getBrojIspisa() throws ProcessorException
  {
    // A null map means nothing to print.
    if (naplateRacuna == null)
    {
      return 0;
    }

    int brojKopija = 0;
    for (NaplataRacuna naplata : naplateRacuna.values())
    {
      // The copy count comes from the payment type found through the payment's price-list entry,
      // not from the map key.
      CjenikVrstaNaplate cjenikVrstaNaplate = cjenikVrstaNaplateService.findById(naplata.getCjenikVrstaNaplateId());
      VrstaNaplate vrstaNaplateFromDb = cjenikVrstaNaplate.getVrstaNaplate();
      int brojKopijaVP = vrstaNaplateFromDb.getBrojKopija();
      if (brojKopija < brojKopijaVP)
      {
        brojKopija = brojKopijaVP;
      }
    }
    // For example, cash with 1 copy and card with 2, plus a correction of 1, gives 2 + 1 = 3. With
    // no payments, the result is just the correction.
    return brojKopija + kasa.getBrojIspisaKorekcija();
  }

  @Override
  public void setNaplataRacuna(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate)
  {
    checkProcessorState();
    // Replaces any payments set before with this single one.
    naplateRacuna.clear();
    addNaplataRacuna(vrstaNaplate, naplataRacuna);
  }

  @Override
  public void setNaplateRacuna(List<NaplataDataHolder> naplataDataHolders)
  {
    checkProcessorState();
    // Replaces all earlier payments. A later holder with an equal payment type overwrites an
    // earlier one.
    naplateRacuna.clear();
    for (NaplataDataHolder naplataDataHolder : naplataDataHolders)
    {
      addNaplataRacuna(naplataDataHolder.getVrstaNaplate(), naplataDataHolder.getNaplataRacuna());
    }
  }

  @Override
  public void addNaplataRacuna(VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna)
  {
    checkProcessorState();
    naplateRacuna.put(vrstaNaplate, naplataRacuna);
  }

  @Override
  public void setRacun(Racun racun)
  {
    checkProcessorState();
    this.racun = racun;
  }

  @Override
  public void setKonobar(Konobar konobar)
  {
    checkProcessorState();
    this.konobar = konobar;
  }

  @Override
  public void setKasa(Kasa kasa)
  {
    checkProcessorState();
    this.kasa = kasa;
  }

  @Override
  public void setRacunPrinter(RacunPrinter racunPrinter)
  {
    checkProcessorState();
    this.racunPrinter = racunPrinter;
  }

  @Override
  public void setNaplataRacunaList(List<NaplataRacuna> naplataRacunaList)
  {
    checkProcessorState();
    this.naplataRacunaList = naplataRacunaList;
  }

  public void setPrintNarudzbaController(PrintNarudzbaController printNarudzbaController)
  {
    this.printNarudzbaController = printNarudzbaController;
  }

  public void setCjenikVrstaNaplateService(CjenikVrstaNaplateService cjenikVrstaNaplateService)
  {
    this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
  }

  @Override
  public void setPotpisRequired(boolean isPotpisRequired)
  {
    this.isPotpisRequired = isPotpisRequired;
  }

  @Override
  public boolean isPrintFinished()
  {
    return isRacunPrinterFinished;
  }

  @Override
  public void hasToBeSendToInvoicePreview(boolean hasToBeSendToInvoicePreview)
  {
    this.hasToBeSendToInvoicePreview = hasToBeSendToInvoicePreview;
  }

  @Override
  public void forcePrintWithoutSignature(boolean forcePrintWithoutSignature)
  {
    this.forcePrintWithoutSignature = forcePrintWithoutSignature;
  }

  @Override
  public void hasToBePrintAfterInvoicePreview(boolean hasToBePrintAfterInvoicePreview)
  {
    this.hasToBePrintAfterInvoicePreview = hasToBePrintAfterInvoicePreview;
  }

  @Override
  public void setTerminalData(TerminalEft terminalData)
  {
    this.terminalData = terminalData;
  }

  @Override
  public boolean isRacunPrinterFinished()
  {
    return isRacunPrinterFinished;
  }

  @Override
  public void setResend(boolean resend)
  {
    this.resend = resend;
  }

  public void setInvoicePreviewPrinter(RacunPrinter invoicePreviewPrinter)
  {
    this.invoicePreviewPrinter = invoicePreviewPrinter;
  }
}
