package hr.taltalix.pos.fiskalizacija.at.factory;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.fiskalizacija.AtFiskalniRacun;
import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.at.util.AtPorezneGrupe;
import hr.taltalix.pos.fiskalizacija.at.util.AtVat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.List;

/**
 * Builds the bill sent to the AT fiscal service from the till's bill: its number, time, cashier
 * and currency, a line per valid item (with the item's VAT group), the tax per VAT group and the
 * amount per payment type. Amounts are text with two decimals.
 */
public final class FiskalniRacunATFactory {

	private FiskalniRacunATFactory() {
	}

	public static FiskalniRacunATFactory getFactory() {
		return new FiskalniRacunATFactory();
	}

	/**
	 * A VAT rate the AT service does not know throws IllegalArgumentException.
	 */
	public AtFiskalniRacun buildFiskalniRacun(Collection<FiskalniPorez> porezi, Racun racun, Kasa kasa, List<NaplataRacuna> naplateRacuna,
			List<Stavka> stavke, List<ArtikalCjenika> artikli) {
		AtPorezneGrupe porezneGrupe = AtPorezneGrupe.getInstance();
		AtFiskalniRacun fiskalniRacun = new AtFiskalniRacun();
		fiskalniRacun.setBrojRacuna(String.valueOf(racun.getRedniBrojRacuna()));
		fiskalniRacun.setDatumVrijeme(racun.getDatumVrijeme());
		fiskalniRacun.setBlagajnik(racun.getKonobarPodaci());
		fiskalniRacun.setValuta(kasa.getValuta());
		for (Stavka stavka : stavke) {
			AtVat vat = AtVat.valueOf(porezneGrupe.getNazivByStopa(scale(stavka.getStopaPdv())));
			fiskalniRacun.addStavka(new AtFiskalniRacun.AtStavka(naziv(stavka, artikli), iznos(stavka.getKolicina()),
					iznos(stavka.getJedinicnaCijena()), iznos(stavka.getIznos()), vat));
		}
		for (FiskalniPorez porez : porezi) {
			AtVat vat = AtVat.valueOf(porezneGrupe.getNazivByStopa(scale(new BigDecimal(porez.getStopa()))));
			fiskalniRacun.addPorez(new AtFiskalniRacun.AtPorez(vat, porez.getOsnovica(), porez.getIznos()));
		}
		for (NaplataRacuna naplataRacuna : naplateRacuna) {
			fiskalniRacun.addNaplata(new AtFiskalniRacun.AtNaplata(naplataRacuna.getSredstvoPlacanjaSifra(), iznos(naplataRacuna.getTotal())));
		}
		return fiskalniRacun;
	}

	/**
	 * The item's name; without one, the name of its article.
	 */
	private static String naziv(Stavka stavka, List<ArtikalCjenika> artikli) {
		if (!UtilitiesText.isNullOrEmpty(stavka.getNaziv())) {
			return stavka.getNaziv();
		}
		for (ArtikalCjenika artikalCjenika : artikli) {
			if (artikalCjenika.getId().equals(stavka.getArtikalCjenikaId())) {
				return artikalCjenika.getArtikal().getNaziv();
			}
		}
		return "";
	}

	private static BigDecimal scale(BigDecimal stopa) {
		return (null == stopa ? BigDecimal.ZERO : stopa).setScale(2, RoundingMode.HALF_UP);
	}

	private static String iznos(BigDecimal iznos) {
		return (null == iznos ? BigDecimal.ZERO : iznos).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
