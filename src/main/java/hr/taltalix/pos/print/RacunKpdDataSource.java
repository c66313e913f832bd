/*
 * Feeds a JasperReports report with one row per Kpd record for the valid line items of a bill,
 * limited to the given accounting groups. The constructor loads the records once through
 * StavkaService into a list and opens an iterator over it. next moves a cursor through that
 * iterator, and getFieldValue reads one of four named fields from the cursor. The rate column
 * shows a formatted VAT rate, or for a zero rate the name of the tax supply.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kpd;
import hr.taltalix.pos.data.Porez;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class RacunKpdDataSource implements JRDataSource {
	private ResourceBundle BUNDLE;

	private final StavkaService stavkaService;
	private final Racun racun;
	private final ParametriKaseService parametriKaseService;
	private final PoreznaIsporukaService poreznaIsporukaService;

	private LinkedList lista;
	private Kpd current;
	private Iterator iterator;
	
	private String oznakaFiskalnogSustava;
	private List<String> knjigovodstveneGrupeZaKpd;

	public RacunKpdDataSource(StavkaService stavkaService, Racun racun, ParametriKaseService parametriKaseService, PoreznaIsporukaService poreznaIsporukaService, String oznakaFiskalnogSustava, final List<String> knjigovodstveneGrupeZaKpd) {
		this.stavkaService = stavkaService;
		this.racun = racun;
		this.parametriKaseService = parametriKaseService;
		this.poreznaIsporukaService = poreznaIsporukaService;
		this.oznakaFiskalnogSustava = oznakaFiskalnogSustava;

		// Must run after oznakaFiskalnogSustava is assigned, because getBundleReports reads that
		// field; called earlier it would pass null as the fiscal system label.
		BUNDLE = getBundleReports();
		this.knjigovodstveneGrupeZaKpd = knjigovodstveneGrupeZaKpd;

		// The query runs only here, so the rows reflect the bill's items as they were when the
		// data source was built; items changed later are not seen.
		List<Kpd> kpdList = stavkaService.findKpdForValidneStavke(racun.getId(), knjigovodstveneGrupeZaKpd);
		lista = new LinkedList<Kpd>(kpdList);

		iterator = lista.iterator();
	}

	@Override
	public boolean next() throws JRException {
		if (!iterator.hasNext()) return false;
		// current is set only here, so getFieldValue must not be called before the first next that
		// returns true.
		current = (Kpd) iterator.next();
		return true;
	}
	
	private ResourceBundle getBundleReports(){
		return UtilitiesText.getResourceBundleForName("RacunKpdDataSource", oznakaFiskalnogSustava);
	}

	@Override
	public Object getFieldValue(JRField jrField) throws JRException {
		// Field names must match exactly, case included; any other name set in the report ends in
		// IllegalArgumentException.
		if (jrField.getName().equals("Kpd")) return current.getSifra();
		if (jrField.getName().equals("Grupa")) return current.getGrupa();
		if (jrField.getName().equals("Stopa")) return getPdvStopaOrPoreznaIsporuka(current.getPdvStopa());
		if (jrField.getName().equals("Iznos")) return current.getIznos();
		throw new IllegalArgumentException();
	}

    private String getPdvStopaOrPoreznaIsporuka(BigDecimal pdvStopa) {
        // 0 is considered tax free sale and should show a porezna isporuka
        if (pdvStopa.compareTo(BigDecimal.ZERO) == 0) {
            return current.getNazivPorezneIsporuke().trim();
        } else {
            // Any non-zero rate, such as 25, is formatted by TextFormatter.getCurrency with two
            // decimal places.
            return TextFormatter.getCurrency(pdvStopa, 2);
        }
    }

	public LinkedList<Porez> getLista() {
		return lista;
	}

}
