/*
 * Handles a bill payment made with a paycard. The three detail keys PayCardGostId,
 * PayCardAgencijaId and PayCardAdresaId are tested in that order to choose a payment type from the
 * bill's price list. A subclass-supplied processor then applies the discounts, and PaycardService
 * saves the payment, with the PIN and node taken out of the details first. The details the service
 * returns drive the lookup of guest, agency or address data, which is written back onto the
 * payment. Last, the payment goes to the matching listener bean from the Spring context. Every
 * service field is injected through a setter and must be set before consumeEvent runs.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.data.SmjestajniObjektDataService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.event.naplata.NaplataListener;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Abstract because the discount processor comes from createPaycardRacunProcessor; implementing
 * ApplicationContextAware makes Spring call setApplicationContext, which delegateNaplata depends
 * on.
 */
public abstract class PaycardNaplataListener extends NaplataListener implements
		ApplicationContextAware {
	private static final Log LOGGER = LogFactory.getLog(PaycardNaplataListener.class);
	/**
	 * Passed to setTip in the constructor, so every instance registers with this type value.
	 */
	public static final int TIP = 999;
	/**
	 * Plugin type numbers passed to findFirstByKasaPluginTip, one per customer kind: guest, agency
	 * and address.
	 */
	private static final int GOST_TIP = 1;
	private static final int AGENCIJA_TIP = 2;
	private static final int ADRESA_TIP = 3;

	/**
	 * Used only in consumeEvent to persist the payment and obtain the detail array that
	 * fillNaplata reads.
	 */
	private PaycardService paycardService;
	/**
	 * Read only in delegateNaplata to fetch the guest, agency or address listener bean by name.
	 */
	private ApplicationContext applicationContext;
	private SmjestajniObjektDataService smjestajniObjektDataService;
	private NaplataAdresaDataService naplataAdresaDataService;
	private NaplataAgencijaDataService naplataAgencijaDataService;
	private NaplataGostDataService naplataGostDataService;
	private VrstaNaplateService vrstaNaplateService;
	private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;

	/**
	 * The type is fixed at construction, so it is in place before any setter or event call.
	 */
	public PaycardNaplataListener() {
		setTip(TIP);
	}

	public void setNaplataAdresaDataService(
			NaplataAdresaDataService naplataAdresaDataService) {
		this.naplataAdresaDataService = naplataAdresaDataService;
	}

	public void setNaplataAgencijaDataService(
			NaplataAgencijaDataService naplataAgencijaDataService) {
		this.naplataAgencijaDataService = naplataAgencijaDataService;
	}

	public void setNaplataGostDataService(
			NaplataGostDataService naplataGostDataService) {
		this.naplataGostDataService = naplataGostDataService;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean consumeEvent(Kasa kasa, Racun racun, NaplataRacuna naplata)
			throws HibernateException {
		/** BEGIN GET CJENIK VRSTA NAPLATE FROM CJENIK **/
		CjenikVrstaNaplate cjenikVrstaNaplate;
		// Gost is checked before Agencija and Agencija before Adresa, so Gost wins if several are
		// present. fillNaplata and delegateNaplata test in the same order, so all three steps pick
		// the same kind.
		if (naplata.getDetaljById("PayCardGostId") != null) {
			// A null result means the bill's price list has no payment type for the guest plugin
			// type; the UserException stops the event before anything is saved.
			cjenikVrstaNaplate = getCjenikVrstaNaplate(racun, GOST_TIP);
			if (null == cjenikVrstaNaplate) {
				throw new UserException(
						"\nNije moguće pronaći vrstu naplate na Gosta za zadani cjenik!");
			}
			// The chosen price-list entry id is stored on the payment before the processor and the
			// save run, so both see it.
			naplata.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
		} else if (naplata.getDetaljById("PayCardAgencijaId") != null) {
			cjenikVrstaNaplate = getCjenikVrstaNaplate(racun, AGENCIJA_TIP);
			if (null == cjenikVrstaNaplate) {
				throw new UserException(
						"\nNije moguće pronaći vrstu naplate na Agenciju! za zadani cjenik");
			}
			naplata.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
		} else if (naplata.getDetaljById("PayCardAdresaId") != null) {
			cjenikVrstaNaplate = getCjenikVrstaNaplate(racun, ADRESA_TIP);
			if (null == cjenikVrstaNaplate) {
				throw new UserException(
						"\nNije moguće pronaći vrstu naplate na Adresu! za zadani cjenik");
			}
			naplata.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
		} else {
			// Reached only when none of the three customer keys is present; no processor has run
			// and nothing has been saved.
			throw new RuntimeException("Ne postoji niti jedan detalj naplate koji upucuje na vrstu naplate: Svi su null!!");
		}
		// The payment means name and code come from the VrstaNaplate behind the chosen price-list
		// entry, not from the payment's own details.
		naplata.setSredstvoPlacanjaNaziv(cjenikVrstaNaplate.getVrstaNaplate().getNaziv());
		naplata.setSredstvoPlacanjaSifra(cjenikVrstaNaplate.getVrstaNaplate().getSifra());
		/** END GET CJENIK VRSTA NAPLATE FROM CJENIK **/

		// Ovdje razrjesavamo popuste
		try {
			// A new processor is made for each event; all setters must run before finish, which
			// applies the two discount rates to the bill.
			PaycardRacunProcessor paycardRacunProcessor = createPaycardRacunProcessor();
			paycardRacunProcessor.setKasa(kasa);
			paycardRacunProcessor.setRacun(racun);
			paycardRacunProcessor.setNaplataRacuna(naplata);
			// May pass null when the payment has no PayCardCjenikGasId detail.
			paycardRacunProcessor.setCjenikGasId(getCjenikGasId(naplata));
			paycardRacunProcessor.setStopaPopusta1(PayCard.getStopaPopusta1(naplata));
			paycardRacunProcessor.setStopaPopusta2(PayCard.getStopaPopusta2(naplata));
			paycardRacunProcessor.finish();
		} catch (Exception e) {
			if (LOGGER.isFatalEnabled()) {
				LOGGER.fatal(e.getMessage(), e);
			}
			throw new HibernateException(e);
		}

		// The PaycardId detail is required here; its value is read with Long.decode.
		Long paycardId = Long.decode(naplata.getDetaljById("PaycardId")
				.getVrijednost());

		// PIN and node are read and then removed before saving, so they are not among the
		// payment's details when it is saved; they go to the service as separate arguments, the
		// PIN as a char array or null.
		DetaljNaplate pinDetalj = naplata.getDetaljById("PaycardPin");
		naplata.removeDetalj("PaycardPin");
		DetaljNaplate cvorDetalj = naplata.getDetaljById("PaycardCvor");
		naplata.removeDetalj("PaycardCvor");
		// The returned array must hold PayCardOrganizacijskaJedinicaId, and for guests also
		// PayCardSmjestajniObjektId, because fillNaplata reads their values.
		DetaljNaplate[] detalji = paycardService
				.saveNaplataRacuna(naplata,
						paycardId,
						cvorDetalj != null ? cvorDetalj.getVrijednost() : null,
						pinDetalj != null ? pinDetalj.getVrijednost().toCharArray() : null);

		try {
			// A ServiceException, such as an unknown guest, is logged at error level and wrapped.
			// The payment is already saved by then, and delegation does not happen.
			fillNaplata(kasa, racun, naplata, detalji);
		} catch (ServiceException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}

			throw new HibernateException(e);
		}

		// Runs after fillNaplata so the delegated listener receives the refreshed customer and
		// unit details.
		delegateNaplata(kasa, racun, naplata);
		// True whenever no exception was thrown on the way.
		return true;
	}

	/**
	 * Returns null when the detail is absent, otherwise its value decoded as a Long.
	 */
	private Long getCjenikGasId(NaplataRacuna naplata) {
		DetaljNaplate organizacijskaJedinicaId = naplata.getDetaljById("PayCardCjenikGasId");
		return null != organizacijskaJedinicaId ? Long.decode(organizacijskaJedinicaId.getVrijednost()) : null;
	}

	/**
	 * Hook for subclasses; consumeEvent calls it once per event.
	 */
	protected abstract PaycardRacunProcessor createPaycardRacunProcessor();
	
	/**
	 * Unit and accommodation ids come from the service's returned array, while the customer id
	 * comes from the payment itself; the branch order matches consumeEvent.
	 */
	private void fillNaplata(Kasa kasa, Racun racun, NaplataRacuna naplata,
			DetaljNaplate[] detalji) throws ServiceException {
		DetaljNaplate organizacijskaJedinicaId = findDetaljById(
				"PayCardOrganizacijskaJedinicaId", detalji);
		DetaljNaplate smjestajniObjektId = findDetaljById(
				"PayCardSmjestajniObjektId", detalji);
		DetaljNaplate detalj;

		if ((detalj = naplata.getDetaljById("PayCardGostId")) != null) {
			fillGostiDetalji(kasa, racun, naplata, detalj.getVrijednost(),
					organizacijskaJedinicaId.getVrijednost(),
					smjestajniObjektId.getVrijednost());
		} else if ((detalj = naplata.getDetaljById("PayCardAgencijaId")) != null) {
			fillAgencijaDetalji(naplata, detalj.getVrijednost(),
					organizacijskaJedinicaId.getVrijednost());
		} else if ((detalj = naplata.getDetaljById("PayCardAdresaId")) != null) {
			fillAdresaDetalji(naplata, detalj.getVrijednost(),
					organizacijskaJedinicaId.getVrijednost());
		} else {
			throw new RuntimeException("Ne postoji niti jedan detalj naplate koji upucuje na vrstu naplate: Svi su null!!");
		}
	}

	/**
	 * Linear scan by name; the first match wins and null is returned when no name matches.
	 */
	private DetaljNaplate findDetaljById(String detaljNaplateNaziv,
			DetaljNaplate[] detalji) {

		for (DetaljNaplate detaljNaplate : detalji) {
			if (detaljNaplate.getNaziv().equals(detaljNaplateNaziv)) {
				return detaljNaplate;
			}
		}

		return null;
	}

	/**
	 * Looks up the unit, then the address within that unit, and writes each value with the
	 * remove-then-add pattern so earlier values under the same key are replaced.
	 */
	private void fillAdresaDetalji(NaplataRacuna naplataRacuna,
			String adresaId, String organizacijskaJedinicaId)
			throws ServiceException {
		OrganizacijskaJedinica organizacijskaJedinica = organizacijskaJedinicaDataService
				.findById(Long.parseLong(organizacijskaJedinicaId));
		NaplataAdresa adresa = naplataAdresaDataService.findNaplataAdresaById(
				organizacijskaJedinica.getId(), Long.parseLong(adresaId));

		naplataRacuna.removeDetalj("PayCardAdresaId");
		naplataRacuna
				.addDetalj(new DetaljNaplate("PayCardAdresaId", adresaId));

		naplataRacuna.removeDetalj("OrganizacijskaJedinicaID");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID",
				String.valueOf(organizacijskaJedinica.getId())));

		naplataRacuna.removeDetalj("OrganizacijskaJedinicaSifra");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaSifra",
				organizacijskaJedinica.getSifra()));

		naplataRacuna.removeDetalj("OrganizacijskaJedinicaNaziv");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaNaziv",
				organizacijskaJedinica.getNaziv()));

		// The address rbr becomes the customer name further down, and the address name becomes the
		// customer address.
		naplataRacuna.removeDetalj("AdresaRBR");
		String rbr = adresa.getRbr();
		naplataRacuna.addDetalj(new DetaljNaplate("AdresaRBR", rbr));

		naplataRacuna.removeDetalj("AdresaNaziv");
		String adresaNaziv = adresa.getNaziv();
		naplataRacuna.addDetalj(new DetaljNaplate("AdresaNaziv", adresaNaziv));

		naplataRacuna.removeDetalj("AdresaID");
		naplataRacuna
				.addDetalj(new DetaljNaplate("AdresaID", adresaId));

		// KupacNaziv is always removed but added back only when non-blank; for example, rbr "  "
		// trims to empty and leaves the payment with no KupacNaziv.
		naplataRacuna.removeDetalj("KupacNaziv");
		if (null != rbr && !"".equals(rbr.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate("KupacNaziv", rbr));
		}
		
		naplataRacuna.removeDetalj("KupacAdresa");
		if (null != adresaNaziv && !"".equals(adresaNaziv.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate("KupacAdresa", adresaNaziv));
		}
	}

	/**
	 * Unlike the address path, the agency is looked up by its own id alone; the unit id is used
	 * only for the unit details.
	 */
	private void fillAgencijaDetalji(NaplataRacuna naplataRacuna,
			String agencijaId, String organizacijskaJedinicaId)
			throws ServiceException {
		OrganizacijskaJedinica organizacijskaJedinica = organizacijskaJedinicaDataService
				.findById(Long.parseLong(organizacijskaJedinicaId));
		NaplataAgencija agencija = naplataAgencijaDataService.findAgencijaById(
				Long.parseLong(agencijaId));

		naplataRacuna.removeDetalj("PayCardAgencijaId");
		naplataRacuna.addDetalj(new DetaljNaplate("PayCardAgencijaId",
				agencijaId));

		naplataRacuna.removeDetalj("OrganizacijskaJedinicaID");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID",
				String.valueOf(organizacijskaJedinica.getId())));

		naplataRacuna.removeDetalj("OrganizacijskaJedinicaSifra");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaSifra",
				organizacijskaJedinica.getSifra()));

		naplataRacuna.removeDetalj("OrganizacijskaJedinicaNaziv");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaNaziv",
				organizacijskaJedinica.getNaziv()));

		naplataRacuna.removeDetalj("AgencijaID");
		naplataRacuna.addDetalj(new DetaljNaplate("AgencijaID", agencijaId));

		naplataRacuna.removeDetalj("AgencijaSifra");
		String sifra = agencija.getSifra();
		naplataRacuna.addDetalj(new DetaljNaplate("AgencijaSifra", sifra));

		naplataRacuna.removeDetalj("AgencijaNaziv");
		String naziv = agencija.getNaziv();
		naplataRacuna.addDetalj(new DetaljNaplate("AgencijaNaziv", naziv));

		// The agency code serves as customer name and the agency name as customer address, each
		// added only when non-blank.
		naplataRacuna.removeDetalj("KupacNaziv");
		if (null != sifra && !"".equals(sifra.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate("KupacNaziv", sifra));
		}
		
		naplataRacuna.removeDetalj("KupacAdresa");
		if (null !=naziv && !"".equals(naziv.trim()))  {
			naplataRacuna.addDetalj(new DetaljNaplate("KupacAdresa", naziv));
		}
	}

	/**
	 * The accommodation object is loaded first because the guest lookup needs its id together with
	 * the register and the bill date.
	 */
	private void fillGostiDetalji(Kasa kasa, Racun racun,
			NaplataRacuna naplataRacuna, String gostId,
			String organizacijskaJedinicaId, String smjestajniObjektId)
			throws ServiceException {
		SmjestajniObjekt smjestajniObjekt = smjestajniObjektDataService
				.findSOById(Long.parseLong(smjestajniObjektId));
		NaplataGost gost = naplataGostDataService.findById(kasa,
				smjestajniObjekt.getId(), Long.parseLong(gostId),
				racun.getDatum());

		// An unknown guest raises ServiceException, which consumeEvent turns into
		// HibernateException before delegation.
		if (null == gost) {
			throw new ServiceException("Nije moguće pronaći gosta! \n ID: "
					+ gostId);
		}

		naplataRacuna.removeDetalj("PayCardGostId");
		naplataRacuna.addDetalj(new DetaljNaplate("PayCardGostId", gostId));
		
		OrganizacijskaJedinica organizacijskaJedinica = getOrganizacijskaJedinica(Long
				.parseLong(organizacijskaJedinicaId));
		
		naplataRacuna.removeDetalj("OrganizacijskaJedinicaID");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID",
				String.valueOf(organizacijskaJedinica.getId())));

		naplataRacuna.removeDetalj("OrganizacijskaJedinicaSifra");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaSifra",
				organizacijskaJedinica.getSifra()));

		naplataRacuna.removeDetalj("OrganizacijskaJedinicaNaziv");
		naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaNaziv",
				organizacijskaJedinica.getNaziv()));

		naplataRacuna.removeDetalj("SmjestajniObjektID");
		naplataRacuna.addDetalj(new DetaljNaplate("SmjestajniObjektID",
				String.valueOf(smjestajniObjekt.getId())));

		naplataRacuna.removeDetalj("SmjestajniObjektSifra");
		naplataRacuna.addDetalj(new DetaljNaplate("SmjestajniObjektSifra",
				smjestajniObjekt.getSifra()));

		naplataRacuna.removeDetalj("SmjestajniObjektNaziv");
		naplataRacuna.addDetalj(new DetaljNaplate("SmjestajniObjektNaziv",
				smjestajniObjekt.getNaziv()));
		
		// The accommodation unit is taken from the guest record, not from the payment details.
		SmjestajnaJedinica smjestajnaJedinica = gost.getGostSmjestajnaJedinica();
		naplataRacuna.removeDetalj("SmjestajnaJedinicaID");
		Long sjId = smjestajnaJedinica.getId();
		// The unit id detail is written only when the id is non-null, while the unit number is
		// always written, even when it is null.
		if (null != sjId) {
			naplataRacuna.addDetalj(new DetaljNaplate("SmjestajnaJedinicaID", sjId.toString()));
		}
		
		naplataRacuna.removeDetalj("SmjestajnaJedinicaBroj");
		String sjBroj = smjestajnaJedinica.getBroj();
		naplataRacuna.addDetalj(new DetaljNaplate("SmjestajnaJedinicaBroj", sjBroj));
		
		// Both description keys are cleared, but only SmjestajnaJedinicaNaziv is written back,
		// holding the description or "" when it is null.
		naplataRacuna.removeDetalj("SmjestajnaJedinicaOpis");
		naplataRacuna.removeDetalj("SmjestajnaJedinicaNaziv");
		String opis = smjestajnaJedinica.getOpis();
		if (null == opis) {
			opis = "";
		}
		naplataRacuna.addDetalj(new DetaljNaplate("SmjestajnaJedinicaNaziv", opis));

		naplataRacuna.removeDetalj("GostID");
		naplataRacuna.addDetalj(new DetaljNaplate("GostID", gostId));

		naplataRacuna.removeDetalj("ImeIPrezime");
		String gostNaziv = gost.getNaziv();
		naplataRacuna.addDetalj(new DetaljNaplate("ImeIPrezime", gostNaziv));

		// The room number becomes the customer name and the guest's name the customer address,
		// each only when non-blank.
		naplataRacuna.removeDetalj("KupacNaziv");
		if (null != sjBroj && !"".equals(sjBroj.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate("KupacNaziv", sjBroj));
		}
		
		naplataRacuna.removeDetalj("KupacAdresa");
		if (null != gostNaziv && !"".equals(gostNaziv.trim()))  {
			naplataRacuna.addDetalj(new DetaljNaplate("KupacAdresa", gostNaziv));
		}
	}

	/**
	 * Returns null for a null id, otherwise the unit from the data service.
	 */
	private OrganizacijskaJedinica getOrganizacijskaJedinica(
			Long organizacijskaJedinicaId) {

		if (null == organizacijskaJedinicaId) {
			return null;
		}

		return organizacijskaJedinicaDataService.findById(organizacijskaJedinicaId);
	}

	/**
	 * Two-step lookup: the first payment type for the bill's register and plugin type, then that
	 * type's entry in the bill's price list; a null result is handled by consumeEvent.
	 */
	private CjenikVrstaNaplate getCjenikVrstaNaplate(Racun racun, int pluginTip) {
		VrstaNaplate vrstaNaplate = vrstaNaplateService
				.findFirstByKasaPluginTip(racun.getKasaId(), pluginTip);
		return vrstaNaplateService.findCjenikVrstaNaplate(
				racun.getCjenikId(), vrstaNaplate);
	}

	/**
	 * Poziva druge plugin-ove da izvrše naplatu računa.
	 * 
	 * @param kasa
	 * 
	 * @param racun
	 * @param naplata
	 */
	private void delegateNaplata(Kasa kasa, Racun racun, NaplataRacuna naplata) {
		// Same key order as consumeEvent and fillNaplata; the bean fetched by name must be a
		// NaplataListener for the cast to hold.
		if (naplata.getDetaljById("PayCardGostId") != null) {
			((NaplataListener) applicationContext
					.getBean("naplataGostListener")).consumeEvent(kasa, racun,
					naplata);
		} else if (naplata.getDetaljById("PayCardAgencijaId") != null) {
			((NaplataListener) applicationContext
					.getBean("naplataAgencijaListener")).consumeEvent(kasa,
					racun, naplata);
		} else if (naplata.getDetaljById("PayCardAdresaId") != null) {
			((NaplataListener) applicationContext
					.getBean("naplataAdresaListener")).consumeEvent(kasa, racun,
					naplata);
		} else {
			throw new RuntimeException("Ne postoji niti jedan detalj naplate koji upucuje na vrstu naplate: Svi su null!!");
		}
	}

	/**
	 * True only for a bill that is not cancelled and whose NaplataPluginName detail has the value
	 * "PayCardPlugin"; a missing detail or null value gives false, and so does "paycardplugin",
	 * because equals is case-sensitive.
	 */
	public boolean canAddNaplata(Racun racun, NaplataRacuna naplataRacuna)
			throws HibernateException {
		DetaljNaplate detaljNaplate = naplataRacuna
				.getDetaljById("NaplataPluginName");
		return !racun.isStorniran()
				&& !(null == detaljNaplate || null == detaljNaplate
						.getVrijednost())
				&& detaljNaplate.getVrijednost().equals("PayCardPlugin");
	}

	/**
	 * Always returns a new empty list, whatever the payment holds.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Collection<DetaljNaplate> getHumanReadableDetalji(
			NaplataRacuna naplataRacuna) {
		return new ArrayList(0);
	}

	public void setPaycardService(PaycardService paycardService) {
		this.paycardService = paycardService;
	}

	/**
	 * Spring callback; until it runs, delegateNaplata has no context to use.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService) {
		this.vrstaNaplateService = vrstaNaplateService;
	}

	public void setSmjestajniObjektDataService(
			SmjestajniObjektDataService smjestajniObjektDataService) {
		this.smjestajniObjektDataService = smjestajniObjektDataService;
	}

	public void setOrganizacijskaJedinicaDataService(
			OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
		this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
	}
}
