/*
 * Sums the taxes of a bill into one row per tax and rate, all at construction time. Each item from
 * findStavkeZaFiskalPorez is added to a Porez found under a text key in a LinkedHashMap, so the
 * rows keep the order in which each key first appears. After that the rows are fixed: next() walks
 * them once through a single iterator with no reset, and getFieldValue() reads the current row.
 */
package hr.taltalix.pos.print;

import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRField;

/**
 * Obracun poreza racuna za ispis: stavke racuna za fiskalni porez zbrojene po porezu i stopi
 * (PDV po stopi, porez na potrosnju po stopi; stavke porezne isporuke po isporuci). Redak ima
 * polja Naziv, Stopa (tekst stope), Osnovica i Iznos (stopa je tekst broja, npr. "25.00"); nazivi poreza su iz bundla Reports na
 * jeziku ispisa.
 */
public class RacunPorezDataSource implements JRDataSource {

	/**
	 * Jedan porez: naziv, stopa, osnovica i iznos poreza.
	 */
	public static class Porez {

		private final String naziv;
		private final BigDecimal stopa;
		private BigDecimal osnovica = BigDecimal.ZERO;
		private BigDecimal iznos = BigDecimal.ZERO;

		Porez(String naziv, BigDecimal stopa) {
			this.naziv = naziv;
			this.stopa = stopa;
		}

		/**
		 * Null item amounts count as zero, so an item without a base or tax amount leaves the
		 * totals unchanged instead of failing.
		 */
		void dodaj(BigDecimal osnovicaStavke, BigDecimal iznosStavke) {
			osnovica = osnovica.add(null == osnovicaStavke ? BigDecimal.ZERO : osnovicaStavke);
			iznos = iznos.add(null == iznosStavke ? BigDecimal.ZERO : iznosStavke);
		}

		public String getNaziv() {
			return naziv;
		}

		public BigDecimal getStopa() {
			return stopa;
		}

		public BigDecimal getOsnovica() {
			return osnovica;
		}

		public BigDecimal getIznos() {
			return iznos;
		}
	}

	private final LinkedList<Porez> lista = new LinkedList<Porez>();
	private Iterator<Porez> iterator;
	private Porez trenutni;

	public RacunPorezDataSource(StavkaService stavkaService, Racun racun) {
		// Without a PoreznaIsporukaService, items that have a tax supply fall through to the VAT
		// and consumption-tax branches.
		this(stavkaService, racun, null, null, null);
	}

	/**
	 * parametriKaseService se ne koristi u obracunu; jezik (npr. "hr", "en") bira jezik naziva
	 * poreza, null je zadani jezik.
	 */
	public RacunPorezDataSource(StavkaService stavkaService, Racun racun, ParametriKaseService parametriKaseService,
			PoreznaIsporukaService poreznaIsporukaService, String jezik) {
		// ResourceBundle.getBundle without a locale uses the JVM default locale.
		ResourceBundle bundle = null == jezik ? ResourceBundle.getBundle("bundles/Reports")
				: ResourceBundle.getBundle("bundles/Reports", new Locale(jezik));
		Map<String, Porez> porezi = new LinkedHashMap<String, Porez>();
		for (Stavka stavka : stavkaService.findStavkeZaFiskalPorez(racun)) {
			// An item with a tax supply is counted only under that supply, keyed by the supply's
			// code, with the item's VAT amount as the tax; continue keeps it out of the VAT and
			// consumption-tax rows.
			if (null != stavka.getPoreznaIsporukaId() && null != poreznaIsporukaService) {
				PoreznaIsporuka isporuka = poreznaIsporukaService.findById(stavka.getPoreznaIsporukaId());
				porez(porezi, "PI" + isporuka.getSifra(), isporuka.getNaziv(), isporuka.getStopa()).dodaj(stavka.getOsnovicaZaPorez(),
						stavka.getIznosPdv());
				continue;
			}
			if (null != stavka.getStopaPdv()) {
				// stripTrailingZeros lets equal rates share a key whatever their scale: 25 and
				// 25.00 both give PDV25, and 10 and 10.00 both give PDV1E+1. The row keeps the
				// rate object of the first item seen. A VAT rate of zero still gets a row.
				porez(porezi, "PDV" + stavka.getStopaPdv().stripTrailingZeros(), bundle.getString("report.label.pdv"), stavka.getStopaPdv())
						.dodaj(stavka.getOsnovicaZaPorez(), stavka.getIznosPdv());
			}
			if (null != stavka.getStopaPpot() && stavka.getStopaPpot().signum() != 0) {
				// A consumption-tax rate that is null or zero adds no row, unlike VAT; one item
				// can add to both a VAT row and a consumption-tax row.
				porez(porezi, "PP" + stavka.getStopaPpot().stripTrailingZeros(), bundle.getString("report.label.ppot"), stavka.getStopaPpot())
						.dodaj(stavka.getOsnovicaZaPorez(), stavka.getIznosPpot());
			}
		}
		lista.addAll(porezi.values());
		iterator = lista.iterator();
	}

	/**
	 * Returns the existing total for the key, or creates one with this name and rate; a later name
	 * or rate for the same key is ignored.
	 */
	private static Porez porez(Map<String, Porez> porezi, String kljuc, String naziv, BigDecimal stopa) {
		Porez porez = porezi.get(kljuc);
		if (null == porez) {
			porez = new Porez(naziv, stopa);
			porezi.put(kljuc, porez);
		}
		return porez;
	}

	/**
	 * Returns the row list itself, the same list that next() iterates.
	 */
	public LinkedList<Porez> getLista() {
		return lista;
	}

	@Override
	public boolean next() {
		if (iterator.hasNext()) {
			trenutni = iterator.next();
			return true;
		}
		// After the last row trenutni is cleared, so field values cannot be read past the end.
		trenutni = null;
		return false;
	}

	@Override
	public Object getFieldValue(JRField field) {
		String name = field.getName();
		if ("Naziv".equals(name)) {
			return trenutni.getNaziv();
		}
		if ("Stopa".equals(name)) {
			// The rate as plain text, never in exponent form, so 25.00 gives "25.00"; a row
			// without a rate gives an empty string.
			return null == trenutni.getStopa() ? "" : trenutni.getStopa().toPlainString();
		}
		if ("Osnovica".equals(name)) {
			return trenutni.getOsnovica();
		}
		if ("Iznos".equals(name)) {
			return trenutni.getIznos();
		}
		// An unknown field name throws an unchecked IllegalArgumentException, whereas
		// RacunDataSource throws JRException.
		throw new IllegalArgumentException("Nepoznato polje obracuna poreza: " + name);
	}
}
