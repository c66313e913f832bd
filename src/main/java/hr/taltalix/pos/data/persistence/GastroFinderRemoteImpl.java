package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesNumber;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantClient;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.KalendarPrometaDescriptor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.ui.GastroParametriPanel;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class GastroFinderRemoteImpl extends AbstractOracleService implements MaticniPodaciFinder {

    /**
     * Shared message bundle; most catch blocks put one of its error texts in front of the caught
     * message or pass the exception as the cause.
     */
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    /**
     * Complete path used as is; every other path below is joined to MAIN_GAS_LINK by generateUrl.
     */
    private static final String KASE = "pra_pos_gas/kase";
    private static final String MAIN_GAS_LINK = "pra_pos_gas/";
    /**
     * Templates containing {kasa_id}, {konobar_id} or {cjenik_id} get gas ids passed to
     * generateUrl in the order the placeholders appear in the template.
     */
    private static final String CJENICI = "kase/{kasa_id}/cjenici";
    private static final String CJENIK = "cjenik";
    private static final String KONOBARI = "kase/{kasa_id}/konobari";
    private static final String ASORTIMAN = "kase/{kasa_id}/asortiman";
    private static final String MJESTA_TROSKA = "kase/{kasa_id}/mjesta_troska";
    private static final String POREZNE_GRUPE = "gporezi";
    private static final String POREZNI_DOGADJAJI = "vpdogadjaja";
    private static final String DNEVNI_OBRACUN = "dnevni_obracun/postoji";
    private static final String POREZNE_ISPORUKE = "vpisporukaz";
    private static final String ARTIKL = "artikl";
    private static final String POREZNE_ISPORUKE_DOGADJAJA = "vpisporukap_vpdogadjaja";
    private static final String POSTOJI_POREZ = "gporez";
    private static final String DOZVOLE = "kase/{kasa_id}/konobari/{konobar_id}/dozvole";
    private static final String DOZVOLJENI_CJENICI = "kase/{kasa_id}/konobari/{konobar_id}/cjenici";
    private static final String VRSTE_NAPLATE_BY_CJENIK = "kase/{kasa_id}/cjenici/{cjenik_id}/vplacanja";
    private static final String POSTOJI_PROMET = "kase/{kasa_id}/promet/postoji";
    private static final String POSTOJI_PROMET_RANGE = "kase/{kasa_id}/promet_razdoblje/postoji";
    private static final String POSTOJI_POREZNA_ISPORUKA = "porezna_isporuka";
    private static final String POSTOJI_KONOBAR = "konobar";
    private static final String POSTOJI_VPLACANJA = "vplacanja";
    private static final String POSTOJI_MJESTO_TROSKA = "mjesto_troska";
    private static final String SUMA_RACUNA = "kase/{kasa_id}/racuni/suma";
    private static final String BROJ_RACUNA = "kase/{kasa_id}/racuni/ukupan_broj";
    private static final String AUTOMATSKA_SINKRONIZACIJA = "kase/{kasa_id}/automatska_sinkronizacija";
    private static final String NACINI_POTROSNJE_ZA_POPUST_GOSTA = "kase/{kasa_id}/nacini_potrosnje_za_popust_gosta";
    /**
     * Used to read and deactivate the locally active price lists, and to resolve a price list's
     * local id from its gas id.
     */
    private CjenikService cjenikService;
    /**
     * Used to read and deactivate the locally active waiters of a register.
     */
    private KonobarService konobarService;
    /**
     * Makes every remote call. It builds URLs, runs GET, POST and PUT requests, and checks that
     * response maps contain the expected keys.
     */
    private MultitenantClient multitenantClient;

    @Override
    public Collection<Kasa> findKaseAll() throws ServiceException {
        try {
            // "kase" is the JSON key that holds the list in the response.
            return multitenantClient.provideGetResponse(KASE, "kase", Kasa.class);
        } catch (ServiceException e) {
            // The bundle text is put in front of the original message, so both texts stay
            // readable.
            throw new ServiceException(BUNDLE.getString("error.findKaseAllRemote") + e.getMessage());
        }
    }

    /**
     * Gets the count by downloading the whole list. If that call fails, the exception is wrapped a
     * second time, so the message starts with both bundle texts.
     */
    public int countKaseAll() throws ServiceException {
        try {
            return findKaseAll().size();
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.countKaseAll") + e.getMessage());
        }
    }

    @Override
    public Collection<Konobar> findKonobariByKasa(Kasa kasa) throws ServiceException {
        // Built before the local lookup, so a missing gas id affects nothing in the local data.
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, KONOBARI, kasa.getGasId());
        LinkedList<Konobar> list = new LinkedList<>();
        LinkedList<Konobar> konobari = new LinkedList<>();
        // Starts as the full set of locally active waiters. Each waiter the back end returns is
        // removed from it, and whatever is left is deactivated.
        konobari.addAll(konobarService.findAktivni(kasa));
        try {
            // Deactivation happens only after this call succeeds, so when the back end fails,
            // every local waiter stays active.
            List<Konobar> konobariList = multitenantClient.provideGetResponse(procedura, "konobari", Konobar.class);
            for (Konobar konobar : konobariList) {
                // Each remote waiter gets the local register id. The remote password is replaced
                // by its MD5 value before the equality check and before the waiter is returned.
                konobar.setKasaId(kasa.getId());
                konobar.setLozinka(Utilities.getMD5(konobar.getLozinka()));
                // Matching uses Konobar.equals. Example: local active {A, B} and remote {B, C}
                // give the result [B, C], and only A is deactivated.
                if (konobari.contains(konobar)) {
                    konobari.remove(konobar); //ako postoji u bazi i na back-u se ne deaktivira
                }
                list.add(konobar);
            }
            // Runs once, after the whole loop, so only unmatched waiters are deactivated. It is
            // also called when the list is empty.
            konobarService.deactivateKonobar(konobari);
            return list;
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findKonobariByKasaRemote") + e.getMessage());
        }
    }

    @Override
    public Collection<Cjenik> findCjeniciByKasa(Kasa kasa) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, CJENICI, kasa.getGasId());
        LinkedList<Cjenik> list = new LinkedList<>();
        LinkedList<Cjenik> cjenici = new LinkedList<>();
        // Same reconciliation as for waiters: local active price lists that do not come back from
        // the back end are deactivated after the loop.
        cjenici.addAll(cjenikService.findAktivniByKasa(kasa));
        try {
            List<Cjenik> response = multitenantClient.provideGetResponse(procedura, "cjenici", Cjenik.class);
            for (Cjenik cjenik : response) {
                // Sets the local register id before the equality check against the local price
                // lists.
                cjenik.setKasaId(kasa.getId());
                if (cjenici.contains(cjenik)) {
                    cjenici.remove(cjenik); //ako postoji u bazi i na back-u se ne deaktivira
                }
                list.add(cjenik);
            }
            // Example: local active {P1, P2} and remote {P2} return [P2] and deactivate P1.
            cjenikService.deactivateCjenik(cjenici);
            return list;
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findCjeniciByKasaRemote") + e.getMessage());
        }
    }

    @Override
    //TODO nije implementirano, vraća null
    public List<CjenikVrstaNaplate> findCjeniciVrstaNaplateByKasa(Kasa kasa) throws ServiceException {
        return null;
    }

    @Override
    public Collection<MjestoTroska> findMjestaTroskaByKasa(Kasa kasa) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, MJESTA_TROSKA, kasa.getGasId());
        try {
            // The list produced by the client is returned, after each entry gets the local
            // register id.
            List<MjestoTroska> mjestaTroska = multitenantClient.provideGetResponse(procedura, "mjesta_troska", MjestoTroska.class);
            for (MjestoTroska mjestoTroska : mjestaTroska) {
                mjestoTroska.setKasaId(kasa.getId());
            }
            return mjestaTroska;
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findMjestaTroskaByKasaRemote") + e.getMessage());
        }
    }

    @Override
    public Collection<AkcijaKonobara> findKonobariDozvoleByKasa(Kasa kasa, Konobar konobar) throws ServiceException {
        // Both the register and the waiter are identified by gas id in the URL, while the
        // permissions get the waiter's local id.
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, DOZVOLE, kasa.getGasId(), konobar.getGasId());
        try {
            List<AkcijaKonobara> akcijaKonobaras = multitenantClient.provideGetResponse(procedura, "dozvole", AkcijaKonobara.class);
            for (AkcijaKonobara akcijaKonobara : akcijaKonobaras) {
                // Links each permission to the local waiter row and not to the remote id.
                akcijaKonobara.setKonobarId(konobar.getId());
            }
            return akcijaKonobaras;
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findKonobariDozvoleByKasa") + e.getMessage());
        }
    }

    @Override
    public Collection<Cjenik> findKonobariDozvoljeniCjeniciByKasa(Kasa kasa, Konobar konobar) throws ServiceException {
        List<Cjenik> cjenikList = new LinkedList<>();
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, DOZVOLJENI_CJENICI, kasa.getGasId(), konobar.getGasId());
        List<String> expectedKeys = Arrays.asList("sifra");
        try {
            // Read as plain maps. Only "sifra" is used, so each price list returned holds nothing
            // but its code.
            List<Map<String, Object>> response = multitenantClient.provideGetResponse(procedura, "cjenici");
            for (Map<String, Object> objectCjenik : response) {
                // The map returned by validateMapKeys replaces the raw one, and later reads use
                // it.
                objectCjenik = multitenantClient.validateMapKeys(expectedKeys, objectCjenik);
                String sifra = (String) objectCjenik.get("sifra");
                Cjenik cjenik = new Cjenik();
                cjenik.setSifra(sifra);
                cjenikList.add(cjenik);
            }
            return cjenikList;
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findKonobariDozvoljeniCjeniciByKasa") + e.getMessage());
        }
    }

    @Override
    public Collection<VrstaNaplate> findVrsteNaplateByKasaCjenik(Kasa kasa, Cjenik cjenik) throws ServiceException {
        List<VrstaNaplate> vrsteNaplatekList = new LinkedList<>();
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, VRSTE_NAPLATE_BY_CJENIK, kasa.getGasId(), cjenik.getGasId());
        // "ozn_irn" and "ozn_fiskalizacije" are read further down but are not among the keys
        // checked here.
        List<String> expectedKeys = Arrays.asList("id", "vpla_sifra", "vpla_naziv", "ozn_obr", "br_kopija", "ozn_opod");

        try {
            List<Map<String, Object>> razultat = multitenantClient.provideGetResponse(procedura, "vrste_placanja");
            for (Map<String, Object> objectVN : razultat) {
                // Keys are validated before any cast, so each get below reads the validated map.
                objectVN = multitenantClient.validateMapKeys(expectedKeys, objectVN);
                VrstaNaplate vrstaNaplate = new VrstaNaplate();
                vrstaNaplate.setKasaId(kasa.getId());
                vrstaNaplate.setGasId((Long) objectVN.get("id"));
                vrstaNaplate.setSifra((String) objectVN.get("vpla_sifra"));
                vrstaNaplate.setNaziv((String) objectVN.get("vpla_naziv"));
                // "D" in any letter case means true, and any other value means false.
                vrstaNaplate.setObr(getBooleanFromDN((String) objectVN.get("ozn_obr")));
                Long brKopija = (Long) objectVN.get("br_kopija");
                // The remote copy count arrives as a Long and is stored as an int.
                vrstaNaplate.setBrojKopija(brKopija.intValue());
                vrstaNaplate.setIrn(UtilitiesNumber.createBigDecimalFromObject(objectVN.get("ozn_irn")));
                BigDecimal irn = vrstaNaplate.getIrn();
                // The plugin type comes from ozn_irn when it is present. Otherwise it is -1 when
                // ozn_obr is set and 0 when it is not. Example: ozn_irn 3 gives 3; no ozn_irn with
                // ozn_obr "D" gives -1; no ozn_irn with ozn_obr "N" gives 0.
                if (null != irn) {
                    vrstaNaplate.setPluginTip(vrstaNaplate.getIrn().intValue());
                } else {
                    vrstaNaplate.setPluginTip(vrstaNaplate.isObr() ? -1 : 0);
                }
                String obavezniPodaci = (String) objectVN.get("ozn_opod");
                // Required data is switched on by ozn_opod or by any ozn_irn value. Example:
                // ozn_opod "N" with ozn_irn present still gives true.
                vrstaNaplate.setObavezniPodaci(getBooleanFromDN(obavezniPodaci) || null != irn);
                vrstaNaplate.setSifraZaFiskalizaciju((String) objectVN.get("ozn_fiskalizacije"));

                vrsteNaplatekList.add(vrstaNaplate);
            }
            return vrsteNaplatekList;
        } catch (ServiceException e) {
            // Unlike the methods above, the cause is kept as the chained exception and is not
            // appended to the message.
            throw new ServiceException(BUNDLE.getString("error.findVrsteNaplateByKasaCjenikRemote"), e);
        }
    }

    @Override
    public Collection<PoreznaGrupa> findPorezneGrupeByKasa(Kasa kasa) throws ServiceException {
        List<PoreznaGrupa> porezneGrupe = new LinkedList<>();
        // The endpoint takes no register id; the register is used only to stamp kasaId on each
        // group.
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POREZNE_GRUPE);
        List<String> expectedKeys = Arrays.asList("gas_gpor_id", "sifra", "naziv", "pdv", "ppot", "gas_vpispp_id", "gas_vpispz_id");
        try {
            List<Map<String, Object>> response = multitenantClient.provideGetResponse(procedura, "porezne_grupe");
            for (Map<String, Object> objectPG : response) {
                objectPG = multitenantClient.validateMapKeys(expectedKeys, objectPG);
                PoreznaGrupa poreznaGrupa = new PoreznaGrupa();
                // getLong accepts the id as a Long or as a numeric String.
                poreznaGrupa.setGasId(getLong(objectPG.get("gas_gpor_id")));
                poreznaGrupa.setKasaId(kasa.getId());
                poreznaGrupa.setSifra((String) objectPG.get("sifra"));
                poreznaGrupa.setNaziv((String) objectPG.get("naziv"));
                // The rate may arrive as Double, Long or String. getDouble turns it into a Double,
                // and BigDecimal.valueOf uses its decimal string form, so 25.0 stays 25.0 with no
                // binary fraction tail.
                Double bd = getDouble(objectPG.get("pdv"));
                poreznaGrupa.setPdv(BigDecimal.valueOf(bd));
                BigDecimal ppot;
                ppot = UtilitiesNumber.createBigDecimalFromObject(objectPG.get("ppot"));
                poreznaGrupa.setPpot(ppot);
                // The starting supply is stored as a bare id. The ending supply is kept as a
                // PoreznaIsporuka object that holds only its gas id.
                poreznaGrupa.setPocetnaPoreznaIsporukaId(getLong(objectPG.get("gas_vpispp_id")));
                PoreznaIsporuka poreznaIsporuka = new PoreznaIsporuka();
                poreznaIsporuka.setGasId(getLong(objectPG.get("gas_vpispz_id")));
                poreznaGrupa.setZavrsnaPoreznaIsporuka(poreznaIsporuka);
                porezneGrupe.add(poreznaGrupa);
            }
            return porezneGrupe;
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findPorezneGrupeByKasaRemote"), e);
        } catch (NumberFormatException e2) {
            throw new ServiceException(BUNDLE.getString("error.findPorezneGrupeByKasaRemote"), e2);
        }

    }

    @Override
    public Collection<Artikal> findArtikliByKasa(Kasa kasa) throws ServiceException {
        // The HashSet drops articles that are equal under Artikal.equals and hashCode, so an
        // article listed more than once is returned once.
        Set<Artikal> rsSet = new HashSet<>();
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, ASORTIMAN, kasa.getGasId());
        try {
            // Same asortiman endpoint as findArtikliCjenikaByKasa, deserialised here as Artikal.
            List<Artikal> asortiman = multitenantClient.provideGetResponse(procedura, "asortiman", Artikal.class);
            for (Artikal artikal : asortiman) {
                artikal.setKasaId(kasa.getId());
                // The tax group is looked up by gas id through the static
                // PoreznaGrupa.poreznaGrupaForGasId, so its result depends only on that class, not
                // on this instance.
                artikal.setPoreznaGrupa(PoreznaGrupa.poreznaGrupaForGasId(artikal.getPoreznaGrupaId()));
                rsSet.add(artikal);
            }
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findPorezneGrupeByKasaRemote"), e);
        } catch (NumberFormatException e2) {
            throw new ServiceException(BUNDLE.getString("error.findPorezneGrupeByKasaRemote"), e2);
        }
        // The set is copied into a list, so the order follows the HashSet iteration order and not
        // the response order.
        return new LinkedList<>(rsSet);
    }

    @Override
    public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(Kasa kasa) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, ASORTIMAN, kasa.getGasId());
        List<ArtikalCjenika> artikliCjenikaList = new LinkedList<>();
        try {
            // Same endpoint as findArtikliByKasa. Each entry becomes one price list item that
            // references its article, cost centre and price list by gas id.
            List<ArtikalCjenika> asortiman = multitenantClient.provideGetResponse(procedura, "asortiman", ArtikalCjenika.class);
            for (ArtikalCjenika artikalCjenika : asortiman) {
                // Article and cost centre are built only from their gas ids. The price list, by
                // contrast, must already exist locally.
                artikalCjenika.setArtikal(Artikal.createArtikalFromGasId(artikalCjenika.getArtikalGasId()));
                artikalCjenika.setMjestoTroska(MjestoTroska.createMjestoTroskaFromGasId(artikalCjenika.getMtGasId()));
                // The price list is looked up in the local store by gas id, so the register's
                // price lists have to be saved locally before this method runs.
                Cjenik cjenikGas = cjenikService.findByGasId(kasa, artikalCjenika.getCjenikGasId());
                if (null == cjenikGas) {
                    // A price list that is not found locally stops the whole load; its gas id is
                    // added to the message.
                    throw new ServiceException(BUNDLE.getString("error.nepostojeciCjenikGasId") + artikalCjenika.getCjenikGasId() + ")");
                }
                artikalCjenika.setCjenikId(cjenikGas.getId());
                // Every item from the back end is marked active.
                artikalCjenika.setAktivno(true);
                artikliCjenikaList.add(artikalCjenika);
            }
            return artikliCjenikaList;
        } catch (NumberFormatException e) {
            throw new ServiceException(BUNDLE.getString("error.findArtikliCjenikaByKasaRemote"), e);
        }

    }

    @Override
    public Collection<PorezniDogadjaj> findPorezniDogadjajiByKasa(Kasa kasa) throws ServiceException {
        List<PorezniDogadjaj> porezneGrupe = new LinkedList<>();
        // The endpoint is global and takes no register id, yet each event still gets the caller's
        // local register id.
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POREZNI_DOGADJAJI);
        List<String> expectedKeys = Arrays.asList("gas_vpdog_id", "sifra", "naziv", "dat_ponisten", "opis");
        try {
            List<Map<String, Object>> response = multitenantClient.provideGetResponse(procedura, "vrsta_poreznih_dogadjaja");
            for (Map<String, Object> objectPD : response) {
                objectPD = multitenantClient.validateMapKeys(expectedKeys, objectPD);
                PorezniDogadjaj porezniDogadjaj = new PorezniDogadjaj();
                porezniDogadjaj.setGasId((Long) objectPD.get("gas_vpdog_id"));
                porezniDogadjaj.setKasaId(kasa.getId());
                porezniDogadjaj.setSifra((String) objectPD.get("sifra"));
                porezniDogadjaj.setNaziv((String) objectPD.get("naziv"));
                // Any value for this date counts as cancelled. Without one, the active flag keeps
                // whatever PorezniDogadjaj sets by default.
                String datum = (String) objectPD.get("dat_ponisten");
                // poništeni događaj postaje neaktivan
                if (datum != null) {
                    porezniDogadjaj.setAktivno(false);
                }
                porezniDogadjaj.setOpis((String) objectPD.get("opis"));
                porezneGrupe.add(porezniDogadjaj);
            }
            return porezneGrupe;
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findPorezneGrupeByKasaRemote"), e);
        }
    }

    @Override
    public Collection<PoreznaIsporuka> findPorezneIsporukeByKasa(Kasa kasa) throws ServiceException {
        List<PoreznaIsporuka> porezneIsporuke = new LinkedList<>();
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POREZNE_ISPORUKE);
        try {
            // The empty list made above is replaced by the client's list, which is returned after
            // the register id is set on each entry.
            porezneIsporuke = multitenantClient.provideGetResponse(procedura, "vrste_porezne_isporuke", PoreznaIsporuka.class);
            for (PoreznaIsporuka poreznaIsporuka : porezneIsporuke) {
                poreznaIsporuka.setKasaId(kasa.getId());
            }
            return porezneIsporuke;
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findPorezneIsporukeByKasaRemote"), e);
        }
    }

    @Override
    public Collection<PoreznaIsporukaDogadjaja> findPorezneIsporukeDogadjajaByKasa(Kasa kasa) throws ServiceException {
        List<PoreznaIsporukaDogadjaja> list = new LinkedList<>();
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POREZNE_ISPORUKE_DOGADJAJA);
        // Each record links a starting supply, a tax event and an ending supply, all given by
        // remote ids.
        List<String> expectedKeys = Arrays.asList("vpispp_id", "vpdog_id", "vpispz_id");
        try {
            List<Map<String, Object>> response = multitenantClient.provideGetResponse(procedura, "vrste_poreznih_isporuka_dogadjaja");
            for (Map<String, Object> objectPID : response) {
                objectPID = multitenantClient.validateMapKeys(expectedKeys, objectPID);
                PoreznaIsporukaDogadjaja poreznaIsporukaDogadjaja = new PoreznaIsporukaDogadjaja();
                // The starting supply stays a bare id. The event and the ending supply are objects
                // that hold only their gas id, and no register id is set.
                poreznaIsporukaDogadjaja.setPocetnaIsporukaId((Long) objectPID.get("vpispp_id"));
                PorezniDogadjaj porezniDogadjaj = new PorezniDogadjaj();
                porezniDogadjaj.setGasId((Long) objectPID.get("vpdog_id"));
                poreznaIsporukaDogadjaja.setPorezniDogadjaj(porezniDogadjaj);
                PoreznaIsporuka poreznaIsporuka = new PoreznaIsporuka();
                poreznaIsporuka.setGasId((Long) objectPID.get("vpispz_id"));
                poreznaIsporukaDogadjaja.setZavrsnaIsporuka(poreznaIsporuka);
                list.add(poreznaIsporukaDogadjaja);
            }
            return list;
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findPorezneGrupeByKasaRemote"), e);
        }
    }

    @Override
    public boolean findPrometIzvezen(Kasa kasa, Date datum) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POSTOJI_PROMET, kasa.getGasId());
        Map<String, Object> body = new HashMap<>();
        // The register's gas id is sent in the body as well as in the URL. The date is formatted
        // by UtilitiesDate.getDate.
        body.put("kasa_id", kasa.getGasId());
        body.put("datum", UtilitiesDate.getDate(datum));

        try {
            Map<String, String> response = multitenantClient.providePostResponse(procedura, body);
            // The flag may arrive as a String or a Long. Through getBooleanFromLong, -1 means
            // turnover exists and any other number means it does not.
            Long jsonLong = getLong(response.get("promet_postoji"));
            return getBooleanFromLong(jsonLong);
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findPrometIzvezenRemote"), e);
        }
    }

    @Override
    public List<KalendarPrometaDescriptor> findPrometIzvezenRange(Kasa kasa, Date datumOd, Date datumDo) {
        // Here the Date objects go into the body without being formatted, and client failures are
        // not wrapped.
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POSTOJI_PROMET_RANGE, kasa.getGasId());
        Map<String, Object> body = new HashMap<>();
        body.put("datum_od", datumOd);
        body.put("datum_do", datumDo);
        // The "promet" list in the response is mapped to one calendar descriptor per entry.
        return multitenantClient.providePostResponse(procedura, body, "promet", KalendarPrometaDescriptor.class);
    }

    @Override
    public boolean postojiDnevniObracun(Date datum) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, DNEVNI_OBRACUN);
        Map<String, Object> body = new HashMap<>();
        // This request is not tied to a register, and the date goes into the body without being
        // formatted.
        body.put("datum", datum);
        try {
            Map<String, String> response = (HashMap) multitenantClient.providePostResponse(procedura, body);
            // Read with the same -1 means true convention as findPrometIzvezen.
            Long jsonLong = getLong(response.get("postoji_dnevni_obracun"));
            return getBooleanFromLong(jsonLong);
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findPorezneGrupeByKasaRemote"), e);
        }
    }

    @Override
    public Long findPoreznaGrupaIdBySifra(Kasa kasa, PoreznaGrupa poreznaGrupa) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POSTOJI_POREZ);
        Map<String, Object> body = new HashMap<>();
        // Both the gas id and the code are sent. The remote id is read back from the key "gporez",
        // the same text as the path segment.
        body.put("gporez_id", poreznaGrupa.getGasId());
        body.put("sifra", poreznaGrupa.getSifra());
        try {
            return findGasId(procedura, body, POSTOJI_POREZ);
        } catch (ServiceException e2) {
            throw new ServiceException(BUNDLE.getString("error.findPoreznaGrupaIdBySifraRemote"), e2);
        }
    }

    @Override
    public Long findPoreznaIsporukaIdBySifra(Kasa kasa, PoreznaIsporuka poreznaIsporuka) throws ServiceException {
        // Same lookup pattern as for tax groups. Failures are rethrown with the message only, so
        // the cause is dropped.
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POSTOJI_POREZNA_ISPORUKA);
        Map<String, Object> body = new HashMap<>();
        body.put("porezna_isporuka_id", poreznaIsporuka.getGasId());
        body.put("sifra", poreznaIsporuka.getSifra());
        try {
            return findGasId(procedura, body, POSTOJI_POREZNA_ISPORUKA);
        } catch (ServiceException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public Long findKonobarIdBySifra(Kasa kasa, Konobar konobar) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POSTOJI_KONOBAR);
        Map<String, Object> body = new HashMap<>();
        // Waiter lookup: the body holds the waiter's gas id and code, and the response key matches
        // the path "konobar".
        body.put("konobar_id", konobar.getGasId());
        body.put("sifra", konobar.getSifra());
        try {
            return findGasId(procedura, body, POSTOJI_KONOBAR);
        } catch (ServiceException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public Long findVrstaNaplateIdBySifra(Kasa kasa, VrstaNaplate vrstaNaplate) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POSTOJI_VPLACANJA);
        Map<String, Object> body = new HashMap<>();
        // Path "vplacanja", but the id comes back under "vrsta_placanja", so the key is written
        // out and not taken from the path constant.
        body.put("vplacanja_id", vrstaNaplate.getGasId());
        body.put("sifra", vrstaNaplate.getSifra());
        try {
            return findGasId(procedura, body, "vrsta_placanja");
        } catch (ServiceException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public Long findCjenikIdBySifra(Kasa kasa, Cjenik cjenik) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, CJENIK);
        Map<String, Object> body = new HashMap<>();
        // Price list lookup; the response key is the same "cjenik" text as the path.
        body.put("cjenik_id", cjenik.getGasId());
        body.put("sifra", cjenik.getSifra());
        try {
            return findGasId(procedura, body, CJENIK);
        } catch (ServiceException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public Long findMjestoTroskaIdBySifra(Kasa kasa, MjestoTroska mjestoTroska) throws ServiceException {
        // Lookup by gas id alone; the code is sent as null.
        return findMjestoTroskaIdBySifra(kasa, mjestoTroska.getGasId(), null);
    }

    @Override
    public Long findMjestoTroskaIdBySifra(Kasa kasa, Long mjestoTroskaGasId, String mjestoTroskaSifra) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, POSTOJI_MJESTO_TROSKA);
        Map<String, Object> body = new HashMap<>();
        body.put("mt_id", mjestoTroskaGasId);
        body.put("sifra", mjestoTroskaSifra);
        try {
            // The request body carries both the gas id and the code. When one is null, the value
            // sent is null.
            Map<String, String> response = multitenantClient.providePostResponse(procedura, body);
            return getLong(response.get(POSTOJI_MJESTO_TROSKA));
        } catch (ServiceException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public Long findArtikalId(Kasa kasa, Artikal artikal) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, ARTIKL);
        Map<String, Object> body = new HashMap<>();
        // Article lookup; the response key "artikl" matches the path.
        body.put("artikal_id", artikal.getGasId());
        body.put("sifra", artikal.getSifra());
        try {
            return findGasId(procedura, body, ARTIKL);
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findArtikalIdRemote"), e);
        }
    }

    /**
     * Shared lookup: POST the body, read the named field and parse it with getLong. The result is
     * null when the field is missing. A non-numeric value throws NumberFormatException, which this
     * catch does not handle.
     */
    private Long findGasId(String procedura, Map<String, Object> body, String field) throws ServiceException {
        try {
            Map<String, String> response = multitenantClient.providePostResponse(procedura, body);
            String id = response.get(field);
            return getLong(id);
        } catch (ServiceException e) {
            // Only the message is kept, so callers that wrap this exception again see one level of
            // cause.
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, SUMA_RACUNA, kasa.getGasId());
        Map<String, Object> body = new HashMap<>();
        // Same formatted date as findPrometIzvezen. The register is identified only by the gas id
        // in the URL.
        body.put("datum", UtilitiesDate.getDate(datum));

        try {
            Map<String, String> response = multitenantClient.providePostResponse(procedura, body);
            // The total is taken from "suma_racuna" and converted with createBigDecimalFromObject.
            return UtilitiesNumber.createBigDecimalFromObject(response.get("suma_racuna"));
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findPrometIzvezenRemote"), e);
        }
    }

    @Override
    public BigDecimal findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, BROJ_RACUNA, kasa.getGasId());
        Map<String, Object> body = new HashMap<>();
        body.put("datum", UtilitiesDate.getDate(datum));

        try {
            Map<String, String> response = multitenantClient.providePostResponse(procedura, body);
            // The count is returned as a BigDecimal built from "ukupan_broj_racuna".
            return UtilitiesNumber.createBigDecimalFromObject(response.get("ukupan_broj_racuna"));
        } catch (ServiceException e) {
            throw new ServiceException(BUNDLE.getString("error.findPrometIzvezenRemote"), e);
        }
    }

    @Override
    public Integer[] findPrviIZadnjiBrojRacunaZaDatum(Kasa kasa, Date date) {
        return new Integer[0];
    }

    @Override
    public boolean isAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException {
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, AUTOMATSKA_SINKRONIZACIJA, kasa.getGasId());
        try {
            // GET with no list key: the response is read as a single map of Long values.
            Map<String, Long> response = multitenantClient.provideGetResponse(procedura);
            Long automatskaSink = response.get("automatska_sinkronizacija");
            // -1 means automatic synchronisation is on, and any other number means it is off.
            return getBooleanFromLong(automatskaSink);
        } catch (ServiceException e2) {
            throw new ServiceException(BUNDLE.getString("error.isAutomatskaSinkronizacijaMaticnihRemote"), e2);
        }
    }

    @Override
    public List<String> findNacinePotrosnjeZaPopustGosta(Kasa kasa) throws ServiceException {
        // Returns only the code of each entry, in response order.
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, NACINI_POTROSNJE_ZA_POPUST_GOSTA, kasa.getGasId());
        List<String> sifreCjenika = new LinkedList<>();
        List<String> expectedKeys = Arrays.asList("sifra");
        try {
            List<Map<String, Object>> response = multitenantClient.provideGetResponse(procedura, "nacini_potrosnje");
            for (Map<String, Object> objectSifra : response) {
                objectSifra = multitenantClient.validateMapKeys(expectedKeys, objectSifra);
                String sifra = (String) objectSifra.get("sifra");
                sifreCjenika.add(sifra);
            }
            return sifreCjenika;
        } catch (ServiceException e2) {
            throw new ServiceException(BUNDLE.getString("error.findNacinePotrosnjeZaPopustGostaRemote"), e2);
        }
    }

    @Override
    public void finishedAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException {
        // Same endpoint that isAutomastskaSinkronizacijaMaticnih reads, but called with PUT and a
        // null body.
        String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, AUTOMATSKA_SINKRONIZACIJA, kasa.getGasId());
        try {
            multitenantClient.providePutResponse(procedura, null);
        } catch (ServiceException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public void loadDataSource(boolean force, JFrame parentFrame) throws ServiceException {
        // The "ask" setting is kept in this class's preferences and defaults to "true" when
        // nothing is stored.
        final Preferences preferences = UtilitiesConfiguration.getClassPreferences(this.getClass());
        boolean ask = Boolean.parseBoolean(preferences.get(MISHSupport.getAsk(), "true"));
        // The dialog opens when asking is on, when force is set, or when the current connection
        // test fails. Because of short-circuiting, the test runs only when ask and force are both
        // false.
        if (ask || force || !MISHSupport.testConnection()) {
            // The panel's connection test is overridden to call MISHSupport with the values typed
            // in, and any SQLException becomes false.
            final GastroParametriPanel panel = new GastroParametriPanel(ask) {

                protected boolean testConnection(String server, String port, String sid, String username, String password) {
                    try {
                        MISHSupport.testConnection(server, port, sid, username, password);
                        return true;
                    } catch (SQLException e) {
                        return false;

                    }
                }
            };

            // The panel is filled with the current MISHSupport settings. NOVA_VEZA selects the
            // alternate connection.
            boolean alternate = MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA);
            String server = MISHSupport.getServer();
            String port = MISHSupport.getPort();
            String sid = MISHSupport.getSID();
            String username = MISHSupport.getUsername();
            panel.setAlternateConnectionData(alternate, server, port, sid, username, MISHSupport.getPassword());

            final JDialog dialog = panel.getDialog(parentFrame, BUNDLE.getString("title.gastroParametri"), true);
            panel.addCommitCancelListener(new CommitCancelListener() {

                @Override
                public void onCommit(CommitEvent e) {
                    dialog.dispose();
                    preferences.put(MISHSupport.getAsk(), String.valueOf(panel.isAsk()));
                    MISHSupport.setConnectionType(panel.useAlternateConnection() ? ConnectionType.NOVA_VEZA : ConnectionType.POSTOJECA_VEZA);
                    MISHSupport.setServer(panel.getServer());
                    // The port typed in is parsed as an int, so a non-numeric port throws
                    // NumberFormatException here.
                    MISHSupport.setPort(Integer.parseInt(panel.getPort()));
                    MISHSupport.setSID(panel.getSid());
                    MISHSupport.setUsername(panel.getUsername());
                    MISHSupport.setPassword(panel.getPassword());
                }

                @Override
                public void onCancel(CancelEvent e) {
                    dialog.dispose();
                }
            });
            // The size is requested through safeSetSize and the dialog is centred before it is
            // shown.
            UtilitiesSwing.safeSetSize(dialog, 1280, 1024);
            UtilitiesSwing.centerOnScreen(dialog);
            dialog.setVisible(true);
        }
    }

    /**
     * Case-insensitive: "d" and "D" give true, and every other string gives false.
     */
    private Boolean getBooleanFromDN(String daNe) {
        if (daNe.toUpperCase().equals("D")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Remote flags use -1 for true, and every other number means false. Example: -1 gives true,
     * while 0 and 1 give false. Null input gives null.
     */
    private Boolean getBooleanFromLong(Long number) {
        if (number == null) {
            return null;
        } else if (number.intValue() == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts only null, a Long, or a String holding a decimal integer. A Long is returned as is,
     * a String is parsed, and any other type fails the String cast.
     */
    private Long getLong(Object object) {
        if (object == null) {
            return null;
        }
        if (object.getClass().equals(Long.class)) {
            return (Long) object;
        }
        return Long.valueOf((String) object);
    }

    /**
     * A Double is returned unchanged, a Long is widened to double, and any other value is cast to
     * String and parsed as a double.
     */
    private Double getDouble(Object object) {
        if (object.getClass().equals(Double.class)) {
            return (Double) object;
        } else if (object.getClass().equals(Long.class)) {
            return ((Long) object).doubleValue();
        }
        Double db = null;
        if (null != object) {
            db = Double.valueOf((String) object);
        }

        return db;
    }

    /**
     * Must be set before any remote method is called, since every one of them uses this client.
     */
    public void setMultitenantClient(MultitenantClient multitenantClient) {
        this.multitenantClient = multitenantClient;
    }

    /**
     * Needed by findCjeniciByKasa and findArtikliCjenikaByKasa.
     */
    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    /**
     * Needed by findKonobariByKasa to read and deactivate local waiters.
     */
    public void setKonobarService(KonobarService konobarService) {
        this.konobarService = konobarService;
    }

}
