/*
 * Builds the text of an order slip for a 32-column printer from values filled in through the
 * setters. createReport returns an empty string when there are no items. Otherwise it appends a
 * header, an item block and an optional order note, echoes the text to standard output and returns
 * it. Label/value lines put the value at column 15 and two-column lines are 32 wide. When
 * boldSupport is on, the bold title and note are laid out at half width, 16 columns, and wrapped
 * in <b> tags. Labels come from the Reports resource bundle.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Template razred ispisa narudzba forme
 */
public class TemplateNarudzba60 extends AbstractBasicKasaReportTemplate {
    private String mjestoTroska;
    private String broj;
    private Date datumKase;
    private Date vrijemeIspisa;
    private String stol;
    private String konobar;
    private String kasa;
    private String komentarNarudzbe;
    private TemplateNarudzbaStavka[] stavke;
    /**
     * Loaded once per template instance; the country of the default locale picks the Reports
     * bundle.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Reports", Locale.getDefault().getCountry());
    /**
     * Column at which createFormattedLine starts the value: for example "Kasa:" is followed by the
     * register name starting at column 15 of the 32-column line.
     */
    private static final Integer VALUES_POSITION_INDEX = 15;


    public TemplateNarudzba60(boolean boldSupport) {
        super(boldSupport);
    }


    /**
     * The stavke array must be set before this is called. An empty array yields an empty slip with
     * no header.
     */
    @Override
    public String createReport() {
        StringBuilder stringBuilder = new StringBuilder();

        TemplateNarudzbaStavka[] stavke = getStavke();
        if (stavke.length == 0) {
            return "";
        }
        createReportHeader(stringBuilder);
        createReportStavke(stringBuilder, stavke);
        createKomentarNarudzbeLines(stringBuilder);
        System.out.println(stringBuilder);
        return stringBuilder.toString();
    }

    private void createReportHeader(StringBuilder stringBuilder) {
        if (boldSupport) {
            stringBuilder.append("<b>").append(titleLine()).append("</b>").append("\n");
        } else {
            stringBuilder.append(titleLine()).append("\n");
        }
        stringBuilder.append(mjestoTroskaLine()).append("\n");
        stringBuilder.append(kasaLine()).append("\n");
        stringBuilder.append(datumKaseLine()).append("\n");
        stringBuilder.append(vrijemeLine()).append("\n");
        // No newline is appended here because stolLine carries its own newline. It returns an
        // empty string when there is no table, so no blank line appears.
        stringBuilder.append(stolLine());
        stringBuilder.append(izdaoLine()).append("\n\n");
    }

    private void createKomentarNarudzbeLines(StringBuilder stringBuilder) {
        stringBuilder.append(komentarNarudzbeLines());
    }

    /**
     * Writes the column header with name on the left and quantity on the right, then a line with
     * the comment label, then the items.
     */
    private void createReportStavke(StringBuilder stringBuilder, TemplateNarudzbaStavka[] stavke) {
        stringBuilder.append(createStavkeHeaderLine()).append("\n");
        stringBuilder.append(buildStavkeString(stavke));
    }

    private String titleLine() {
        return createTwoColumnsBoldFormattedLine(getTitle(BUNDLE.getString("report.label.narudzba")), getBroj());
    }

    private String mjestoTroskaLine() {
        return createFormattedLine(BUNDLE.getString("report.label.mjestoTroska") + ":", getMjestoTroska());
    }

    private String kasaLine() {
        return createFormattedLine(BUNDLE.getString("report.label.kasa") + ":", getKasa());
    }

    private String datumKaseLine() {
        return createFormattedLine(BUNDLE.getString("report.label.datumKase") + ":", getDatumKase());
    }

    private String vrijemeLine() {
        return createFormattedLine(BUNDLE.getString("report.label.vrijemeRacuna") + ":", getVrijemeIspisa());
    }

    private String stolLine() {
        String stol = getStol();
        return (null != stol && !stol.isEmpty()) ? createFormattedLine(BUNDLE.getString("report.label.stol") + ":", stol) + "\n" : "";
    }


    private String izdaoLine() {
        return createFormattedLine(BUNDLE.getString("report.label.izdao") + ":", getKonobar());
    }

    private String createStavkeHeaderLine() {
        return (createTwoColumnsFormattedLine(BUNDLE.getString("report.label.naziv"), BUNDLE.getString("report.label.stavke.kolicina"))) +
                "\n" +
                BUNDLE.getString("report.label.komentar");
    }

    /**
     * Returns nothing for a null or empty note. Otherwise the Napomena label and the note are
     * broken into lines of 16 columns in bold mode or 32 otherwise. The whole block is wrapped in
     * <b> tags only in bold mode.
     */
    private String komentarNarudzbeLines() {
        if (UtilitiesText.isNullOrEmpty(komentarNarudzbe)) {
            return "";
        }
        int lineWidth = boldSupport ? 16 : 32;
        String napomena = UtilitiesText.getStringWithNewLine(BUNDLE.getString("report.label.napomena") + ":\n" + komentarNarudzbe, lineWidth);

        return UtilitiesText.wrapTextIfCondition(napomena, "<b>", "</b>", boldSupport);
    }

    /**
     * Exactly 32 characters; buildStavkeString relies on this length when it cuts a separator off.
     */
    private String lineSeparator() {
        return "--------------------------------";
    }

    /**
     * Puts label and value on one 32-column line, with the value starting at
     * VALUES_POSITION_INDEX.
     */
    private String createFormattedLine(String s1, String s2) {
        return UtilitiesText.getStringFormatedAtIndex(s1, s2, 32, VALUES_POSITION_INDEX);
    }

    private String createTwoColumnsFormattedLine(String s1, String s2) {
        return UtilitiesText.getLeftRightFormattedLine(s1, s2, 32);
    }

    /**
     * Half of the normal 32-column width; used for the title line, which is bold when boldSupport
     * is on.
     */
    private String createTwoColumnsBoldFormattedLine(String s1, String s2) {
        return UtilitiesText.getLeftRightFormattedLine(s1, s2, 16);
    }


    /**
     * Each item is followed by a separator line. For an item with hasSpecificPopust, the previous
     * separator and its newline are cut off first. The builder ends with 32 dashes plus a newline,
     * so deleting from length minus 33 to length removes exactly those 33 characters, and the item
     * continues the block above it. If the first item has that flag, the opening separator is the
     * one removed.
     */
    private String buildStavkeString(TemplateNarudzbaStavka[] stavke) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(lineSeparator()).append("\n");
        for (TemplateNarudzbaStavka stavka : stavke) {
            if (stavka.isHasSpecificPopust()) {
                stringBuilder.delete(stringBuilder.length() - 32 - 1, stringBuilder.length());
            }
            stringBuilder.append(stavkaDetails(stavka));
            stringBuilder.append(lineSeparator()).append("\n");
        }
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    private String stavkaDetails(TemplateNarudzbaStavka stavka) {
        StringBuilder stringBuilder = new StringBuilder();
        String grupa = stavka.getGrupa();
        String naziv = stavka.getNaziv();
        // A cancelled item gets the storno label on its own line, indented with " -", directly
        // under the name.
        String appendedStorno = stavka.getStorniranaStavka() ? "\n -" + BUNDLE.getString("report.storno") : "";
        String komentar = stavka.getKomentar();
        String slikovniKomentar = stavka.getSlikovniKomentar();
        if (null != grupa) {
            if (boldSupport) {
                stringBuilder.append("<b>").append(grupa).append("</b>").append("\n");
            } else {
                stringBuilder.append(grupa).append("\n");
            }
        }
        // Items with hasSpecificPopust print the name alone, without the quantity column. All
        // other items get the name on the left and the quantity on the right of a 32-column line.
        stringBuilder.append(stavka.isHasSpecificPopust() ?
                naziv + appendedStorno :
                createTwoColumnsFormattedLine(naziv + appendedStorno, stavka.getKolicina())).append("\n");
        // Text comment and picture comment each get their own line, and each is skipped when null.
        if (null != komentar) {
            stringBuilder.append(komentar).append("\n");
        }
        if (null != slikovniKomentar) {
            stringBuilder.append(slikovniKomentar).append("\n");
        }
        return stringBuilder.toString();
    }


    private String getMjestoTroska() {
        return mjestoTroska;
    }

    public void setMjestoTroska(String mjestoTroska) {
        this.mjestoTroska = mjestoTroska;
    }

    /**
     * Formats only the date part of vrijemeIspisa with the default date format; createReport does
     * not use it.
     */
    public String getDatumIspisa() {
        return UtilitiesDate.format(vrijemeIspisa, UtilitiesDate.DEFAULT_DATE_FORMAT);
    }


    /**
     * Time only, as HH:mm:ss. The slip's date line comes from datumKase instead.
     */
    public String getVrijemeIspisa() {
        return UtilitiesDate.format(vrijemeIspisa, new SimpleDateFormat("HH:mm:ss"));
    }

    public void setVrijemeIspisa(Date vrijemeIspisa) {
        this.vrijemeIspisa = vrijemeIspisa;
    }

    public String getStol() {
        return stol;
    }

    public void setStol(String stol) {
        this.stol = stol;
    }

    public String getKonobar() {
        return konobar;
    }

    public void setKonobar(String konobar) {
        this.konobar = konobar;
    }

    @Override
    public String getKasa() {
        return kasa;
    }

    @Override
    public void setKasa(String kasa) {
        this.kasa = kasa;
    }

    public void setKomentarNarudzbe(String komentarNarudzbe) {
        this.komentarNarudzbe = komentarNarudzbe;
    }

    private String getKomentarNarudzbe() {
        return komentarNarudzbe;
    }

    public String getBroj() {
        return broj;
    }

    public void setBroj(String broj) {
        this.broj = broj;
    }

    /**
     * Returns null when no register date was set; otherwise returns the date in the default date
     * format.
     */
    public String getDatumKase() {
        return null == datumKase ? null : UtilitiesDate.format(datumKase, UtilitiesDate.DEFAULT_DATE_FORMAT);
    }

    public void setDatumKase(Date datumKase) {
        this.datumKase = datumKase;
    }

    public TemplateNarudzbaStavka[] getStavke() {
        return stavke;
    }

    public void setStavke(TemplateNarudzbaStavka[] stavke) {
        this.stavke = stavke;
    }

    /**
     * Returns its argument unchanged.
     */
    private String getTitle(String s) {
        return s;
    }

}
