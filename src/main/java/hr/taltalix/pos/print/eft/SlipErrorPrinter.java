/*
 * Prints the error slip for a failed card transaction. getParameters fills a map for the
 * SlipErrorReport Jasper layout from the print settings and the transaction data. The two text
 * models build the same slip as plain text for the 80 and 60 width layouts. When there is no
 * transaction data, each text model prints only a centered declined label.
 */
package hr.taltalix.pos.print.eft;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.PrintParametri;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.TemplateSlipError60;
import hr.taltalix.pos.model.TemplateSlipError80;
import hr.taltalix.pos.print.AbstractPrinter;
import hr.taltalix.pos.print.PrintSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;

public class SlipErrorPrinter extends AbstractPrinter {

    /**
     * Loaded once per class, so every instance reads labels from the same Reports bundle.
     */
    private static final ResourceBundle BUNDLE_REPORTS = UtilitiesText.getResourceBundleForName("Reports");

    protected PrintParametri printParametri;
    protected EftTransactionData data;
    /**
     * Fixed at construction; it picks the reversal or purchase wording in both the Jasper
     * parameters and the text templates.
     */
    private final boolean isStorno;

    public SlipErrorPrinter(final PrintParametri printParametri, final EftTransactionData data, final boolean isStorno) {
        super("reports/SlipErrorReport.jasper");
        this.printParametri = printParametri;
        this.data = data;
        this.isStorno = isStorno;
    }

    @Override
    public Map<String, Object> getParameters() throws PrinterException {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IsHeader80", printParametri.isKoristiHeader80());
        parameters.put("RacunHeader", printParametri.getRacunHeader());
        // Without transaction data, only the header, footer and transaction type keys are set, so
        // the report gets no value for the card and error fields.
        if (Objects.nonNull(data)) {
            parameters.put("MID", data.getMerchantId());
            parameters.put("TID", data.getTerminalId());
            parameters.put("DatumVrijeme", data.getTransactionDateTime());
            parameters.put("BrojTransakcije", data.getTransactionId());
            parameters.put("CardHolder", data.getCardHolder());
            parameters.put("CardIssuer", data.getCardIssuer());
            parameters.put("PAN", data.getPAN());
            parameters.put("Iznos", data.getAuthorizedAmount());
            parameters.put("PorukaGreske", data.getErrorText());
        }
        parameters.put("RacunFooter", printParametri.getRacunFooter());
        // The label gets a trailing colon, so with isStorno true the value is the
        // report.stornoSmall text followed by ":".
        parameters.put("TipTransakcije", isStorno ? BUNDLE_REPORTS.getString("report.stornoSmall") + ":" : BUNDLE_REPORTS.getString("report.label.kupovina") + ":");
        return parameters;
    }

    /**
     * Generira i vraća ispis potvrde POS-a
     */
    @Override
    protected String getTextReportModel80(final String printerName) throws JRException, UserException {
        // Null data skips the template and returns just the declined label, centered in 40
        // columns.
        if (Objects.isNull(data)) {
            return UtilitiesText.getCentered(BUNDLE_REPORTS.getString("report.label.odbijena"), 40);
        }
        // Bold support is looked up per printer name, so the template can decide whether to emit
        // bold markup.
        final boolean boldSupport = PrintSupport.isBoldSupported(printerName);
        TemplateSlipError80 templateSlipError = new TemplateSlipError80(printParametri, data, boldSupport, isStorno);
        return templateSlipError.buildString();
    }

    /**
     * Generira i vraća ispis potvrde POS-a
     */
    @Override
    protected String getTextReportModel60(final String printerName) throws JRException, UserException {
        if (Objects.isNull(data)) {
            // Same fallback as the 80 model, centered in 32 columns instead.
            return UtilitiesText.getCentered(BUNDLE_REPORTS.getString("report.label.odbijena"), 32);
        }
        final boolean boldSupport = PrintSupport.isBoldSupported(printerName);
        TemplateSlipError60 templateSlipError = new TemplateSlipError60(printParametri, data, boldSupport, isStorno);
        return templateSlipError.buildString();
    }

    @Override
    protected JRDataSource getDataSource() throws PrinterException {
        // No data source is supplied, so the transaction values from this class reach the report
        // only through getParameters.
        return null;
    }

}
