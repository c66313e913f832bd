/*
 * Builds the parameter map for an A4 bill report and prints it directly to named printers through
 * the Java Print Service. getParameters fills the map once and caches it. It checks the bill and
 * the till's premises and device markings, then adds these entries to the superclass parameters: a
 * customer address block, the full bill number, the label, the optional logo, header and extra
 * info, and a foreign currency line. setEftPotvrdaIspis writes card payment fields under keys
 * taken from EftTerminalData, and setErrorText marks reversals. print sends the superclass
 * JasperPrint to each printer in printerNames on A4 media, without dialogs.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.print.eft.EftTerminalData;

import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrinterName;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;

/**
 * Subclasses pass the report name to the constructor; this class adds the A4 parameters and the
 * direct-to-printer output.
 */
public abstract class AlternateRacunPrinter extends RacunPrinter {

    protected AlternateRacunPrinter(String report) throws PrinterException{
        super(report);
    }

    @Override
    public AlternateRacunPrinter clone() {
        // Narrows the return type so callers get an AlternateRacunPrinter without casting.
        return (AlternateRacunPrinter) super.clone();
    }
    
    /**
     * Error text == EFT transakcija response
     */
    private void setErrorText(Map<String, Object> parameters, EftTerminalData eftTerminalData, String stornoTransactionId){
        String response = eftTerminalData.getErrorText();
        parameters.put(eftTerminalData.getErrorTextKey(), response);
        // A non-empty storno id overwrites the entry just written under the same key, so a
        // reversal shows "STORNO " followed by the response text.
        if(!UtilitiesText.isNullOrEmpty(stornoTransactionId)){
            parameters.put(eftTerminalData.getErrorTextKey(), "STORNO " + response);
        }
    }
    
    @Override
    void setEftPotvrdaIspis(Map<String, Object> parameters, NaplataRacuna naplataRacuna, int redoslijedNaplate){
        // Picks the terminal data for the payment at position redoslijedNaplate of the bill's
        // payments; every key below comes from that object, so the template field names follow it.
        EftTerminalData eftTerminalData = EftTerminalData.getData(naplataRacuna, redoslijedNaplate);
        String stornoTransactionId = eftTerminalData.getStornoTransactionId();
        
        //Puni se parametri templejta sa podacima o eft transakciji
        parameters.put(eftTerminalData.getTerminalIdKey(), eftTerminalData.getTerminalId());
        parameters.put(eftTerminalData.getCardIssuerKey(), eftTerminalData.getCardIssuer());
        parameters.put(eftTerminalData.getIznosKey(), eftTerminalData.getIznos());
        parameters.put(eftTerminalData.getPANKey(), eftTerminalData.getPAN());
        parameters.put(eftTerminalData.getTransactionIdKey(), eftTerminalData.getTransactionId());
        parameters.put(eftTerminalData.getAuthCodeKey(), eftTerminalData.getAuthCode());
        //Provjera remote terminal za ispis vremena transakcije
        String transactionTime = eftTerminalData.isRemoteCardTerminal() ?
            eftTerminalData.getTransactionTime() :
            eftTerminalData.getTransactionTime() + " " + eftTerminalData.getOnlyTransactionTime();

        // For a remote terminal getTransactionTime is used alone; otherwise getOnlyTransactionTime
        // is appended after a space.
        parameters.put(eftTerminalData.getTransactionTimeKey(), transactionTime);
        setErrorText(parameters, eftTerminalData, stornoTransactionId);
    }

    @Override
    public Map<String, Object> getParameters() throws PrinterException{
        // A filled map is returned as is, so later changes to the bill or till do not reach a
        // second call.
        if(!parameters.isEmpty()){
            return parameters;
        }
        // The bill is checked before the superclass builds its parameters from it.
        if(null == racun){
            throw new IllegalArgumentException();
        }
        // The local name shadows the inherited field; the method returns the superclass map with
        // the entries below added.
        Map<String, Object> parameters =  super.getParameters();
        
        // Both markings are required because they go into RacunWholeString and the printed bill
        // number; each missing one fails with its own bundle message.
        if(null == kasa.getOznakaPoslovnogProstora()){
            throw new PrinterException(BUNDLE, "error.oznakaPoslovnogProstora");
        }
        if(null == kasa.getOznakaNaplatnogUredjaja()){
            throw new PrinterException(BUNDLE, "error.oznakaNaplatnogUredaja");
        }

        String logoPath = getPrefs().get("LogoPath", "");
        
        // The extended layout is used only when both region and place are non-empty; the Boolean
        // is unboxed in the if below.
        Boolean useDodatnaPolja = isExtendedReport(detaljiNaplateKupca);
        parameters.put("UseDodatnaPolja", useDodatnaPolja);
        
        if(useDodatnaPolja) {
            boolean isDodInfoRacuna = kasaController.isDodatneInformacijeA4();
            parameters.put("IsDodInfoRacuna", isDodInfoRacuna);
            if(isDodInfoRacuna) {
               parameters.put("DodInfoRacuna", getDodatneInfoRacuna());
            }
        }
        
        // The till code is printed only for a non-fiscalized till that is not using the extended
        // layout.
        if (!kasa.isFiskalizacijaPrimjenjena() && !useDodatnaPolja) {
            parameters.put("Kasa", kasa.getSifra());            
        }
        
        if(kasa.isPrikazProtuvrijednosti()) {
            // With foreign currency A, domestic currency D, formatted rate 2.00 and currency B
            // this gives "A (1 D = 2.00 B)".
            parameters.put("StranaValuta", racun.getStranaValuta() + " (1 " + kasa.getDomacaValuta() + 
                    " = " + kasa.getFormatedTecaj() + " " + kasa.getValuta() + ")");
        }
        
        //Slika (logo) i header za A4
        parameters.put("useLogo", kasa.getPrintParametri().isKoristiImageA4());
        // The image is built only when the flag is set, and useLogo carries the same flag so the
        // template can leave the image out.
        parameters.put("IsHeader", kasa.getPrintParametri().isKoristiHeaderA4());
        if (kasa.getPrintParametri().isKoristiImageA4()) {
            parameters.put("Image", createLogoImage(kasa.getPrintParametri().getImageA4()));
        }

        // Bill 15 at premises P1 on device 3 gives "15-P1-3".
        parameters.put("RacunWholeString", getWholeredniBrojRacuna());
        parameters.put("KupacDetalji", createAlternateDetaljiKupca());

        // Line breaks in the label become spaces, so a two-line label prints on one line.
        String racunLabel = getRacunLabel(kontrolnaTraka).replace("\n", " ");
        parameters.put("RacunLabel", racunLabel);
        parameters.put("Racun", createRacunParametar());

        return parameters;
    }

    private String createRacunParametar(){
        StringBuilder stringBuilder = new StringBuilder();

        String redniBrojZaIspis = racun.getRedniBrojZaIspis(
                kasa.isFiskalizacijaPrimjenjena(),
                kasa.getOznakaNaplatnogUredjaja(),
                kasa.getOznakaPoslovnogProstora(),
                kasa.getFiskalniSustav());

        // A copy number above 1 is appended, so print 2 of number X reads "X - 2"; the first print
        // shows X alone.
        String racunStr = brojIspisa > 1 ? redniBrojZaIspis + " - " + brojIspisa : redniBrojZaIspis;
        stringBuilder.append(racunStr);

        return stringBuilder.toString();
    }

    private String getDodatneInfoRacuna(){
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.DOD_INFO_RACUNA,
            ParametarKaseKeyType.DOD_INFO_RACUNA_MESSAGE).getTextValue();
    }

    private String createAlternateDetaljiKupca(){
        StringBuilder kupacInfo = new StringBuilder();

        // Only the address line is skipped when empty; the other fields are skipped only when
        // null, so an empty value still adds its separator. The postcode ends with a space so the
        // city follows on the same line, e.g. "10000 Zagreb".
        String str = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_ADRESA.getName());
        kupacInfo.append(!UtilitiesText.isNullOrEmpty(str) ? str + "\n" : "");
        str = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName());
        kupacInfo.append(str != null ? str + " " : "");
        str = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_GRAD.getName());
        kupacInfo.append(str != null ? str + "\n" : "");
        str = detaljiNaplateKupca.get(DetaljiNaplateEnum.KUPAC_OIB.getName());
        kupacInfo.append(str != null ? str + "\n" : "");
        str = detaljiNaplateKupca.get(DetaljiNaplateEnum.ADRESA_REGIJA.getName());
        kupacInfo.append(str != null ? str + "\n" : "");
        str = detaljiNaplateKupca.get(DetaljiNaplateEnum.ADRESA_MJESTO.getName());
        kupacInfo.append(str != null ? str + "\n" : "");
        str = detaljiNaplateKupca.get(DetaljiNaplateEnum.ADRESA_ULICA.getName());
        kupacInfo.append(str != null ? str + "\n" : "");

        return kupacInfo.toString();
    }

    private String getWholeredniBrojRacuna(){
        StringBuilder sb = new StringBuilder();
        String delimiter = "-";
        
        sb.append(racun.getRedniBrojRacuna()).append(delimiter)
            .append(kasa.getOznakaPoslovnogProstora()).append(delimiter)
            .append(kasa.getOznakaNaplatnogUredjaja());
        
        return sb.toString();
    }
    
    private boolean isExtendedReport(Map<String,String> detaljiNaplateKupca) {
        // Both region and place must be non-empty; one alone keeps the standard layout.
        return !UtilitiesText.isNullOrEmpty(detaljiNaplateKupca.get(DetaljiNaplateEnum.ADRESA_REGIJA.getName())) && 
                !UtilitiesText.isNullOrEmpty(detaljiNaplateKupca.get(DetaljiNaplateEnum.ADRESA_MJESTO.getName()));
    }
    
    @Override
    public void print() throws PrinterException{
        // Printers are served in list order, and an exception on one stops the rest.
        for (String printerName : printerNames) {
            print(printerName);            
        }
    }
    
    private void print(String printerName) throws PrinterException{
        // A null name fails before any print service lookup.
        if(null == printerName){
            throw new PrinterException("Nije definiran printer!");
        }
        
        try {
            DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            PrintService service = getPrintService(flavor, printerName);
            if(null == service){
                throw new PrinterException(BUNDLE, "error.nijePronadenPrinter", new Object[]{printerName});
            }
            JasperPrint jasperPrint = super.getJasperPrint();
            PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
            PrintServiceAttributeSet pset = new HashPrintServiceAttributeSet();
            
            // The printer name attribute makes the exporter pick this service, and the request
            // asks for A4 paper.
            pset.add(service.getAttribute(PrinterName.class));
            aset.add(MediaSizeName.ISO_A4);
    
            JRExporter exporter = new JRPrintServiceExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, pset);
            exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, aset);
            // With both dialogs off the job goes straight to the printer without user input.
            exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
            exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);
            exporter.exportReport();
        } catch (JRException ex) {
            throw new PrinterException(ex);
        } catch (UserException ex){
            // A user error is shown in a touchscreen dialog before being rethrown wrapped, so the
            // caller still sees the failure.
            TouchscreenOptionDialog.showMessageDialog(null, ex.getMessage());
            throw ExceptionUtils.wrap(ex);
        }   
    }
}
