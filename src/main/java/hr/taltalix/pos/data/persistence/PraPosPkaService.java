/*
 * Declares the lookups a persistence implementation must offer: domain objects, lists of them,
 * String-to-String maps, single Long ids, and one check with no result. Every method declares
 * ServiceException, so callers must handle or rethrow it for the lookups and the booking check
 * alike. Several names are overloaded and told apart only by their parameter types.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Aranzman;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.LoyaltyClan;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajniObjekt;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface PraPosPkaService 
{

	List<Aranzman> findAranzmani() throws ServiceException;

	LoyaltyClan findClanByLoyaltyCardId(String loyaltyCardId) throws ServiceException;

	List<NaplataAdresa> findNaplataAdresaByOrganizacijskaJedinicaId(Long orgJedId, String lang) throws ServiceException;

	/**
	 * These overloads differ only in the type of their first parameter (Long or String). A call
	 * such as findNaplataAdresaById(null, 5L) is therefore ambiguous and does not compile, so the
	 * null must be cast to pick one.
	 */
	NaplataAdresa findNaplataAdresaById(Long adresaId, Long idOrgJED) throws ServiceException;
	NaplataAdresa findNaplataAdresaById(String lang, Long idPerson) throws ServiceException;

	List<Kupac> findKupacByOrganizacijskaJedinicaId(Long orgJedId, String lang) throws ServiceException;

	/**
	 * roomUnitId is a String, while the other ids here are Long or a Kasa object.
	 */
	List<NaplataGost> findByKasaSmjestajniObjektIdAndDatum(Kasa kasa, Long smjestajniObjektId, Date datum, String roomUnitId) throws ServiceException;

	/**
	 * These overloads differ in arity, two parameters against four, so the compiler always picks
	 * one by argument count.
	 */
	NaplataGost findById(String lang, Long guestId) throws ServiceException;
	NaplataGost findById(Kasa kasa, Long smjestajniObjektId, Long smjestajnaJedinicaId, Date datum) throws ServiceException;

	List<OrganizacijskaJedinica> findAll( String lang ) throws ServiceException;

	List<OrganizacijskaJedinica> findAll() throws ServiceException;

	Long findIdBySmjestajniObjekt(SmjestajniObjekt filter) throws ServiceException;

	Map<String, String> findAllSifraNaziv() throws ServiceException;

	List<SmjestajnaJedinica> findByKasaAndSmjestajniObjektIdAndDatum(Kasa kasa, Long smjestajniObjektId, Date datum) throws ServiceException;

	Long findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(Long smjestajniObjektId, String brojSmjestajneJedinice) throws ServiceException;

	NaplataAgencija findAgencijaById(Long agencijaId) throws ServiceException;

	/**
	 * Takes organizacijskaJedinicaId as a String, as findAgencijaKupacByFilter does, while
	 * findNaplataAdresaByOrganizacijskaJedinicaId and findKupacByOrganizacijskaJedinicaId take a
	 * Long.
	 */
	List<NaplataAgencija> findNaplataAgencijaByFilter(String organizacijskaJedinicaId) throws ServiceException;

	List<SmjestajniObjekt> findSOAll() throws ServiceException;

	Map<String, String> findSOAllSifraNaziv() throws ServiceException;

	List<Kupac> findAgencijaKupacByFilter(String organizacijskaJedinicaId) throws ServiceException;

	/**
	 * Throws ServiceException when PKA does not allow booking (knjiženje) now.
	 */
	void verifyKnjizenjeDopusteno() throws ServiceException;

}
