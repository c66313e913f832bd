package hr.taltalix.common.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.PrinterName;
import javax.swing.RepaintManager;

/**
 * Prints one component as a single page, through the print dialog or directly to a named printer.
 */
public class PrintUtilities implements Printable {
	private Component componentToBePrinted;

	/**
	 * Ispis komponente na zadani printer koji je prepoznat jedinstvenim
	 * imenom, bez dijaloga za ispis.
	 * 
	 * @param c
	 * @param printerName
	 * @throws PrinterException
	 */
	public static void printComponent(Component c, String printerName)
			throws PrinterException {
		new PrintUtilities(c, printerName).print();
	}

	/**
	 * Omogucuje ispis iste komponente na vise printera. Printeri se
	 * razabiru prema regularnom izrazu postavljenom za printerNameFragment.
	 * 
	 * @param c
	 * @param printerNameFragment
	 * @throws PrinterException
	 */
	public static void printComponentToMultiplePrinters(Component c,
			String printerNameFragment) throws PrinterException {
		// Each matching name gets its own job, in HashSet order.
		Set printerNames = getPrintersNamesForNameFragment(printerNameFragment);
		Iterator iterator = printerNames.iterator();
		while (iterator.hasNext()) {
			String printerName = (String) iterator.next();
			printComponent(c, printerName);
		}
	}

	/**
	 * A null flavor and an empty attribute set return every installed print service.
	 */
	private static PrintService[] getAllPrinters() {
		AttributeSet aset = new HashAttributeSet();
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null,
				aset);
		return services;
	}

	private static Set getPrintersNamesForNameFragment(String printerNameFragment) {
		Set printers = new HashSet();
		PrintService[] services = getAllPrinters();
		for (int i = 0; i < services.length; i++) {
			PrintService service = services[i];
			String name = service.getName().toLowerCase();
			// The fragment goes into the regex unescaped, so metacharacters in it act as pattern
			// syntax. It must sit between '[' or '|' on the left and '|' or ']' on the right:
			// "office [kitchen|bar]" matches "bar" through "|bar]". The name is lower-cased but
			// the fragment is not, so upper-case letters in the fragment do not match literally.
			if (!name.replaceFirst("(\\[|\\|)" + printerNameFragment + "(\\||\\])",
					"").equals(name)) {
				printers.add(service.getName());
			}
		}
		return printers;
	}

	/**
	 * ispis komponente uz odabir printera kroz dijalog za ispis
	 * 
	 * @param c
	 * @throws PrinterException
	 */
	public static void printComponent(Component c) throws PrinterException {
		new PrintUtilities(c).print();
	}

	/**
	 * varijanta koja ne koristi printerName, printer se odabire kroz
	 * dijalog za ispis
	 * 
	 * @param componentToBePrinted
	 */
	private PrintUtilities(Component componentToBePrinted) {
		this(componentToBePrinted, null);
	}

	private String printerName;

	private PrintUtilities(Component componentToBePrinted, String printerName) {
		this.printerName = printerName;
		this.componentToBePrinted = componentToBePrinted;
	}

	/**
	 * ispis kroz dijalog ako printerName nije zadan, inace direktno na
	 * zadani printer.
	 * 
	 * @throws PrinterException
	 */
	public void print() throws PrinterException {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setPrintable(this);

		if (printerName == null) {
			printWithDialog(printerJob);
		} else {
			printToPrinter(printerJob);
		}
	}

	private void printToPrinter(PrinterJob printerJob) throws PrinterException {
		PrintService service = getPrinterByName(printerName);
		if (null == service)
			throw new PrinterException("printer '" + printerName + "' ne postoji");

		printerJob.setPrintService(service);

		PrintRequestAttributeSet aset2 = new HashPrintRequestAttributeSet();
		aset2.add(new Copies(1));
		aset2.add(MediaTray.MAIN);
		// The printable strip starts 2 mm from the left edge and is 80 mm wide and 4000 mm long.
		aset2.add(new MediaPrintableArea(2, 0, 80, 4000,
				Size2DSyntax.MM));

		printerJob.print(aset2);
	}

	public static PrintService getPrinterByName(String printerName) {
		AttributeSet aset = new HashAttributeSet();
		PrinterName printerAttrib = new PrinterName(printerName, null);
		aset.add(printerAttrib);
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null,
				aset);

		if (services.length == 0)
			return null;

		// If several services share the name, the first one from the lookup is used. An empty
		// lookup returns null.
		return services[0];
	}

	/**
	 * Ispis nakon potvrde u dijalogu za ispis.
	 * 
	 * @param printerJob
	 * @throws PrinterException
	 */
	public void printWithDialog(PrinterJob printerJob) throws PrinterException {
		// Prints only if the user confirms. A cancelled dialog returns without printing and
		// without an error.
		if (printerJob.printDialog())
			printerJob.print();
	}

	/*
	 * Metoda print je pozvana od printerJob.print()
	 */
	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		// Only page 0 exists, so the whole component is printed as one page.
		if (pageIndex > 0) {
			return (NO_SUCH_PAGE);
		} else {
			Graphics2D g2d = (Graphics2D) g;
			// Moves the origin to the imageable corner, so the component is not drawn from the
			// paper edge.
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			// Double buffering is off while painting, so the component draws into the printer
			// Graphics rather than an off-screen buffer.
			disableDoubleBuffering(componentToBePrinted);
			componentToBePrinted.paint(g2d);
			enableDoubleBuffering(componentToBePrinted);
			return (PAGE_EXISTS);
		}
	}

	public static void disableDoubleBuffering(Component c) {
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(false);
	}

	/**
	 * Sets true whatever the state was before the matching disable.
	 */
	public static void enableDoubleBuffering(Component c) {
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(true);
	}
	
	/**
	 * Funkcija koja provjerava da li je zadani printer dostupan na zadanoj workstation
	 * @param printerName
	 * @param nameFragment false ako je printerName puni naziv printera
	 * @return
	 */
	public static boolean printerExists(String printerName, boolean nameFragment) {
		// true uses the bracket pattern match; false requires a match on the full name.
		if (!nameFragment)
			return null != getPrinterByName(printerName);
		else
			return getPrintersNamesForNameFragment(printerName).size() > 0;
	}
}
