/*
 * Fetches point-of-sale lookup data from a remote service through MultitenantClient: packages,
 * loyalty members, billing addresses, guests, organisational units, accommodation units, agencies,
 * banks and currencies. Each public method builds a URL from one of two base segments plus a path
 * template, with the placeholders filled by the trailing arguments. It then sends a GET for plain
 * lookups, or a POST with a small map body when a filter or date goes along. Responses come back
 * either as typed lists or as lists of maps, which the method turns into nested domain objects by
 * hand. Failures inside the request and mapping are rethrown as ServiceException with a message
 * from the shared bundle, so the injected client must be set before any lookup.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesNumber;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantClient;
import hr.taltalix.persistence.TecajFinderDataService;
import hr.taltalix.pos.data.Aranzman;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.LoyaltyClan;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.model.OracleUtils;
import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.model.data.Valuta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no per-request state; the injected collaborators are the only non-constant fields, and
 * lookups only read them.
 */
public class PraPosPkaRemoteService extends AbstractOracleService implements PraPosPkaService, TecajFinderDataService {

    private static final Log LOGGER = LogFactory.getLog(PraPosPkaDirectService.class);
    /**
     * Source of every ServiceException message text; it is protected so subclasses resolve the
     * same keys.
     */
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    /**
     * Base segment for most lookups; MAIN_PKAKAR_LINK below is used only for lookups keyed by a
     * cvor value and for the agency-by-id lookup.
     */
    private static final String MAIN_PKA_LINK = "pra_pos_pka/";
    private static final String MAIN_PKAKAR_LINK = "pra_pos_pkakar/";
    private static final String ARANZMANI = "aranzmani";
    /**
     * Templates with braces are path patterns; each caller passes the values in the same order as
     * the placeholders appear, e.g. SMJESTAJNA_JEDINICA_ALL takes the property id first, then the
     * kasa id.
     */
    private static final String LOY_CLAN = "loyalty_clanovi/{broj_kartice}";
    private static final String ADRESE = "adrese";
    private static final String ADRESE_BY_ID = "metcvor/{metcvor_sifra}/adrese/{adresa_id}";
    private static final String PKA_ADRESA_BY_ID = "organizacijske_jedinice/{organizacijska_jedinica_id}/adrese/{adresa_id}";
    private static final String GOST_ALL = "gosti";
    private static final String GOST_BY_ID = "metcvor/{metcvor_sifra}/gosti/{gost_id}";
    private static final String PKA_GOST_BY_ID = "smjestajni_objekti/{smjestajni_objekt_id}/gosti/{gost_id}";
    private static final String ORGANIZACIJSKA_JEDINICA_ALL = "organizacijske_jedinice";
    private static final String ORGANIZACIJSKA_JEDINICA_ID_BY_SMJESTAJNI_OBJEKT_ID = "smjestajni_objekti/{smjestajni_objekt_id}/knjiga_racuna";
    private static final String SMJESTAJNA_JEDINICA_ALL = "smjestajni_objekti/{smjestajni_objekt_id}/kase/{kasa_id}/smjestajne_jedinice";
    private static final String SMJESTAJNA_JEDINICA_BY_SMJESTAJNI_OBJEKT_ID_AND_BROJ = "smjestajni_objekti/{smjestajni_objekt_id}/smjestajne_jedinice/{broj_sj}";
    private static final String AGENCIJE = "agencije";
    private static final String AGENCIJA_BY_ID = "agencije/{agencija_id}";
    private static final String SMJESTAJNI_OBJEKTI_ALL = "smjestajni_objekti";
    private static final String BANKE = "banke";
    private static final String VALUTE = "banke/{banka_id}/valute";
    private static final String KNJIZENJE_DOPUSTENO = "knjizenje_dopusteno";
    private KasaService kasaService;
    /**
     * Stays null until setMultitenantClient runs; generateUrl is called before each try block, so
     * an unset client fails with an unwrapped NullPointerException rather than a ServiceException.
     */
    private MultitenantClient multitenantClient;

    @Override
    public List<Aranzman> findAranzmani() throws ServiceException {
        // The same constant serves as the path segment and as the second argument to
        // provideGetResponse.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, ARANZMANI);
        try {
            List<Aranzman> aranzmani = multitenantClient
                .provideGetResponse(procedura, ARANZMANI, Aranzman.class);
            return aranzmani;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findAranzmani"), e);
        }
    }

    @Override
    public LoyaltyClan findClanByLoyaltyCardId(String loyaltyCardId) throws ServiceException {
        // A null card id short-circuits to null without any remote call.
        if (null == loyaltyCardId) {
            return null;
        }
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, LOY_CLAN, loyaltyCardId);
        try {
            List<LoyaltyClan> loyaltyClanRezultat = multitenantClient
                .provideGetResponse(procedura, "loyalty_clanovi", LoyaltyClan.class);
            // Only the first returned member is used; an empty list gives null.
            LoyaltyClan loyaltyClan = loyaltyClanRezultat.size() > 0 ? loyaltyClanRezultat.get(0) : null;
            // The queried card id is copied only onto a member flagged as found, so a not-found
            // record is returned unchanged.
            if (loyaltyClan != null && loyaltyClan.isFound()) {
                loyaltyClan.setLoyaltyCardId(loyaltyCardId);
            }
            return loyaltyClan;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findClanByLoyaltyCardId"), e);
        }
    }

    @Override
    public List<NaplataAdresa> findNaplataAdresaByOrganizacijskaJedinicaId(Long organizacijskaJedinicaId, String filter)
            throws ServiceException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Preuzimanje Adresa / id:" + organizacijskaJedinicaId);
        }
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, ADRESE);
        // A HashMap allows a null filter, so the body is always sent with both keys, even when the
        // filter is null.
        Map<String, Object> body = new HashMap<>();
        body.put("organizacijska_jedinica_id", organizacijskaJedinicaId);
        body.put("filter", filter);
        try {
            // POST, not GET, because the filter travels in the body rather than in the path.
            List<NaplataAdresa> naplataAdrese = multitenantClient
                .providePostResponse(procedura, body, ADRESE, NaplataAdresa.class);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Preuzimanje Adresa Zavrseno / kolicina: " + naplataAdrese.size());
            }
            return naplataAdrese;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findAranzmaniNaplata"), e);
        }
    }

    @Override
    public NaplataAdresa findNaplataAdresaById(Long organizacijskaJedinicaId, Long id) throws ServiceException {
        // The two ids fill the organisational-unit and address placeholders of PKA_ADRESA_BY_ID,
        // in that order.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, PKA_ADRESA_BY_ID,
            organizacijskaJedinicaId, id);
        try {
            List<NaplataAdresa> naplataAdresa = multitenantClient.provideGetResponse(procedura, ADRESE, NaplataAdresa.class);
            // An empty response yields null instead of an exception; extra rows beyond the first
            // are ignored.
            NaplataAdresa adresa = naplataAdresa.size() > 0 ? naplataAdresa.get(0) : null;
            return adresa;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findNaplataAdresaById"), e);
        }
    }

    @Override
    public NaplataAdresa findNaplataAdresaById(String cvor, Long id) throws ServiceException {
        // Same lookup as the overload above, but addressed by cvor under the MAIN_PKAKAR_LINK
        // base.
        String procedura = multitenantClient.generateUrl(MAIN_PKAKAR_LINK, ADRESE_BY_ID, cvor, id);
        try {
            List<NaplataAdresa> naplataAdrese = multitenantClient
                .provideGetResponse(procedura, ADRESE, NaplataAdresa.class);
            NaplataAdresa adresa = naplataAdrese.size() > 0 ? naplataAdrese.get(0) : null;
            return adresa;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findAranzmaniNaplata"), e);
        }
    }

    @Override
    public List<Kupac> findKupacByOrganizacijskaJedinicaId(Long organizacijskaJedinicaId, String filter)
            throws ServiceException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Preuzimanje Adresa / id:" + organizacijskaJedinicaId);
        }
        // Same endpoint and body as findNaplataAdresaByOrganizacijskaJedinicaId; only the element
        // type used to read the response differs.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, ADRESE);
        Map<String, Object> body = new HashMap<>();
        body.put("organizacijska_jedinica_id", organizacijskaJedinicaId);
        body.put("filter", filter);
        try {
            List<Kupac> kupciLista = multitenantClient.providePostResponse(procedura, body, ADRESE, Kupac.class);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Preuzimanje Adresa Zavrseno / kolicina: " + kupciLista.size());
            }
            return kupciLista;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findAranzmaniNaplata"), e);
        }
    }

    @Override
    public List<NaplataGost> findByKasaSmjestajniObjektIdAndDatum(Kasa kasa, Long smjestajniObjektId, Date datum, String filter)
            throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, GOST_ALL);
        Map<String, Object> bodyProperties = new HashMap<>();
        bodyProperties.put("smjestajni_objekt_id", smjestajniObjektId);
        // The date goes through UtilitiesDate.getDate before sending, as in
        // findByKasaAndSmjestajniObjektIdAndDatum.
        bodyProperties.put("datum", UtilitiesDate.getDate(datum));
        // kasa is dereferenced before the try block, so a null kasa throws NullPointerException
        // unwrapped.
        bodyProperties.put("kasa_id", kasa.getGasId());
        bodyProperties.put("filter", filter);
        try {
            // Rows come back as raw maps because one row flattens three objects; the loop below
            // rebuilds them.
            List<Map<String, Object>> rezultat = multitenantClient.providePostResponse(procedura, bodyProperties, GOST_ALL);
            List<NaplataGost> list = new ArrayList<>();
            // A row with property_id 5, unit_id 12 and guest_id 40 becomes guest 40 inside unit 12
            // inside property 5. A new property object is created per row, so guests sharing a
            // property do not share an instance.
            for (Map<String, Object> gost : rezultat) {
                SmjestajniObjekt so = new SmjestajniObjekt(UtilitiesNumber.createLongFromObject(gost.get("property_id")),
                                                           (String) gost.get("property_code"),
                                                           (String) gost.get("property_name"));
                SmjestajnaJedinica sj = new SmjestajnaJedinica(UtilitiesNumber.createLongFromObject(gost.get("unit_id")),
                                                               (String) gost.get("unit_code"),
                                                               (String) gost.get("unit_description"), so);
                // Here the payer indicator is cast straight to Long and narrowed to int; the
                // single-guest lookups below convert it with createLongFromObject instead.
                NaplataGost naplataGost = new NaplataGost(UtilitiesNumber.createLongFromObject(gost.get("guest_id")),
                                                          (String) gost.get("guest_name"),
                                                          ((Long) gost.get("payer_indicator")).intValue(), sj,
                                                          UtilitiesNumber.createBigDecimalFromObject(gost.get("pos_discount_rate")));
                list.add(naplataGost);
            }
            return list;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findBySmjestajniObjektId"), e);
        }
    }

    @Override
    public NaplataGost findById(String cvor, Long id) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_PKAKAR_LINK, GOST_BY_ID, cvor, id);
        try {
            List<Map<String, Object>> rezultat = multitenantClient.provideGetResponse(procedura, GOST_ALL);
            // No rows means null; only the first row is mapped.
            if (rezultat.size() <= 0) {
                return null;
            }
            Map<String, Object> gost = rezultat.get(0);
            SmjestajniObjekt so = new SmjestajniObjekt(UtilitiesNumber.createLongFromObject(gost.get("property_id")),
                                                       (String) gost.get("property_code"),
                                                       (String) gost.get("property_name"));
            SmjestajnaJedinica sj = new SmjestajnaJedinica(UtilitiesNumber.createLongFromObject(gost.get("unit_id")),
                                                           (String) gost.get("unit_code"),
                                                           (String) gost.get("unit_description"), so);
            // Same row-to-object mapping as the list lookup, with payer_indicator converted
            // through createLongFromObject before narrowing to int.
            NaplataGost naplataGost = new NaplataGost(UtilitiesNumber.createLongFromObject(gost.get("guest_id")),
                                                      (String) gost.get("guest_name"),
                                                      UtilitiesNumber.createLongFromObject(gost.get("payer_indicator")).intValue(), sj,
                                                      UtilitiesNumber.createBigDecimalFromObject(gost.get("pos_discount_rate")));
            return naplataGost;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findBySmjestajniObjektId"), e);
        }
    }

    @Override
    public NaplataGost findById(Kasa kasa, Long smjestajniObjektId, Long id, Date datum) throws ServiceException {
        // The guest is addressed by property and guest id under the main base segment, not by
        // cvor.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, PKA_GOST_BY_ID, smjestajniObjektId, id);
        try {
            List<Map<String, Object>> rezultat = multitenantClient.provideGetResponse(procedura, GOST_ALL);
            if (rezultat.size() <= 0) {
                return null;
            }
            Map<String, Object> gost = rezultat.get(0);
            SmjestajniObjekt so = new SmjestajniObjekt(UtilitiesNumber.createLongFromObject(gost.get("property_id")),
                                                       (String) gost.get("property_code"),
                                                       (String) gost.get("property_name"));
            SmjestajnaJedinica sj = new SmjestajnaJedinica(UtilitiesNumber.createLongFromObject(gost.get("unit_id")),
                                                           (String) gost.get("unit_code"),
                                                           (String) gost.get("unit_description"), so);
            NaplataGost naplataGost = new NaplataGost(UtilitiesNumber.createLongFromObject(gost.get("guest_id")),
                                                      (String) gost.get("guest_name"),
                                                      UtilitiesNumber.createLongFromObject(gost.get("payer_indicator")).intValue(), sj,
                                                      UtilitiesNumber.createBigDecimalFromObject(gost.get("pos_discount_rate")));
            return naplataGost;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findById"), e);
        }
    }

    public void setKasaService(KasaService kasaService) {
        this.kasaService = kasaService;
    }

    @Override
    public List<OrganizacijskaJedinica> findAll(String code) throws ServiceException {
        return findAll();
    }

    /**
     * Delegates to getAll, which declares no throws clause. That compiles only because
     * ServiceException is unchecked, so callers see the same exception either way.
     */
    @Override
    public List<OrganizacijskaJedinica> findAll() throws ServiceException {
        return getAll();
    }

    /**
     * GETs every organisational unit and returns the client's list as is, with debug logging
     * before and after the call.
     */
    private List<OrganizacijskaJedinica> getAll() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Preuzimanje Organizacijskih Jedinica");
        }
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, ORGANIZACIJSKA_JEDINICA_ALL);
        try {
            List<OrganizacijskaJedinica> organizacijskaJedinice = multitenantClient
                .provideGetResponse(procedura, ORGANIZACIJSKA_JEDINICA_ALL, OrganizacijskaJedinica.class);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Preuzimanje Organizacijskih Jedinica Zavrseno ...");
            }
            return organizacijskaJedinice;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findAll"), e);
        }
    }

    @Override
    public Long findIdBySmjestajniObjekt(SmjestajniObjekt smjestajniObjekt) throws ServiceException {
        // smjestajniObjekt is dereferenced before the try block, so null fails unwrapped; its id
        // fills the single placeholder.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, ORGANIZACIJSKA_JEDINICA_ID_BY_SMJESTAJNI_OBJEKT_ID,
            smjestajniObjekt.getId());
        try {
            // This endpoint answers with one object, read as a map rather than a list.
            Map<String, Long> organizacijskaJedinica = multitenantClient.provideGetResponse(procedura);
            // The generic Long type is not enforced when the map is filled, so the value is passed
            // through createLongFromObject before being returned.
            return UtilitiesNumber.createLongFromObject(organizacijskaJedinica.get("organizacijska_jedinica"));
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findAranzmaniNaplata"), e);
        }
    }

    @Override
    public Map<String, String> findAllSifraNaziv() throws ServiceException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Preuzimanje Organizacijskih Jedinica");
        }
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, ORGANIZACIJSKA_JEDINICA_ALL);
        try {
            List<OrganizacijskaJedinica> organizacijskaJedinice = multitenantClient
                .provideGetResponse(procedura, ORGANIZACIJSKA_JEDINICA_ALL, OrganizacijskaJedinica.class);
            // A HashMap keeps no order, and a repeated code overwrites the earlier name: units A/X
            // then A/Y leave A mapped to Y.
            Map<String, String> mapa = new HashMap<>();
            for (OrganizacijskaJedinica organizacijskaJedinica : organizacijskaJedinice) {
                mapa.put(organizacijskaJedinica.getSifra(), organizacijskaJedinica.getNaziv());
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Preuzimanje Organizacijskih Jedinica Zavrseno ...");
            }
            return mapa;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findBySmjestajniObjektId"), e);
        }
    }

    @Override
    public List<SmjestajnaJedinica> findByKasaAndSmjestajniObjektIdAndDatum(Kasa kasa, Long smjestajniObjektId, Date datum)
            throws ServiceException {
        // Fills the property id and then the kasa gas id into SMJESTAJNA_JEDINICA_ALL; kasa is
        // dereferenced before the try block.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, SMJESTAJNA_JEDINICA_ALL, smjestajniObjektId, kasa.getGasId());
        Map<String, Date> bodyParameters = new HashMap<>();
        // Only the normalized date goes in the body; the property and kasa travel in the path.
        bodyParameters.put("datum", UtilitiesDate.getDate(datum));
        List<SmjestajnaJedinica> smjestajnaJedinice = new ArrayList<>();
        try {
            List<Map<String, Object>> rezultat = multitenantClient.providePostResponse(procedura, bodyParameters,
                "smjestajne_jedinice");
            // Each row produces its own unit and property pair; rows are appended in response
            // order.
            for (Map<String, Object> item : rezultat) {
                SmjestajniObjekt smjestajniObjekt = new SmjestajniObjekt(UtilitiesNumber.createLongFromObject(item.get("property_id")),
                                                                         (String) item.get("property_code"),
                                                                         (String) item.get("property_name"));
                SmjestajnaJedinica smjestajnaJedinica = new SmjestajnaJedinica(UtilitiesNumber.createLongFromObject(item.get("unit_id")),
                                                                               (String) item.get("unit_code"),
                                                                               (String) item.get("unit_description"), smjestajniObjekt);
                smjestajnaJedinice.add(smjestajnaJedinica);
            }
            return smjestajnaJedinice;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findBySmjestajniObjektIdSmjestajnaJedinica"), e);
        }
    }

    @Override
    public Long findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(Long smjestajniObjektId, String brojSmjestajneJedinice)
            throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, SMJESTAJNA_JEDINICA_BY_SMJESTAJNI_OBJEKT_ID_AND_BROJ,
            smjestajniObjektId, brojSmjestajneJedinice);
        try {
            // Rows are maps whose single expected key carries the unit id.
            List<Map<String, Long>> rezultat = multitenantClient
                .provideGetResponse(procedura, "smjestajne_jedinice");
            Long sjId = null;
            if (rezultat.size() > 0) {
                // Only the first row is checked, through validateMapKeys with the expected key; an
                // empty list or an empty validated map leaves sjId null.
                Map<String, Long> validatedSj = multitenantClient.validateMapKeys(Arrays.asList("smjestajne_jedinice"), rezultat.get(0));
                sjId = validatedSj.size() > 0 ? validatedSj.get("smjestajne_jedinice") : null;
            }
            return sjId;
        } catch (Exception e) {
            throw new ServiceException(
                BUNDLE.getString("error.findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice"), e);
        }
    }

    @Override
    public NaplataAgencija findAgencijaById(Long agencijaId) throws ServiceException {
        // Looks up one agency by id under MAIN_PKAKAR_LINK; an empty response gives null rather
        // than an error.
        String procedura = multitenantClient.generateUrl(MAIN_PKAKAR_LINK, AGENCIJA_BY_ID, agencijaId);
        try {
            List<NaplataAgencija> naplataAgencije = multitenantClient
                .provideGetResponse(procedura, AGENCIJE, NaplataAgencija.class);
            NaplataAgencija naplataAgencija = naplataAgencije.size() > 0 ? naplataAgencije.get(0) : null;
            return naplataAgencija;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findAranzmaniNaplata"), e);
        }
    }

    @Override
    public List<NaplataAgencija> findNaplataAgencijaByFilter(String filter) throws ServiceException {
        // Sends the filter text in a POST body and returns every matching agency as typed objects.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, AGENCIJE);
        Map<String, String> bodyParameters = new HashMap<>();
        bodyParameters.put("filter", filter);
        try {
            List<NaplataAgencija> naplataAgencije = multitenantClient
                .providePostResponse(procedura, bodyParameters, AGENCIJE, NaplataAgencija.class);
            return naplataAgencije;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findAranzmaniAgencija"), e);
        }
    }

    @Override
    public List<SmjestajniObjekt> findSOAll() throws ServiceException {
        // Plain GET of all properties; the client's list is returned without post-processing.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, SMJESTAJNI_OBJEKTI_ALL);
        try {
            List<SmjestajniObjekt> smjestajniObjekti = multitenantClient
                .provideGetResponse(procedura, SMJESTAJNI_OBJEKTI_ALL, SmjestajniObjekt.class);
            return smjestajniObjekti;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findSOAllSmjestajniObjekt"), e);
        }
    }

    @Override
    public Map<String, String> findSOAllSifraNaziv() throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, SMJESTAJNI_OBJEKTI_ALL);
        try {
            List<SmjestajniObjekt> smjestajniObjekti = multitenantClient
                .provideGetResponse(procedura, SMJESTAJNI_OBJEKTI_ALL, SmjestajniObjekt.class);
            // Same code-to-name folding as findAllSifraNaziv, with the same overwrite rule for
            // repeated codes.
            Map<String, String> mapa = new HashMap<>();
            for (SmjestajniObjekt smjestajniObjekt : smjestajniObjekti) {
                mapa.put(smjestajniObjekt.getSifra(), smjestajniObjekt.getNaziv());
            }
            return mapa;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findBySmjestajniObjektId"), e);
        }
    }

    public Collection<Valuta> findValute(Banka banka, Date datum) throws ServiceException {
        // banka is dereferenced before the try block, and its id fills the VALUTE placeholder.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, VALUTE, banka.getId());
        Map<String, Date> bodyParameters = new HashMap<>();
        // Unlike the guest and unit lookups, the date is sent as given, without
        // UtilitiesDate.getDate.
        bodyParameters.put("datum", datum);
        try {
            List<Valuta> valute = multitenantClient.providePostResponse(procedura, bodyParameters, "valute", Valuta.class);
            // Every returned currency is linked back to the queried bank, so callers can tell
            // which bank's rate they hold.
            for (Valuta valuta : valute) {
                valuta.setBanka(banka);
            }
            return valute;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findValute"), e);
        }
    }

    public Collection<Banka> findBankeAll() throws ServiceException {
        // GETs all banks; the result is typed as a Collection but is the client's list.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, BANKE);
        try {
            List<Banka> banke = multitenantClient.provideGetResponse(procedura, BANKE, Banka.class);
            return banke;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findBankeAllSmjestajniObjekt"), e);
        }
    }

    @Override
    public List<Kupac> findAgencijaKupacByFilter(String filter) throws ServiceException {
        // Same endpoint and body as findNaplataAgencijaByFilter; the response is read as Kupac
        // instead of NaplataAgencija.
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, AGENCIJE);
        Map<String, String> bodyParameters = new HashMap<>();
        bodyParameters.put("filter", filter);
        try {
            List<Kupac> kupacList = multitenantClient.providePostResponse(procedura, bodyParameters, AGENCIJE, Kupac.class);
            return kupacList;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.findAranzmaniAgencija"), e);
        }
    }

    /**
     * Must be called before any lookup, since every method starts by calling the client.
     */
    public void setMultitenantClient(MultitenantClient multitenantClient) {
        this.multitenantClient = multitenantClient;
    }

    /**
     * Asks PKA whether booking is allowed now; the answer is the "knjizenje_dopusteno" key, read
     * with OracleUtils.BOOLEAN_TRUE_MARKS, and a missing key refuses it.
     */
    @Override
    public void verifyKnjizenjeDopusteno() throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, KNJIZENJE_DOPUSTENO);
        Object dopusteno;
        try {
            // Like findIdBySmjestajniObjekt, this reads a single-object map rather than a list.
            Map<String, Object> rezultat = multitenantClient.provideGetResponse(procedura);
            dopusteno = rezultat.get(KNJIZENJE_DOPUSTENO);
        } catch (Exception e) {
            // Transport or parsing failures reuse the refusal message, but keep the original cause
            // attached.
            throw new ServiceException(BUNDLE.getString("error.knjizenjeUPkaNijeDopusteno"), e);
        }
        // The check sits outside the try block, so a refusal carries no cause. The value is
        // compared by its uppercased string form: a Boolean true is tested as "TRUE" and a number
        // 1 as "1".
        if (null == dopusteno || !OracleUtils.BOOLEAN_TRUE_MARKS.contains(dopusteno.toString().toUpperCase())) {
            throw new ServiceException(BUNDLE.getString("error.knjizenjeUPkaNijeDopusteno"));
        }
    }

}
