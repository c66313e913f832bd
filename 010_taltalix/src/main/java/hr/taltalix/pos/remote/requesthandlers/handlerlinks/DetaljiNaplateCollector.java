/*
 * Appends key/value payment details (DetaljNaplate entries keyed by DetaljiNaplateEnum names) to a
 * NaplataRacuna, with one public method for each way of charging: agency, address, hotel guest,
 * card, cash and card terminal. The party methods all start with the Android device id. Where the
 * path has one, they then add the organisational unit, then the charged party's own fields, and
 * copy that party into the generic KUPAC_* keys. Every method writes into the NaplataRacuna it is
 * given, and all except the guest method return that same instance. The guest and card methods
 * read the Kasa through kagApplication, so the setters must run before those calls.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;

import java.math.BigDecimal;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Keeps no per-call state; the fields hold only collaborators injected through the setters, so
 * each call affects nothing but the NaplataRacuna passed in.
 */
public class DetaljiNaplateCollector {
	
	/**
	 * Supplies the message text for the 400 error that collectCardDetaljiNaplate raises when no
	 * organisational unit can be derived for card payment.
	 */
	protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Remote");
	
	private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
	private CjenikService cjenikService;
	/**
	 * Read only by isStopaPopustaPripadaCjeniku, to get the price-list codes that allow a guest
	 * discount for a given Kasa.
	 */
	private MaticniPodaciFinder gastroFinder;
	private hr.taltalix.pos.KagApplication kagApplication;

	/**
	 * Writes the device id, the organisational unit's id/sifra/naziv and the agency's
	 * id/sifra/naziv, then repeats the agency as the buyer. The AGENCIJA_* and unit entries pass
	 * getter values through as they are, so they may hold null. The KUPAC_* copies replace null
	 * with "", so they never do. Both the agency and the unit must be non-null, because their
	 * getters are called without checks.
	 */
	public NaplataRacuna collectAgencijaDetaljiNaplate(NaplataRacuna naplataRacuna, NaplataAgencija agencija, OrganizacijskaJedinica getOrganizacijskaJedinica, String AndroidDevId) {
		
		// String.valueOf on a null id stores the text "null" rather than leaving the value empty.
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(AndroidDevId)));
		
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(getOrganizacijskaJedinica.getId())));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), getOrganizacijskaJedinica.getSifra()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), getOrganizacijskaJedinica.getNaziv()));
		
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_ID.getName(), String.valueOf(agencija.getId())));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_SIFRA.getName(), agencija.getSifra()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_NAZIV.getName(), agencija.getNaziv()));
		
		// KUPAC_GRAD takes the agency's mjesto. There is no KUPAC_OIB here, unlike the card and
		// cash paths.
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName(), agencija.getPostanskiBroj()!=null?agencija.getPostanskiBroj():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_SIFRA.getName(), agencija.getSifra()!=null?agencija.getSifra():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), agencija.getNaziv()!=null?agencija.getNaziv():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), agencija.getAdresa()!=null?agencija.getAdresa():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_GRAD.getName(), agencija.getMjesto()!=null?agencija.getMjesto():""));
		
		return naplataRacuna;
	}
	
	/**
	 * Records the address's rbr, naziv and id unconditionally, and regija/ulica/mjesto only when
	 * they are non-null. It then maps rbr to KUPAC_NAZIV and naziv to KUPAC_ADRESA, each only when
	 * non-blank.
	 */
	public NaplataRacuna collectAddressDetaljiNaplate(NaplataRacuna naplataRacuna, NaplataAdresa address, OrganizacijskaJedinica getOrganizacijskaJedinica, String AndroidDevId) {
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(AndroidDevId)));
		
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(getOrganizacijskaJedinica.getId())));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), getOrganizacijskaJedinica.getSifra()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), getOrganizacijskaJedinica.getNaziv()));
				
		String rbr = address.getRbr();
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_RBR.getName(), rbr));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_NAZIV.getName(), address.getNaziv()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_ID.getName(), String.valueOf(address.getId())));
		
		String adresaRegija = address.getRegija();
		String adresaUlica = address.getUlica();
		String adresaMjesto = address.getMjesto();

		// Absent optional parts are left out entirely rather than written as "", so readers of
		// these keys must handle a missing entry.
		if(null!=adresaRegija) {
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_REGIJA.getName(), adresaRegija));
		}
		if(null!=adresaUlica) {
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_ULICA.getName(), adresaUlica));
		}
		if(null!=adresaMjesto) {
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_MJESTO.getName(), adresaMjesto));
		}
		
		
		// The trim is only for the blank test; the stored value is untrimmed. For example, rbr "
		// 12 " is written as " 12 ", while rbr "   " adds no KUPAC_NAZIV.
		if(null!=rbr && !"".equals(rbr.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), rbr));
		}
		String naziv = address.getNaziv();
		if(null!=naziv && !"".equals(naziv.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), naziv));
		}
		return naplataRacuna;
	}
	
	/**
	 * Adds the unit and the accommodation object, an optional unit id, the guest id, the room
	 * number and description, and the guest name. The room number then becomes KUPAC_NAZIV and the
	 * guest name KUPAC_ADRESA, when non-blank. Discount entries follow only for a positive guest
	 * discount. Returns nothing, because the caller's NaplataRacuna is updated in place.
	 */
	public void collectGostDetaljiNaplate(NaplataRacuna naplataRacuna, OrganizacijskaJedinica izabraniOj, SmjestajniObjekt smjestajniObjekt,
			SmjestajnaJedinica smjestajnaJedinica, NaplataGost gost, Long cjenikId, String AndroidDevId) {
	
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(AndroidDevId)));
		
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(izabraniOj.getId())));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), izabraniOj.getSifra()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), izabraniOj.getNaziv()));

		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID.getName(), String.valueOf(smjestajniObjekt.getId())));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_SIFRA.getName(), smjestajniObjekt.getSifra()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName(), smjestajniObjekt.getNaziv()));
		
		// The unit id entry is skipped when the id is null instead of being stored as "null".
		if(null!=smjestajnaJedinica.getId()) {
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_ID.getName(), String.valueOf(smjestajnaJedinica.getId())));
		}
		
		// sjBroj goes into SMJESTAJNA_JEDINICA_BROJ even when null or blank. It serves as the
		// buyer name only when non-blank.
		String sjBroj = smjestajnaJedinica.getBroj();
		
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.GOST_ID.getName(), String.valueOf(gost.getId())));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_BROJ.getName(), sjBroj));
		String opis = smjestajnaJedinica.getOpis();
		// A missing description is stored as "" so SMJESTAJNA_JEDINICA_NAZIV is always present.
		if(null==opis) {
			opis="";
		}
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_NAZIV.getName(), opis));
		
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IME_I_PREZIME.getName(), gost.getNaziv()));
		
		if(null!=sjBroj && !"".equals(sjBroj.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), sjBroj));
		}
		
		if(null!=gost && null!=gost.getNaziv() && !"".equals(gost.getNaziv().trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), gost.getNaziv()));
		}
		
		// Null, zero or negative rates add neither discount entry. A rate of 10 adds its
		// TextFormatter currency text plus "true" or "false" from the price-list check. The check
		// runs before both adds, so a failing lookup leaves out both discount entries, while
		// everything added above stays on naplataRacuna.
		BigDecimal stopaPopusta = gost.getStopaPopustGosta();
		if(null!=stopaPopusta && stopaPopusta.compareTo(BigDecimal.ZERO)>0) {
			Boolean stopaPopustaPripadaCjeniku = isStopaPopustaPripadaCjeniku(kagApplication.getKasa(), cjenikId);
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.STOPA_POPUSTA_GOSTA.getName(), TextFormatter.getCurrency(stopaPopusta)));
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.STOPA_POPUSTA_PRIPADA_CJENIKU.getName(), String.valueOf(stopaPopustaPripadaCjeniku)));
		}
	}
	
	/**
	 * Loads the price list by cjenikId and fetches the codes allowed for guest discount at this
	 * Kasa. It answers with an exact List.contains match on the price list's sifra. The result
	 * comes from a primitive boolean, so it is never null.
	 */
	private Boolean isStopaPopustaPripadaCjeniku(Kasa kasa, Long cjenikId) {
		Cjenik cjenik = (Cjenik)cjenikService.findById(cjenikId);
		List<String> dozvoljeniCjenici = gastroFinder.findNacinePotrosnjeZaPopustGosta(kasa);
		return dozvoljeniCjenici.contains(cjenik.getSifra());
	}

	/**
	 * Sets the external-system flag and the device id before deriving the card-payment unit from
	 * the Kasa's default unit. A failed derivation throws after those two changes are already on
	 * naplataRacuna. Only the unit's sifra is recorded, not its id or naziv.
	 */
	public NaplataRacuna collectCardDetaljiNaplate(NaplataRacuna naplataRacuna, Boolean isAnyPMSEnabled, Kupac kupac, String AndroidDevId) {
		naplataRacuna.setFromVanjskiSustav(isAnyPMSEnabled);
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(AndroidDevId)));
		
		OrganizacijskaJedinica izabraniOj = OrganizacijskaJedinica.karticnaNaplataOrganizacijskaJedinica(kagApplication.getKasa().getDefaultOrganizacijskaJedinica());
		// A null unit ends the request with status 400 and the bundle message, instead of
		// recording a payment without a unit code.
		if (null == izabraniOj) {
			throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciTrazeniOJ");
		}
		
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), izabraniOj.getSifra()));

		// Without a customer there is no R1 data; the method returns with only the flag, device id
		// and unit code.
		if (null == kupac) {
			return naplataRacuna;
		}
		
		// IS_R1 is written as the text "true". The six KUPAC_* values that follow replace null
		// with "", so each key is always present for an R1 payment.
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IS_R1.getName(), String.valueOf(true)));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_SIFRA.getName(), kupac.getSifra()!=null?kupac.getSifra():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), kupac.getNaziv()!=null?kupac.getNaziv():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_OIB.getName(), kupac.getOib()!=null?kupac.getOib():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), kupac.getAdresa()!=null?kupac.getAdresa():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName(), kupac.getPostanskiBroj()!=null?kupac.getPostanskiBroj():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_GRAD.getName(), kupac.getGrad()!=null?kupac.getGrad():""));
		
		return naplataRacuna;
	}
	
	/**
	 * Same buyer block as the card path, but with no unit or external-system flag. It uses no
	 * injected collaborator, so it works even before the setters run.
	 */
	public NaplataRacuna collectCashDetaljiNaplate(NaplataRacuna naplataRacuna, Kupac kupac, String AndroidDevId) {
		
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(AndroidDevId)));
		
		// A null customer leaves only the device id on the payment.
		if (null == kupac) {
			return naplataRacuna;
		}
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IS_R1.getName(), String.valueOf(true)));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_SIFRA.getName(), kupac.getSifra()!=null?kupac.getSifra():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), kupac.getNaziv()!=null?kupac.getNaziv():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_OIB.getName(), kupac.getOib()!=null?kupac.getOib():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), kupac.getAdresa()!=null?kupac.getAdresa():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName(), kupac.getPostanskiBroj()!=null?kupac.getPostanskiBroj():""));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_GRAD.getName(), kupac.getGrad()!=null?kupac.getGrad():""));
		
		return naplataRacuna;
	}

	/**
	 * Copies the terminal response when one exists; otherwise naplataRacuna is returned untouched.
	 * It adds no device id, so callers combine it with one of the party methods.
	 */
	public NaplataRacuna collectTerminalDetaljiNaplate(NaplataRacuna naplataRacuna, TerminalEft terminalData) {
		if(terminalData.doesntExist()) {
			return naplataRacuna;
		}
		
		// The two transaction amounts and the tip go through TextFormatter.getCurrency. The other
		// fourteen fields are stored exactly as the terminal object returns them.
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_AMOUNT1.getName(), TextFormatter.getCurrency(terminalData.getTransactionAmount1())));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_AMOUNT2.getName(), TextFormatter.getCurrency(terminalData.getTransactionAmount2())));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_INVOICE_NUMBER.getName(), terminalData.getInvoiceNumber()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TIP_AMOUNT.getName(), TextFormatter.getCurrency(terminalData.getTipAmount())));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_IDENTIFIER.getName(), terminalData.getIdentifier()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TERMINAL_NAME.getName(), terminalData.getTerminalName()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_PAN.getName(), terminalData.getPAN()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_APPROVAL_CODE.getName(), terminalData.getApprovalCode()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_AUTHORIZATION_RETURN_CODE.getName(), terminalData.getAuthorizationReturnCode()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_AUTHORIZATION_MESSAGE.getName(), terminalData.getAuthorizationMessage()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_AUTHORIZATION_TYPE.getName(), terminalData.getAuthorizationType()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_STATUS.getName(), terminalData.getTransactionStatus()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_TYPE.getName(), terminalData.getTransactionType()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_TRANSACTION_DATE.getName(), terminalData.getTransactionDate()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_CARD_NAME.getName(), terminalData.getCardName()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_MID.getName(), terminalData.getMid()));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.CARD_TERMINAL_CARD_EXPIRATION_DATE.getName(), terminalData.getCardExpirationDate()));
		
		return naplataRacuna;
	}

	/**
	 * Setter injection. None of the methods here read this service.
	 */
	public void setOrganizacijskaJedinicaDataService(OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
		this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
	}
	
	/**
	 * Needed only when a guest has a positive discount, because isStopaPopustaPripadaCjeniku is
	 * the only reader.
	 */
	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}
	
	public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
		this.gastroFinder = gastroFinder;
	}
	/**
	 * Supplies the Kasa for the card path and for the guest discount check. Without it, those
	 * calls fail on the first getKasa().
	 */
	public void setKagApplication(KagApplication kagApplication) {
		this.kagApplication = kagApplication;
	}
	
}
