/*
 * Builds the A4 receipt variant of RacunPrinter and sends it to printers. getParameters extends
 * the parent's report parameters with business-premises checks, optional extended customer fields,
 * logo and header flags, and the composite receipt number; it returns the cached map once that is
 * filled. setEftPotvrdaIspis copies one card payment's terminal data into parameters keyed by
 * payment order. print() exports the Jasper report once per configured printer name, on A4 and
 * with no dialogs.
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

public abstract class AlternateRacunPrinter extends RacunPrinter {

    protected AlternateRacunPrinter( String report ) throws PrinterException {
        super( report );
    }

    /**
     * Narrows the parent's clone to this type so callers can copy a printer without casting.
     */
    @Override
    public AlternateRacunPrinter clone() {
        return (AlternateRacunPrinter) super.clone();
    }

    /**
     * Writes the terminal error text under this payment's key. When a storno transaction id is
     * present, the same key is overwritten with a prefixed value, so "declined" becomes "STORNO
     * declined".
     */
    private void setErrorText( Map<String, Object> parameters, EftTerminalData eftTerminalData, String stornoTransactionId ) {
        String response = eftTerminalData.getErrorText();
        parameters.put( eftTerminalData.getErrorTextKey(), response );
        if ( !UtilitiesText.isNullOrEmpty( stornoTransactionId ) ) {
            parameters.put( eftTerminalData.getErrorTextKey(), "STORNO " + response );
        }
    }

    /**
     * Each key carries the payment's order number, so two card payments on one receipt fill
     * separate slots such as EftIznos1 and EftIznos2 instead of overwriting each other.
     */
    @Override
    void setEftPotvrdaIspis( Map<String, Object> parameters, NaplataRacuna naplataRacuna, int redoslijedNaplate ) {
        EftTerminalData eftTerminalData = EftTerminalData.getData( naplataRacuna, redoslijedNaplate );
        String stornoTransactionId = eftTerminalData.getStornoTransactionId();
        parameters.put( eftTerminalData.getTerminalIdKey(), eftTerminalData.getTerminalId() );
        parameters.put( eftTerminalData.getCardIssuerKey(), eftTerminalData.getCardIssuer() );
        parameters.put( eftTerminalData.getIznosKey(), eftTerminalData.getIznos() );
        parameters.put( eftTerminalData.getPANKey(), eftTerminalData.getPAN() );
        parameters.put( eftTerminalData.getTransactionIdKey(), eftTerminalData.getTransactionId() );
        parameters.put( eftTerminalData.getAuthCodeKey(), eftTerminalData.getAuthCode() );
        parameters.put( eftTerminalData.getTransactionTimeKey(), eftTerminalData.getTransactionTime() );
        setErrorText( parameters, eftTerminalData, stornoTransactionId );
    }

    /**
     * Returns the existing parameter map as soon as it is non-empty, so the checks and puts below
     * run only until the map has been filled once.
     */
    @Override
    public Map<String, Object> getParameters() throws PrinterException {
        if ( !this.parameters.isEmpty() ) {
            return this.parameters;
        }
        // The receipt must be set before parameters are built; without it the call fails at once,
        // before the parent is asked.
        if ( null == racun ) {
            throw new IllegalArgumentException();
        }
        Map<String, Object> parameters = super.getParameters();
        // Both premises and device labels are required, because the composite receipt number below
        // is built from them.
        if ( null == kasa.getOznakaPoslovnogProstora() ) {
            throw new PrinterException( BUNDLE, "error.oznakaPoslovnogProstora" );
        }
        if ( null == kasa.getOznakaNaplatnogUredjaja() ) {
            throw new PrinterException( BUNDLE, "error.oznakaNaplatnogUredaja" );
        }
        getPrefs().get( "LogoPath", "" );
        // Extended layout is chosen only when the customer details carry both a region and a
        // place.
        Boolean useDodatnaPolja = isExtendedReport( detaljiNaplateKupca );
        parameters.put( "UseDodatnaPolja", useDodatnaPolja );
        if ( useDodatnaPolja ) {
            boolean isDodInfoRacuna = kasaController.isDodatneInformacijeA4();
            parameters.put( "IsDodInfoRacuna", isDodInfoRacuna );
            if ( isDodInfoRacuna ) {
                parameters.put( "DodInfoRacuna", getDodatneInfoRacuna() );
            }
        }
        // The register code goes on the receipt only for a non-fiscalized register that is also
        // not using the extended layout.
        if ( !kasa.isFiskalizacijaPrimjenjena() && !useDodatnaPolja ) {
            parameters.put( "Kasa", kasa.getSifra() );
        }
        // With the counter-value option on, the foreign-currency text is followed by the
        // register's formatted rate, as in "X (1 EUR = 7,53450 HRK) ".
        if ( kasa.isPrikazProtuvrijednosti() ) {
            parameters.put( "StranaValuta", racun.getStranaValuta() + " (1 EUR = " + kasa.getFormatedTecaj() + " HRK) " );
        }
        parameters.put( "useLogo", kasa.getPrintParametri().isKoristiImageA4() );
        parameters.put( "IsHeader", kasa.getPrintParametri().isKoristiHeaderA4() );
        // The logo image is built only when the A4 image option is on; otherwise the report gets
        // the flag set to false and no Image entry.
        if ( kasa.getPrintParametri().isKoristiImageA4() ) {
            parameters.put( "Image", createLogoImage( kasa.getPrintParametri().getImageA4() ) );
        }
        parameters.put( "RacunWholeString", getWholeredniBrojRacuna() );
        parameters.put( "KupacDetalji", createAlternateDetaljiKupca() );
        return parameters;
    }

    /**
     * Reads the configured message text for the additional receipt information; the lookup is
     * assumed to find a row, since its result is dereferenced directly.
     */
    private String getDodatneInfoRacuna() {
        return parametriKaseService.findByTypeAndKey( ParametarKaseType.DOD_INFO_RACUNA, ParametarKaseKeyType.DOD_INFO_RACUNA_MESSAGE )
                .getTextValue();
    }

    /**
     * Joins the customer address fields into one multi-line block. Postal code and city share a
     * line: "10000" and "City" give "10000 City\n". The street address line is skipped when null
     * or empty, while the later fields are skipped only when null, so an empty value still adds
     * its separator.
     */
    private String createAlternateDetaljiKupca() {
        StringBuilder kupacInfo = new StringBuilder();
        String value;

        value = detaljiNaplateKupca.get( DetaljiNaplateEnum.KUPAC_ADRESA.getName() );
        kupacInfo.append( ( !UtilitiesText.isNullOrEmpty( value ) ? value + "\n" : "" ) );

        value = detaljiNaplateKupca.get( DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName() );
        kupacInfo.append( ( value != null ? value + " " : "" ) );

        value = detaljiNaplateKupca.get( DetaljiNaplateEnum.KUPAC_GRAD.getName() );
        kupacInfo.append( ( value != null ? value + "\n" : "" ) );

        value = detaljiNaplateKupca.get( DetaljiNaplateEnum.KUPAC_OIB.getName() );
        kupacInfo.append( ( value != null ? value + "\n" : "" ) );

        value = detaljiNaplateKupca.get( DetaljiNaplateEnum.ADRESA_REGIJA.getName() );
        kupacInfo.append( ( value != null ? value + "\n" : "" ) );

        value = detaljiNaplateKupca.get( DetaljiNaplateEnum.ADRESA_MJESTO.getName() );
        kupacInfo.append( ( value != null ? value + "\n" : "" ) );

        value = detaljiNaplateKupca.get( DetaljiNaplateEnum.ADRESA_ULICA.getName() );
        kupacInfo.append( ( value != null ? value + "\n" : "" ) );

        return kupacInfo.toString();
    }

    /**
     * Joins the receipt ordinal, premises label and device label with hyphens: ordinal 15,
     * premises "PP1" and device "2" give "15-PP1-2".
     */
    private String getWholeredniBrojRacuna() {
        StringBuilder sb = new StringBuilder();
        String delimiter = "-";
        sb.append( racun.getRedniBrojRacuna() )
                .append( delimiter )
                .append( kasa.getOznakaPoslovnogProstora() )
                .append( delimiter )
                .append( kasa.getOznakaNaplatnogUredjaja() );
        return sb.toString();
    }

    /**
     * True only when region and place are both non-null and non-empty; a missing or empty value
     * for either selects the plain layout.
     */
    private boolean isExtendedReport( Map<String, String> detaljiNaplateKupca ) {
        return !( UtilitiesText.isNullOrEmpty( detaljiNaplateKupca.get( DetaljiNaplateEnum.ADRESA_REGIJA.getName() ) )
                || UtilitiesText.isNullOrEmpty( detaljiNaplateKupca.get( DetaljiNaplateEnum.ADRESA_MJESTO.getName() ) ) );
    }

    /**
     * Prints to the printer names in order; the first failure stops the loop, so later printers
     * get nothing.
     */
    @Override
    public void print() throws PrinterException {
        for ( String printerName : printerNames ) {
            print( printerName );
        }
    }

    /**
     * A null name fails at once. An unknown printer is skipped silently, because a null service
     * returns without printing.
     */
    private void print( String printerName ) throws PrinterException {
        if (null == printerName) {
            throw new PrinterException("Nije definiran printer!");
        }
        try {
            JasperPrint jasperPrint = super.getJasperPrint();
            DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
            PrintServiceAttributeSet pset = new HashPrintServiceAttributeSet();
            PrintService service = getPrintService( flavor, printerName );
            if ( null == service ) {
                return;
            }
            // The service attribute set holds the chosen printer's name, so the exporter targets
            // that printer; the request set fixes the paper to A4.
            pset.add( service.getAttribute( PrinterName.class ) );
            aset.add( MediaSizeName.ISO_A4 );
            JRExporter exporter = new JRPrintServiceExporter();
            exporter.setParameter( JRExporterParameter.JASPER_PRINT, jasperPrint );
            exporter.setParameter( JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, pset );
            exporter.setParameter( JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, aset );
            // Both dialogs are turned off, so printing runs without waiting for the operator.
            exporter.setParameter( JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE );
            exporter.setParameter( JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE );
            exporter.exportReport();
        } catch ( JRException e ) {
            throw new PrinterException( e );
        } catch ( UserException e ) {
            TouchscreenOptionDialog.showMessageDialog( null, e.getMessage() );
            throw ExceptionUtils.wrap( e );
        }
    }

}
