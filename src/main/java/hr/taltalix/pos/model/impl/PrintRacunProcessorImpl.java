/*
 * Prints a closed, paid racun on paper as one original plus any copies, through a RacunPrinter
 * that the caller sets. checkFinish rejects a missing printer, an open or unpaid racun, and a run
 * that would pass the register's print limit. doProcessorStuff then prepares the printer, getting
 * a QR image from the fiscal client when needed, and prints if the signature rules allow. It also
 * prints wellness barcodes on a racun's first printing, writes a print log, and stores the print
 * parameters and image. The racunPrinterFinished flag is shared state: it stops a second print and
 * decides whether parameters are stored.
 */
package hr.taltalix.pos.model.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.IspisRacuna;
import hr.taltalix.pos.data.IspisRacunaService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.LogPrint;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.WebPregledRacuna;
import hr.taltalix.pos.data.persistence.PosLogPrintService;
import hr.taltalix.pos.fiskalizacija.FiskalniRacun;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.fiskalizacija.si.factory.FiskalniRacunSIFactory;
import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.invoice_preview.SendMailStatus;
import hr.taltalix.pos.model.PrintRacunProcessor;
import hr.taltalix.pos.print.BarcodePrinter;
import hr.taltalix.pos.print.RacunPorezDataSource;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class PrintRacunProcessorImpl extends AbstractRacunProcessor implements PrintRacunProcessor
{
  private NaplataRacunaService naplataRacunaService;
  private RacunService racunService;
  private StavkaService stavkaService;
  /**
   * Number of prints in one run: the original plus brojKopija minus one copies. Below 1, nothing
   * is printed, logged or stored.
   */
  private int brojKopija;
  private RacunPrinter racunPrinter;
  private PosLogPrintService posLogPrintService;
  private IIIFiskalClient fiskalClient;
  private boolean isPotpisRequired;
  protected boolean hasToBeSendToInvoicePreview;
  private boolean forcePrintWithoutSignature;
  /**
   * Set true once this processor has printed. After that, canPrintRacun refuses to print again,
   * and only a finished print has its parameters stored.
   */
  private boolean racunPrinterFinished;
  protected KagApplication application;
  protected IspisRacunaService ispisRacunaService;
  /**
   * When true, spremanjePrintParametra stores nothing for this racun.
   */
  private boolean isRacunDuplikat;
  private CjenikService cjenikService;
  protected boolean resend;

  @Override
  protected void checkFinish() throws ProcessorException
  {
    super.checkFinish();
    if (null == racunPrinter)
    {
      throw new ProcessorException(BUNDLE, "error.printer.racunaNijePostavljen");
    }
    if (racun.isOtvoren())
    {
      throw new ProcessorException(BUNDLE, "error.racun.neSmijeBitiOtvoren");
    }

    // A limit of 0 or less means no limit. Otherwise the prints already made plus this run must
    // fit: with a limit of 3, 2 already printed and 2 asked, the total is 4 and the run fails.
    Integer maxBrojIspisaRacuna = kasa.getMaxBrojIspisaRacuna();
    if (maxBrojIspisaRacuna > 0 && racun.getBrojIspisa() + brojKopija > maxBrojIspisaRacuna)
    {
      throw new ProcessorException(BUNDLE, "error.printer.maxBrIspisaJe", new Object[]
      {
          maxBrojIspisaRacuna
      });
    }
    if (!naplataRacunaService.findNaplacen(racun))
    {
      throw new ProcessorException(BUNDLE, "error.racun.moraBitiNaplacen");
    }
  }

  @Override
  public void doProcessorStuff() throws ProcessorException
  {
    if (brojKopija < 1)
    {
      return;
    }
    // Both hold the count from before printing, because print() raises the racun's count.
    // brojIspisa goes into the log entry, and originalniBrojIspisa decides whether barcodes are
    // printed.
    int brojIspisa = racun.getBrojIspisa();
    int originalniBrojIspisa = racun.getBrojIspisa();
    // Configures the printer and, when needed, obtains the QR image before anything is printed.
    createRacunPrinter(racun, kasa);
    Map<String, Object> parameters = racunPrinter.getParameters();
    if (canPrintRacun())
    {
      printOriginal();
      printKopije(racun.getBrojIspisa());
      // The flag is set so isRacunPrinterFinished reports the print, and the racun is saved to
      // persist its raised print count.
      racunPrinterFinished = true;
      racunService.save(racun);
    }
    // Barcodes print only when the racun had never been printed before this run and is not
    // cancelled. This check does not depend on whether canPrintRacun allowed the racun itself to
    // print.
    if (originalniBrojIspisa == 0 && !racun.isStorniran())
    {
      printBarcode();
    }

    String napomena = BUNDLE.getString("message.original");
    // The note is chosen after printing. A first run of one print leaves the count at 1 and is
    // logged as original; any count above 1 is logged as a duplicate.
    if (racun.getBrojIspisa() > 1)
    {
      napomena = BUNDLE.getString("message.duplikat");
    }
    LogPrint logPrint = new LogPrint(kasa.getId(), racun.getId(), racun.getRedniBrojRacuna(), LogType.FISKALIZACIJA, brojIspisa, konobar.getKonobarPodaci(), kasa.getDatum(), new Date(), racun.getDatumVrijeme(),
        napomena);
    posLogPrintService.save(logPrint);
    spremanjePrintParametra(parameters);
  }

  protected void spremanjePrintParametra(Map<String, Object> parameters)
  {
    // Parameters are stored only for a print that really happened, and only when the racun is not
    // marked as a duplicate.
    if (!isRacunDuplikat && racunPrinterFinished)
    {
      // The print mode is taken from the first printer name only.
      RacunPrinter.PRINT_MODE printMode = racunPrinter.getPrintMode(racunPrinter.getPrinterNames()[0]);
      byte[] slika = getSlika(printMode, parameters);
      String parametersJSON = createParametersJSON(parameters);
      // An empty JSON string is stored as null.
      IspisRacuna ispisRacuna = new IspisRacuna(racun.getId(), printMode.toString(), UtilitiesText.isNullOrEmpty(parametersJSON) ? null : parametersJSON, slika);
      ispisRacunaService.save(ispisRacuna);
    }
  }

  protected String createParametersJSON(Map<String, Object> parameters)
  {
    // Works on a copy, so removing and replacing entries leaves the printer's own map untouched.
    Map<String, Object> newParameters = new HashMap<String, Object>(parameters);
    // The tax data source is swapped for its list so that plain data is serialized. The subreport
    // entry is then dropped entirely.
    RacunPorezDataSource obracunPorezaDataSource = (RacunPorezDataSource) newParameters.remove("ObracunPorezaDataSource");
    if (Objects.nonNull(obracunPorezaDataSource))
    {
      newParameters.put("ObracunPorezaDataSource", obracunPorezaDataSource.getLista());
    }
    newParameters.remove("ObracunPorezaSubreport");

    // Dates are written as day.month.year hours:minutes:seconds, and fields excluded by
    // BufferedImageExclusionStrategy are left out of the JSON.
    Gson gsonWithExclusion = new GsonBuilder().setDateFormat("dd.MM.yyyy HH:mm:ss").addSerializationExclusionStrategy(new BufferedImageExclusionStrategy()).create();
    return gsonWithExclusion.toJson(newParameters);
  }

  protected byte[] getSlika(RacunPrinter.PRINT_MODE printerMode, Map<String, Object> parameters)
  {
    // Mode names are compared as text. Any mode whose name sorts at or after TEXT, TEXT included,
    // stores no image.
    if (printerMode.toString().compareTo(String.valueOf(RacunPrinter.PRINT_MODE.TEXT)) >= 0)
    {
      return null;
    }
    // A non-null Image parameter selects the register's A4 image; otherwise the 80 image is used.
    if (Objects.nonNull(parameters.get("Image")))
    {
      return kasa.getPrintParametri().getImageA4();
    }
    else
    {
      return kasa.getPrintParametri().getImage80();
    }
  }

  private boolean canPrintRacun()
  {
    // Blocks a second print by the same processor.
    if (racunPrinterFinished)
    {
      return false;
    }
    // The signature only matters when it is required and the racun goes through the invoice
    // preview.
    if (!isPotpisRequired)
    {
      return true;
    }
    if (!hasToBeSendToInvoicePreview)
    {
      return true;
    }
    // The signature is looked up on the web preview for print number 0 and for the racun's
    // pre-invoice print count. With neither signed, printing goes on only when forced.
    if (!hasPotpis(0) && !hasPotpis(racun.getBrojIspisaPredracuna()))
    {
      return forcePrintWithoutSignature;
    }
    return true;
  }

  private void printOriginal()
  {
    // The original gets the next number after the prints already made, so 0 becomes 1.
    int brojIspisa = racun.getBrojIspisa();
    brojIspisa++;
    print(brojIspisa);
  }

  private void printKopije(int brojIspisa)
  {
    // Runs brojKopija minus one times, continuing from the number given. With brojKopija 3 and the
    // original at 1, the copies are 2 and 3.
    for (int i = 1; i < brojKopija; i++)
    {
      brojIspisa++;
      print(brojIspisa);
    }
  }

  private void print(int brojIspisa)
  {
    // The racun's count is raised before each print so each paper shows its own number. The count
    // is saved only after all prints, in doProcessorStuff.
    racun.setBrojIspisa(brojIspisa);
    racunPrinter.setRacun(racun);
    racunPrinter.setBrojIspisa(brojIspisa);
    racunPrinter.print();
  }

  private boolean hasPotpis(int brojIspisa)
  {
    // No preview, or a preview with a null or empty signature array, counts as unsigned.
    WebPregledRacuna wpr = stavkaService.findWPR(racun, brojIspisa);
    if (Objects.isNull(wpr))
    {
      return false;
    }
    byte[] potpis = wpr.getPotpis();
    return Objects.nonNull(potpis) && potpis.length > 0;
  }

  private RacunPrinter createRacunPrinter(Racun racun, Kasa kasa)
  {
    // Called first so any QR image is already on the racun when the racun is handed to the
    // printer.
    createQRIfNeeded();

    // racunPrinter must already be set, which checkFinish requires.
    racunPrinter.setRacun(racun);
    racunPrinter.setKasa(kasa);
    racunPrinter.setPotpisRequired(isPotpisRequired);
    racunPrinter.setTerminalData(terminalData);

    return racunPrinter;
  }

  private void createQRIfNeeded()
  {
    // No QR is requested in four cases: when application.isAtFiskalizacija() is true, when
    // fiscalization is not applied on the register, when the register's fiscal system is SI, or
    // when racun.isPrateciDokument() is true.
    if (application.isAtFiskalizacija())
    {
      return;
    }
    if (!kasa.isFiskalizacijaPrimjenjena())
    {
      return;
    }
    if (OznakaFiskalnogSustava.SI.name().equals(kasa.getOznakaFiskalnogSustava()))
    {
      return;
    }
    if (racun.isPrateciDokument())
    {
      return;
    }

    // An existing QR image is kept, so the fiscal client is called only for a racun without one.
    if (racun.getQrImage() == null)
    {
      try
      {
        // The request is built with the racun's own date and time and sent. The response's QR code
        // is then decoded from Base64 into image bytes.
        FiskalniRacun fiskalniRacun = FiskalniRacunSIFactory.getFactory().buildPretectedIdRequest(null, racun, kasa, null, null, null, racun.getDatumVrijeme());
        IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacun(fiskalniRacun);
        racun.setQrImage(Base64.decodeBase64(response.getQrCode()));
      }
      catch (IIIFiskalException e)
      {
        // Fiscal errors become a ProcessorException with the same message. Since this runs before
        // printing, nothing is printed when it fails.
        throw new ProcessorException(e.getMessage());
      }
    }
  }

  private void printBarcode()
  {
    // Barcode labels count 1, 2, 3 across all payments of the racun, not restarting per payment.
    int redniBroj = 1;

    List<NaplataRacuna> naplateRacuna = naplataRacunaService.findByRacun(racun);
    for (NaplataRacuna naplataRacuna : naplateRacuna)
    {
      Set<DetaljNaplate> detaljiNaplate = naplataRacuna.getDetalji();
      for (DetaljNaplate detaljNaplate: detaljiNaplate)
      {
         if (isDetaljNaplateWellnessBarcode(detaljNaplate))
         {
           BarcodePrinter barcodePrinter = new BarcodePrinter(kasa, racun, detaljNaplate.getVrijednost(), String.valueOf(redniBroj));
           // Barcodes go to the same printers as the racun.
           barcodePrinter.setPrinterNames(racunPrinter.getPrinterNames());
           barcodePrinter.print();
           redniBroj++;
         }
      }
    }
  }

  private boolean isDetaljNaplateWellnessBarcode(DetaljNaplate detaljNaplate)
  {
    String barkos = detaljNaplate.getNaziv();
    // Names shorter than 16 characters cannot match. For longer names, the first 16 characters are
    // compared with the WELLNESS_BARCODE name.
    if (barkos.length() < 16) return false;
    return detaljNaplate.getNaziv().substring(0, 16).equals(DetaljiNaplateEnum.WELLNESS_BARCODE.getName());
  }

  @Override
  public InvoicePreviewRacun getPureRacunData()
  {
    return null;
  }

  @Override
  public void setBrojKopija(int brojKopija)
  {
    this.brojKopija = brojKopija;
  }

  @Override
  public void setRacunPrinter(RacunPrinter racunPrinter)
  {
    this.racunPrinter = racunPrinter;
  }

  public RacunService getRacunService()
  {
    return racunService;
  }

  public void setRacunService(RacunService racunService)
  {
    this.racunService = racunService;
  }

  public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService)
  {
    this.naplataRacunaService = naplataRacunaService;
  }

  public void setPosLogPrintService(PosLogPrintService posLogPrintService)
  {
    this.posLogPrintService = posLogPrintService;
  }

  public void setFiskalClient(IIIFiskalClient fiskalClient)
  {
    this.fiskalClient = fiskalClient;
  }

  public void setStavkaService(StavkaService stavkaService)
  {
    this.stavkaService = stavkaService;
  }

  @Override
  public void setPotpisRequired(boolean isPotpisRequired)
  {
    this.isPotpisRequired = isPotpisRequired;
  }

  @Override
  public void setIsDuplikat(boolean isDuplikat)
  {
    this.isRacunDuplikat = isDuplikat;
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
  public boolean isRacunPrinterFinished()
  {
    return racunPrinterFinished;
  }

  @Override
  public void setResend(boolean resend)
  {
    this.resend = resend;
  }

  public void setApplication(KagApplication application)
  {
    this.application = application;
  }

  public void setCjenikService(CjenikService cjenikService)
  {
    this.cjenikService = cjenikService;
  }

  public void setIspisRacunaService(IspisRacunaService ispisRacunaService)
  {
    this.ispisRacunaService = ispisRacunaService;
  }

  private TerminalEft terminalData;

  /**
   * Card terminal data of the payment, printed on the racun; null when no terminal was used.
   */
  @Override
  public void setTerminalData(TerminalEft terminalData)
  {
    this.terminalData = terminalData;
  }

  protected boolean hasToBePrintAfterInvoicePreview;
  protected boolean waitForPotpisRequired;

  /**
   * Whether the racun is printed after it was sent to the invoice preview; kept for the invoice
   * preview processor, this processor prints on paper in any case.
   */
  @Override
  public void hasToBePrintAfterInvoicePreview(boolean hasToBePrintAfterInvoicePreview)
  {
    this.hasToBePrintAfterInvoicePreview = hasToBePrintAfterInvoicePreview;
  }

  /**
   * This processor prints on paper and sends no mail, so the status is "not sent".
   */
  @Override
  public SendMailStatus getSendMailStatus()
  {
    return new SendMailStatus(false, false);
  }

  @Override
  public void setWaitForPotpisRequired(boolean waitForPotpisRequired)
  {
    this.waitForPotpisRequired = waitForPotpisRequired;
  }
}
