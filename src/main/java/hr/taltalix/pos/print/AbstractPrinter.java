/*
 * Fills compiled Jasper reports and sends them to one or more printers, with subclasses supplying
 * the report parameters, the data source and the 60- or 80-column text models. Target printer
 * names come from a pipe-separated preference value stored under a key, with an optional second
 * key used as a fallback. setPrinterNameByKey or setPrinterNames must run before print, createJobs
 * or printViaPrintDriver, because printerNames starts empty and those loops then do nothing. For
 * each name a fresh ReportPrinter is configured through PrintSupport, and building its text setup
 * asks the subclass for the text model so embedded QR payloads can be turned into printer codes.
 * Preview shows the filled report in a modal dialog with a reused cancel button.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.print.Job;
import hr.taltalix.common.print.Printable;
import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.print.PrinterInterfaceMode;
import hr.taltalix.common.print.PrinterMode;
import hr.taltalix.common.print.ReportPrinter;
import hr.taltalix.common.print.TextPrinterSetup;
import hr.taltalix.common.ui.ErrorManagerAwareDialog;
import hr.taltalix.common.ui.JButtonCancel;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesFile;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.common.utilities.UtilitiesTouchScreen;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JDialog;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRPropertiesHolder;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.swing.JRViewer;

import org.springframework.util.Assert;

/**
 * Tiskanje serializiranih podataka u izvještaja uz podršku parsiranja u tekstualni ili grafički izvještaj kako bi se moglo
 * vršiti tiskanje iz drivera ili direktno u porta osobnog računala
 */
public abstract class AbstractPrinter implements Printable {
    /**
     * Bundle chosen by the default locale's country; it supplies the "printer not found" message
     * and both preview titles.
     */
    private final ResourceBundle BUNDLE =
            UtilitiesText.getResourceBundleForName("CommonsBundle", Locale.getDefault().getCountry());
    //printer configuration
    protected String[] printerNames = new String[0];
    /**
     * Path of the compiled report, already passed through getlocalisedReport; getJasperReport
     * loads it and getJasperPrint fills it.
     */
    protected String report = null;
    /**
     * Classpath path of the text report, localised by its setter and read by
     * getTextReportInputStream.
     */
    protected String textReportFilename = null;
    /**
     * Created on the first preview and then reused by every later preview of this object.
     */
    private JButton cancelButton;
    /**
     * Window that the cancel button closes; getCancelButton replaces it on every preview.
     */
    private Window cancelButtonWindow;
    protected boolean kontrolnaTraka = false;
    /**
     * When true, and the printer is in text mode, drawer escape codes are appended to the
     * post-print codes in getTextPrinterSetup.
     */
    protected boolean useLadicaCodes = false;
    /**
     * Port override for printers not in port mode; when left null, the port from
     * PrintSupport.getTextPrinterPort is used instead.
     */
    protected String printerPort;

    /**
     * Assert rejects a null path, and the stored path is the localised one.
     */
    public AbstractPrinter(String report) {
        Assert.notNull(report);
        this.report = getlocalisedReport(report);
    }

    public String getName() {
        return report;
    }

    /**
     * Loads from the file system path in report; a missing or unreadable file surfaces as
     * JRException.
     */
    public net.sf.jasperreports.engine.JasperReport getJasperReport() throws net.sf.jasperreports.engine.JRException {
        return (net.sf.jasperreports.engine.JasperReport)JRLoader.loadObjectFromFile(report);
    }

    public String[] getPrinterNames() {
        return printerNames;
    }

    /**
     * Null and empty arrays are rejected; the array is stored as given, so later changes to the
     * caller's array change the target printers.
     */
    public void setPrinterNames(String[] printerNames) {
        Assert.notNull(printerNames);
        Assert.notEmpty(printerNames);
        this.printerNames = printerNames;
    }

    /**
     * An empty default means the key's own value is never replaced by a fallback key.
     */
    public void setPrinterNameByKey(String key) throws PrinterException {
        setPrinterNameByKey(key, "", null);
    }

    public void setPrinterNameByKeyDefault(String key,String defaultPrinter) throws PrinterException {
        setPrinterNameByKey(key, defaultPrinter, null);
    }

    /**
     * If the lookup throws, both printerNames and printerPort keep their previous values, because
     * the assignments come after it.
     */
    public void setPrinterNameByKey(String key,String defaultPrinter, String printerPort) throws PrinterException {
        Assert.notNull(key);
        String[] printerNames = getPrinterNamesFromRegistry(key,defaultPrinter);
        this.printerNames = printerNames;
        this.printerPort = printerPort;
    }

    /**
     * Reads the preferences node of KonfiguracijaPrintera, so keys are shared with the printer
     * configuration screen.
     */
    public String[] getPrinterNamesFromRegistry(String key,String defaultPrinter) {
        Preferences prefs = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
        String[] printerNamesDefault = getPrinterNames(key, defaultPrinter, prefs);
        // Splitting "" yields [""] and splitting "|" yields an empty array, so both an unset key
        // and a value of only separators count as not configured.
        if (null == printerNamesDefault || printerNamesDefault.length == 0
                || (printerNamesDefault.length == 1 && printerNamesDefault[0].isEmpty())) {
            throw new PrinterException(BUNDLE,"error.nijePronadenPrinterZa", new Object[]{key});
        }
        return printerNamesDefault;
    }

    public String[] getPrinterNames(String key, String defaultPrinter, Preferences prefs) {
        String[] printerNames;
        // A stored value "A|B" becomes ["A","B"]; trailing empty entries are dropped by split.
        printerNames = prefs.get(key, "").split("\\|");
        // The fallback applies only when the first entry is empty and a default is given, and that
        // default is itself a preference key, not a printer name; the length check runs first, so
        // an empty array never reaches printerNames[0].
        if (null == printerNames || printerNames.length == 0 || (printerNames[0].isEmpty() && !defaultPrinter.isEmpty())) {
            printerNames = prefs.get(defaultPrinter, "").split("\\|");
        }
        return printerNames;
    }

    /**
     * Same lookup and "not configured" rule as getPrinterNamesFromRegistry, but with no fallback
     * key.
     */
    protected String[] getPrinterByKey(String key) {
        Preferences prefs = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
        String[] printerNames = prefs.get(key, "").split("\\|");
        if (null == printerNames || printerNames.length == 0
                || (printerNames.length == 1 && printerNames[0].isEmpty())) {
            throw new PrinterException(BUNDLE,"error.nijePronadenPrinterZa", new Object[]{key});
        }
        return printerNames;
    }

    /**
     * A null or empty model comes back as "", so getTextPrinterSetup can test isEmpty without a
     * null check.
     */
    public String getTextReportContent(String printerName, String printerType) throws PrinterException {
        try {
            String report = loadTextReportBuilder(printerName, printerType);
            return null == report || report.isEmpty() ? "" : report;
        } catch (JRException e) {
            throw new PrinterException(e);
        }
    }

    public void setTextReportFilename(String textReportFilename) {
        this.textReportFilename = getlocalisedReport(textReportFilename);
    }
    
    

    /**
     * For country "hr" the path is returned unchanged; otherwise the lowercase country is inserted
     * after the first "reports/", so with country DE "reports/racun.jasper" becomes
     * "reports/de/racun.jasper", used only if that file exists.
     */
    public String getlocalisedReport(String reportFilename) {
    	String locale = Locale.getDefault().getCountry().toLowerCase();
    	
    	if( locale.equals("hr")) {
    		return reportFilename;
    	}
    	    	
    	// replaceFirst treats its first argument as a regular expression; "reports/" contains no
    	// special characters, so it matches literally.
    	String localisedReportFilename = reportFilename.replaceFirst("reports/", "reports/"+locale+"/");
    	
    	if( UtilitiesFile.fileExists(localisedReportFilename)) {
    		return localisedReportFilename;
    	} else {
    		// A missing localised file is only logged to standard output, and printing continues
    		// with the base report.
    		System.out.println("ERROR missing Report "+localisedReportFilename);
    		return reportFilename;
    	}
	}

	/**
	 * getResourceAsStream returns null when the resource is not on the classpath.
	 */
	protected InputStream getTextReportInputStream() throws IOException {
        return getClass().getClassLoader().getResourceAsStream(textReportFilename);
    }

    /**
     * fillReport with a String loads the report from that file name; parameters are built before
     * the data source.
     */
    public JasperPrint getJasperPrint() throws JRException, PrinterException, UserException {
        final Map<String, Object> parameters = getParameters();
        JRDataSource dataSource = getDataSource();
        return JasperFillManager.fillReport(report, parameters, dataSource);
    }
    protected abstract Map<String, Object> getParameters() throws PrinterException, UserException;
    protected abstract JRDataSource getDataSource() throws PrinterException;
    /**
     * Overridable hook; by default it dispatches on the tape width to the 60- or 80-column model.
     */
    protected String loadTextReportBuilder(String printerName, String trakaPrintera) throws JRException, UserException {
        return getStringTextReportModel(printerName, trakaPrintera);
    }
    protected abstract String getTextReportModel80(String printerName) throws JRException, UserException;
    protected abstract String getTextReportModel60(String printerName) throws JRException, UserException;

    protected String getStringTextReportModel(String printerName, String trakaPrintera) throws JRException, PrinterException, UserException {
        // Only the exact value "60" selects the narrow model; any other width, such as "80" or
        // "58", uses the 80-column model.
        if(trakaPrintera.equals("60")) {
           return getTextReportModel60(printerName);
        }
        return getTextReportModel80(printerName);
    }

    /**
     * One job per configured printer, in the same order as printerNames; an empty printerNames
     * yields an empty array.
     */
    public Job[] createJobs() {
        Job[] jobs = new Job[printerNames.length];
        int i = 0;
        for (String printerName : printerNames) {
            jobs[i++] = createJob(printerName);
        }
        return jobs;
    }
    /**
     * Stvaranje posla za ispis
     * @param printerName ime printera
     * @return Job za ispis
     */
    protected Job createJob(String printerName) {
        // Each call builds a new ReportPrinter, so no printer settings are shared between jobs.
        ReportPrinter reportPrinter = getReportPrinter(printerName);
        return reportPrinter.createJob(this);
    }

    /**
     * The same job object is passed to the ReportPrinter of every configured printer.
     */
    public void printViaPrintDriver(boolean textReportMode, Job job) {
        for (ReportPrinter reportPrinter : getReportPrinters()) {
            reportPrinter.printViaPrintDriver(textReportMode, this, job);
        }
    }
    public void print() {
        for (ReportPrinter reportPrinter : getReportPrinters()) {
            reportPrinter.print(this);
        }
    }
    /**
     * Forces text mode, overriding the graphic mode that getReportPrinter may have chosen for a
     * printer.
     */
    public void printTekstualMode() {
        for (ReportPrinter reportPrinter : getReportPrinters()) {
            reportPrinter.setPrinterMode(PrinterMode.TEXT_MODE);
            reportPrinter.print(this);
        }
    }

    private ReportPrinter[] getReportPrinters() {
        ReportPrinter[] reportPrinters = new ReportPrinter[printerNames.length];
        int i = 0;
        for (String printerName : printerNames) {
            reportPrinters[i++] = getReportPrinter(printerName);
        }
        return reportPrinters;
    }

    /**
     * The printer type is set before the text setup is built, because getTextPrinterSetup passes
     * it on to pick the 60- or 80-column model.
     */
    private ReportPrinter getReportPrinter(String printerName) {
        ReportPrinter reportPrinter = new ReportPrinter();

        reportPrinter.setMultiThreadSupported(getMultiThreadSupported());
        // Printers in port mode are written to directly; all others go through the system driver.
        reportPrinter.setPrinterInterfaceMode(PrintSupport.isPortMode(printerName) ? PrinterInterfaceMode.DIRECT_MODE : PrinterInterfaceMode.DRIVER_MODE);
        reportPrinter.setPrinterMode(PrintSupport.isTextReportMode(printerName) ? PrinterMode.TEXT_MODE : PrinterMode.GRAPHIC_MODE);
        reportPrinter.setPrinterType(PrintSupport.getTipTrake(printerName));
        reportPrinter.setPrinterName(printerName);
        reportPrinter.setTextPrinterSetup(getTextPrinterSetup(printerName, reportPrinter.getPrinterType()));
        return reportPrinter;
    }

    /**
     * Identifikacija podrške multi threadinga
     * @return false ako ne podržava, true ako podržava
     */
    protected boolean getMultiThreadSupported() {
        return true;
    }

    private TextPrinterSetup getTextPrinterSetup(String printerName, String printerType) {
        TextPrinterSetup textPrinterSetup = new TextPrinterSetup();
        // In port mode the configured port is used; otherwise printerPort is used, with
        // PrintSupport.getTextPrinterPort given to getValueOrDefault as the default.
        textPrinterSetup.setPrinterPort(PrintSupport.isPortMode(printerName) ? PrintSupport.getPrinterPort(printerName) : UtilitiesText.getValueOrDefault(printerPort, PrintSupport.getTextPrinterPort(printerName)));
        textPrinterSetup.setCodePage(PrintSupport.getCodePage(printerName));
        textPrinterSetup.setPrePrintEscapeCodes(PrintSupport.getPrePrintEscapeCodes(printerName));
        // Codes are joined as comma-separated text before parsing, so post codes "a,b" with drawer
        // codes "c" give "a,b,c" to getInts.
        String postCOdes = PrintSupport.getPostPrintEscapeCodesString(printerName);
        if(useLadicaCodes && PrintSupport.isTextReportMode(printerName)) {
            postCOdes = postCOdes + "," + PrintSupport.getIzbacivanjeLadiceCodesString(printerName);
        }
        textPrinterSetup.setPostPrintEscapeCodes(PrintSupport.getInts(postCOdes));
        textPrinterSetup.setNormalFontEscapeCodes(PrintSupport.getNormalFontEscapeCodes(printerName));
        textPrinterSetup.setBoldFontEscapeCodes(PrintSupport.getBoldFontEscapeCodes(printerName));
        textPrinterSetup.setBoldSupported(PrintSupport.isBoldSupported(printerName));
        textPrinterSetup.setPageLineCount(PrintSupport.getPageLineCount(printerName));
        textPrinterSetup.setNewPageCodes(PrintSupport.getNewPageCodes(printerName));

        //QR/BC store codes
        String content = getTextReportContent(printerName, printerType);
        // Plain <qr> codes are set in any printer mode, while the fiscal and Gantner tags below
        // are handled only in text mode.
        if (!content.isEmpty() && content.contains("<qr>")) {
            textPrinterSetup.setCodesForStoringQRCode(getCodesForStoringQRCode(printerName, content));
            textPrinterSetup.setCodesForQRCode(PrintSupport.getCodesForQRCode(printerName)); //QR/BC
            textPrinterSetup.setCodesForPrintingQRCode(PrintSupport.getCodesForPrintingQRCodes(printerName)); //QR/BC
            textPrinterSetup.setCodesForLeftJustification(PrintSupport.getLeftJustificationCodes(printerName)); //QR/BC
        }

        //Fiskal QR/BC
        if (PrintSupport.isTextReportMode(printerName)) {
            if (!content.isEmpty() && content.contains("<fqr>")) {
                textPrinterSetup.setCodesForStoringFiskalQRCode(getCodesForStoringFiskalQRCode(printerName, content));
                textPrinterSetup.setCodesForFiskalQRCode(PrintSupport.getCodesForFiskalQRCode(printerName)); //QR/BC
                // This writes the same printing-codes setter as the plain QR branch, so when
                // several tags are present the last matching branch decides: Gantner over fiscal
                // over plain.
                textPrinterSetup.setCodesForPrintingQRCode(PrintSupport.getCodesForPrintingFiskalQRCodes(printerName)); //QR/BC
                textPrinterSetup.setCodesForLeftJustification(PrintSupport.getLeftJustificationCodes(printerName)); //QR/BC
            }
            if (!content.isEmpty() && content.contains("<gatqr>")) {
                textPrinterSetup.setCodesForStoringGantnerQRCode(getCodesForStoringGantnerQRCode(printerName, content));
                textPrinterSetup.setCodesForGantnerQRCode(PrintSupport.getCodesForGantnerQRCode(printerName)); //QR/BC
                textPrinterSetup.setCodesForPrintingQRCode(PrintSupport.getCodesForPrintingGantnerQRCodes(printerName)); //QR/BC
            }
        }
        return textPrinterSetup;
    }

    private int[] getCodesForStoringQRCode(String printerName, String content) {
        // Takes the text between the first <qr> and the first </qr>, where 4 is the opening tag
        // length: for "x<qr>ABC</qr>" that is indexes 5 to 8, giving "ABC"; the closing tag must
        // follow the opening one or substring throws.
        String qrCode = content.substring(content.indexOf("<qr>") + 4, content.indexOf("</qr>"));
        return PrintSupport.getCodesForStoringQRCode(printerName, qrCode);
    }

    private int[] getCodesForStoringFiskalQRCode(String printerName, String content) {
        // 5 is the length of "<fqr>"; the payload is cut the same way as for plain QR codes.
        String qrCode = content.substring(content.indexOf("<fqr>") + 5, content.indexOf("</fqr>"));
        return PrintSupport.getCodesForStoringQRCode(printerName, qrCode);
    }

    private int[] getCodesForStoringGantnerQRCode(String printerName, String content) {
        // 7 is the length of "<gatqr>"; the payload goes through the same QR storing codes.
        String qrCode = content.substring(content.indexOf("<gatqr>") + 7, content.indexOf("</gatqr>"));
        return PrintSupport.getCodesForStoringQRCode(printerName, qrCode);
    }

    /**
     * Differs from previewRacun only in the viewer's second constructor argument and the dialog
     * title.
     */
    public void preview() throws PrinterException {
        try {
            DefaultJRViewer jrViewer = new DefaultJRViewer(getJasperPrint(), true);
            jrViewer.init();
            setPreview(jrViewer, BUNDLE.getString("title.pregledIzvjestaja"));
        } catch (JRException e) {
            // Fill errors become PrinterException, while user errors are rethrown through
            // ExceptionUtils.wrap.
            throw new PrinterException(e);
        } catch (UserException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    public void previewRacun() throws PrinterException {
        try {
            DefaultJRViewer jrViewer = new DefaultJRViewer(getJasperPrint(), false);
            jrViewer.init();
            setPreview(jrViewer, BUNDLE.getString("title.pregledRacuna"));
        } catch (JRException e) {
            throw new PrinterException(e);
        } catch (UserException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    private void setPreview(JRViewer jrViewer, String title) {
    	Window parent;
    	JDialog jasperViewer;
		// Any parent that is not a Frame is cast to Dialog, so the preview is always owned by the
		// error manager's current window.
		parent = ErrorManager.getParentWindow( );
        if( parent instanceof Frame ) {
        	jasperViewer = new ErrorManagerAwareDialog( (Frame)parent );
        }else{
        	jasperViewer = new ErrorManagerAwareDialog( (Dialog)parent );
        }

        // Being modal, setVisible blocks until the dialog closes, so preview returns only after
        // the user leaves it.
        jasperViewer.setModal(true);
        jasperViewer.setTitle(title);
        Container contentPane = jasperViewer.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(jrViewer);
        // The viewer takes the centre of the layout and the shared cancel button the bottom edge.
        jasperViewer.add(getCancelButton(jasperViewer), BorderLayout.SOUTH);
        UtilitiesSwing.safeSetSize(jasperViewer, 1280, 1024);
        UtilitiesSwing.centerOnScreen(jasperViewer);
        jasperViewer.setVisible(true);
    }

    /**
     * Matches names case-insensitively among services that support the flavour; returns null when
     * none matches.
     */
    protected PrintService getPrintService(DocFlavor flavor, String printerName) {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
        for (PrintService service : services) {
            if (service.getName().equalsIgnoreCase(printerName)) {
                return service;
            }
        }
        return null;
    }

    private JButton getCancelButton(final Window jasperViewer) {
        // The button is created once per printer object and reused by later previews. Its listener
        // disposes the window passed on the latest call.
        cancelButtonWindow = jasperViewer;
        if (null != cancelButton) {
            return cancelButton;
        }
        cancelButton = new JButtonCancel();
        UtilitiesTouchScreen.decorateButton(cancelButton);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonWindow.dispose();
            }
        });
        return cancelButton;
    }

    public void setKontrolnaTraka(boolean kontrolnaTraka) {
        this.kontrolnaTraka = kontrolnaTraka;
    }

    /**
     * Minimal JRField that carries only a name, for field lookups by name; every other property is
     * reported as null or false.
     */
    protected class Field implements JRField {
        private final String name;

        public Field(String name) {
            this.name = name;
        }
        @Override
        public Object clone() {
            try {
                // Object.clone gives a shallow copy, and CloneNotSupportedException is rethrown
                // unchecked so callers need no handling.
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return null;
        }

        public void setDescription(String string) {
        }

        public Class getValueClass() {
            return null;
        }

        public String getValueClassName() {
            return null;
        }

        public boolean hasProperties() {
            return false;
        }

        public JRPropertiesMap getPropertiesMap() {
            return null;
        }

        public JRPropertiesHolder getParentProperties() {
            return null;
        }

        public net.sf.jasperreports.engine.JRPropertyExpression[] getPropertyExpressions() {
            return null;
        }
    }
}
