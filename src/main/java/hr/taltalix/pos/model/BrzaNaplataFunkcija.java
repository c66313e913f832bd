/*
 * Pays the controller's current bill in one step with the till's default payment type and prints
 * it on the default bill printer. execute builds one NaplataDataHolder for the full bill total.
 * addPsoNapojnica may add a tip entry from the guest order. Everything then goes, with the
 * paid-guest-order and prepaid flags, to the inherited naplataRacuna.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Brza naplata: racun se naplacuje u cijelosti zadanom vrstom naplate kase, bez prozora naplate,
 * i ispisuje zadanim pisacem racuna.
 */
public abstract class BrzaNaplataFunkcija extends NaplataFunkcija {

	/** Racun koji se naplacuje. */
	protected Racun racun;

	/**
	 * Passes a null parameter service; isDisableBrzaNaplataZaNaplaceneNarudzbeGosta reads
	 * parametriKaseService only for a bill linked to a paid guest order.
	 */
	public BrzaNaplataFunkcija(String naziv) {
		this(naziv, null);
	}

	public BrzaNaplataFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	public RacunPrinter getDefaultRacunPrinter() {
		return application.getKasaController().getDefaultRacunPrinter();
	}

	/**
	 * Racun preuzet iz vec placene narudzbe gosta ne smije se brzo naplatiti vrstom naplate koja
	 * naplacuje (nije medju siframa vrsta naplate bez placanja za narudzbe gostiju), jer bi se
	 * narudzba naplatila dvaput.
	 */
	protected boolean isDisableBrzaNaplataZaNaplaceneNarudzbeGosta(Racun racun, String sifraVrsteNaplate) {
		// A bill without a guest order id, or a till without the guest ordering service, is never
		// blocked.
		if (null == racun.getIdNarudzbeGosta() || null == posGuestOrderingService) {
			return false;
		}
		NarudzbaGosta narudzbaGosta = posGuestOrderingService.findById(racun.getIdNarudzbeGosta());
		if (null == narudzbaGosta || !narudzbaGosta.isOznakaPlaceno()) {
			return false;
		}
		// Example: if the parameter lists codes A and B, quick payment with A or B is allowed on a
		// paid guest order, while code C returns true and blocks it.
		List<String> sifreBezPlacanja = parametriKaseService
				.findByTypeAndKey(ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.SIFRE_VN_NEPLACANJE).getSplittedValues();
		return !sifreBezPlacanja.contains(sifraVrsteNaplate);
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// Kept in the field for the rest of this payment.
		this.racun = controller.getRacun();
		VrstaNaplate vrstaNaplate = application.getKasaController().getDefaultVrstaNaplate();
		// The block is checked only for bills taken over from PSO, and it reports the same generic
		// error as a disabled function.
		if (racun.isRacunPreuzetIzPSO() && isDisableBrzaNaplataZaNaplaceneNarudzbeGosta(racun, vrstaNaplate.getSifra())) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		checkForNonIncludedNapojnica(racun);

		NaplataRacuna naplataRacuna = new NaplataRacuna();
		naplataRacuna.setBrojGostiju(racun.getBrojGostiju());
		naplataRacuna.setRacunId(racun.getId());
		// A single entry for the whole total means quick payment never splits across payment
		// types.
		naplataRacuna.setTotal(racun.getTotal());
		List<NaplataDataHolder> naplataDataHolders = new LinkedList<NaplataDataHolder>();
		naplataDataHolders.add(new NaplataDataHolder(naplataRacuna, vrstaNaplate));

		NarudzbaGosta narudzbaGosta = controller.getNarudzbaGosta(racun);
		addPsoNapojnica(racun, naplataDataHolders, narudzbaGosta);
		// A bill without a guest order counts as not paid.
		boolean isPlacenaNarudzbaGosta = Objects.nonNull(narudzbaGosta) && narudzbaGosta.isOznakaPlaceno();
		// Any prepaid item in the controller's items sets the flag.
		boolean prepaidAddedManually = controller.getStavke().stream().anyMatch(Stavka::isPrepaid);
		naplataRacuna(racun, null, naplataDataHolders, getDefaultRacunPrinter(), controller, controller.getKonobar(), isPlacenaNarudzbaGosta,
				prepaidAddedManually);
	}
}
