/*
 * Renders an error card-payment slip as text from print parameters and EFT transaction data. The
 * header holds a centered receipt header, the merchant and terminal ids, the date-time and the
 * transaction number. The body holds the cardholder, issuer and PAN, a bold amount line, a bold
 * line with the label from report.label.odbijena, and the centered error text, and the footer
 * holds a fixed info message and the receipt footer. Widths live in protected fields that a
 * subclass constructor can overwrite, and every formatter reads them when it runs.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.PrintParametri;
import hr.taltalix.pos.print.eft.EftTransactionData;

import java.util.ResourceBundle;

public class TemplateSlipError80 {

    private static final ResourceBundle BUNDLE_REPORTS = UtilitiesText.getResourceBundleForName("Reports");

    private final PrintParametri printParametri;
    private final boolean boldSupport;
    private final EftTransactionData data;
    private final boolean isStorno;

    /**
     * The bold width is half the plain width in both layouts (20 of 40, 16 of 32), and bold lines
     * are formatted against that smaller width.
     */
    protected int lineWidth;
    protected int boldLineWidth;
    /**
     * This is the column where values start in key/value lines, and the narrow subclass leaves it
     * at 20.
     */
    protected int index;

    public TemplateSlipError80(final PrintParametri printParametri, final EftTransactionData data,
                               final boolean boldSupport, final boolean isStorno) {
        this.printParametri = printParametri;
        this.data = data;
        this.boldSupport = boldSupport;
        this.isStorno = isStorno;
        this.lineWidth = 40;
        this.boldLineWidth = 20;
        this.index = 20;
    }

    public String buildString() {

        // The sections are joined by single newlines and the report ends with two.
        final String report = getHeader() + "\n" + getBody() + "\n" + getFooter() + "\n\n";

        // Every call to buildString also writes the whole report to standard output.
        System.out.println(report);

        return report;
    }

    private String getHeader() {

        final StringBuilder header = new StringBuilder();

        final String midLabel = BUNDLE_REPORTS.getString("report.label.merchantIdShort") + ": ";
        final String tidLabel = BUNDLE_REPORTS.getString("report.label.terminalIdShort") + ": ";
        final String datumVrijemeLabel = BUNDLE_REPORTS.getString("report.label.datumVrijeme") + ":";
        final String brojTransakcijeLabel = BUNDLE_REPORTS.getString("report.label.brojTransakcijeShort") + ":";

        final String racunHeader = getCentered(printParametri.getRacunHeader());
        // The merchant and terminal ids share one line, with the merchant part in the key position
        // and the terminal part placed at index.
        final String midTidLine = createStringFormatedAtIndexLine(midLabel + data.getMerchantId(), tidLabel + data.getTerminalId());
        final String datumVrijemeLine = createStringFormatedAtIndexLine(datumVrijemeLabel, data.getTransactionDateTime());
        final String brojTransakcijeLine = createStringFormatedAtIndexLine(brojTransakcijeLabel, data.getTransactionId());

        header
                .append(racunHeader).append("\n\n")
                .append(midTidLine).append("\n")
                .append(datumVrijemeLine).append("\n")
                .append(brojTransakcijeLine).append("\n");

        return header.toString();
    }

    private String getBody() {

        final StringBuilder body = new StringBuilder();

        final String cardHolderLine = data.getCardHolder();
        final String cardIssuerLine = data.getCardIssuer();
        final String PANLine = data.getPAN();
        // The storno label is used as it stands, while the purchase label gets a colon appended.
        final String tipTransakcije = isStorno ? BUNDLE_REPORTS.getString("report.stornoSmall") :
                BUNDLE_REPORTS.getString("report.label.kupovina") + ":";
        // The authorized amount is right-aligned against the label within the bold width, and bold
        // markers are then added when supported.
        final String kupovinaLine = createBoldLeftRightFormattedLine(tipTransakcije, data.getAuthorizedAmount());
        final String odbijenaLine = getBoldCenteredLine(BUNDLE_REPORTS.getString("report.label.odbijena"));
        final String errorLine = getCentered(data.getErrorText());

        body
                .append(cardHolderLine).append("\n")
                .append(cardIssuerLine).append("\n")
                .append(PANLine).append("\n\n")
                .append(kupovinaLine).append("\n\n")
                .append(odbijenaLine).append("\n\n")
                .append(errorLine).append("\n");

        return body.toString();
    }

    private String getFooter() {
        final String info = getCentered(BUNDLE_REPORTS.getString("report.message.slipFooterInfo"));
        final String racunFooter = getCentered(printParametri.getRacunFooter());

        return info + "\n\n" + racunFooter;
    }

    private String createStringFormatedAtIndexLine(final String key, final String value) {
        return UtilitiesText.getStringFormatedAtIndex(key, value, lineWidth, index);
    }

    private String getCentered(final String value) {
        return UtilitiesText.getCentered(value, lineWidth);
    }

    private String createBoldLeftRightFormattedLine(final String left, final String right) {
        return setBoldMarkers(UtilitiesText.getLeftRightFormattedLine(left, right, boldLineWidth));
    }

    private String getBoldCenteredLine(final String value) {
        return setBoldMarkers(UtilitiesText.getCentered(value, boldLineWidth));
    }

    private String setBoldMarkers(final String text) {
        // With bold support the formatted text is wrapped in <b> and </b>, and without it the text
        // is returned unchanged.
        return boldSupport ? "<b>" + text + "</b>" : text;
    }
}
