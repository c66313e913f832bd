/*
 * Reads the wellness card in the reader, loads the articles recorded as its expense from card
 * storage, and finds the newest valid bill for that card on this till. A missing card number or
 * bill stops construction with a PluginException. The operator then lowers quantities one unit at
 * a time with smanjiKolicinuOdabranogArtikla. snimiStanje writes the whole expense list back to
 * storage, replacing what was there, and the variant that takes an amount also decreases the
 * card's debt. Communication and GAT errors are rethrown as PluginException.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.communication.CommunicationException;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.wellness_protrade.communication.GatException;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;
import hr.taltalix.pos.wellness_protrade.model.data.WellnessCheckStavka;
import hr.taltalix.pos.wellness_protrade.model.data.WellnessStavka;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.GatDataStorageServiceImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Kontroler za usporedbu troška s kartice i stavki računa.
 */
public class WellnesComparatorController {
    /**
     * Read once in the constructor and used as the key for every later storage and debt call.
     */
    private String brojKartice = null;
    private GatWriterClient gatWriterClient;
    private GatDataStorageServiceImpl gatWriterDataStorage;
    /**
     * Nothing in this class adds to this list; generateStavke only clears it.
     */
    private List<WellnessStavka> stavke = new ArrayList<WellnessStavka>();
    /**
     * Handed out live through getWellnessTrosakStavke, so the decrements made by
     * smanjiKolicinuOdabranogArtikla are exactly what snimiStanje later saves.
     */
    private List<WellnessCheckStavka> wellnessStavkeTrosak = new ArrayList<WellnessCheckStavka>();
    private Racun racun;
    private StavkaService stavkaService;
    private KagApplication application;

    public WellnesComparatorController(Kasa kasa, RacunService racunService, StavkaService stavkaService,
                                       KagApplication application) throws PluginException {
        this.stavkaService = stavkaService;
        this.application = application;
        Kasa k = kasa;
        RacunService rs = racunService;
        try {
            gatWriterClient = new GatWriterClient();
            gatWriterDataStorage = new GatDataStorageServiceImpl(gatWriterClient);
            brojKartice = gatWriterClient.getCardNumber();
            if (null == brojKartice) {
                throw new PluginException("Greška pri čitanju kartice!");
            }

            generateStavke(gatWriterClient.getCardInfo(brojKartice));
            generateTrosakStavke(gatWriterClient.getArtikliFromStorageTrosak(brojKartice));
            racun = rs.findNajnovijiValjaniZaDetaljNaplate(k, brojKartice);
            if (null == racun) {
                throw new PluginException("Ne postoji racun za karticu '" + brojKartice + "'!");
            }
        } catch (CommunicationException e) {
            throw new PluginException(e);
        } catch (GatException e) {
            throw new PluginException(e);
        }
    }


    public Collection<WellnessCheckStavka> getWellnessTrosakStavke() {
        return wellnessStavkeTrosak;
    }

    /**
     * Every item equal to the argument loses one unit, e.g. 3 becomes 2. An item at 0 or below
     * raises a PluginException. An argument that matches nothing changes nothing and reports
     * nothing. Items that reach 0 stay in the list and are saved with quantity 0.
     */
    public void smanjiKolicinuOdabranogArtikla(WellnessCheckStavka kekec) {
        if (null == brojKartice) {
            throw new PluginException("Broj kartice je NULL !");
        }
        for (WellnessCheckStavka sTroska : wellnessStavkeTrosak) {
            if (sTroska.equals(kekec)) {
                if (sTroska.getKolicina().compareTo(BigDecimal.ZERO) > 0) {
                    sTroska.setKolicina(sTroska.getKolicina().subtract(BigDecimal.valueOf(1)));
                } else {
                    throw new PluginException("\nMorate odabrati artikal čija količina veća od 0");
                }
            }
        }
    }

    @Deprecated
    public void snimiStanje() {
        // Quantities are truncated to int, so 2.5 is saved as 2. Items sharing one article
        // collapse to the last one's quantity, and all unknown-code items, having no article set,
        // share the null key.
        Map<Artikal, Integer> artikli = new HashMap<Artikal, Integer>();
        for (WellnessCheckStavka s : wellnessStavkeTrosak) {
            artikli.put(s.getArtikal(), s.getKolicina().intValue());
        }

        try {
            gatWriterDataStorage.saveArtikliTrosakClearPrevious(brojKartice, artikli);
        } catch (CommunicationException e) {
            throw new PluginException("\n" + e.getMessage());
        } catch (GatException e) {
            throw new PluginException("\n" + e.getMessage());
        }
    }

    /**
     * Saves the expense list first, then lowers the card's debt by zaduzi. If saving fails the
     * debt is left unchanged, but a failing debt call comes after storage was already overwritten.
     */
    public void snimiStanje(BigDecimal zaduzi) {
        Map<Artikal, Integer> artikli = new HashMap<Artikal, Integer>();
        for (WellnessCheckStavka s : wellnessStavkeTrosak) {
            artikli.put(s.getArtikal(), s.getKolicina().intValue());
        }

        try {
            gatWriterDataStorage.saveArtikliTrosakClearPrevious(brojKartice, artikli);
            gatWriterClient.decreaseDebt(brojKartice, zaduzi);
        } catch (CommunicationException e) {
            throw new PluginException("\n" + e.getMessage());
        } catch (GatException e) {
            throw new PluginException("\n" + e.getMessage());
        }
    }

    //PUNJENJE LISTE ARTIKAL
    private void generateTrosakStavke(String artikliTroska) {
        // Starts from a fresh empty list; null storage data leaves it empty.
        wellnessStavkeTrosak = new LinkedList<WellnessCheckStavka>();
        if (null == artikliTroska) return;
        ArtikalDecoder decoder = new DataStorageStavkaDecoder();
        Map<String, BigDecimal> izredStavki = new HashMap<String, BigDecimal>();
        izredStavki.putAll(decoder.parse(artikliTroska));

        for (String sifraTroska : izredStavki.keySet()) {
            WellnessCheckStavka s = new WellnessCheckStavka();
            s.setSifraArtikla(sifraTroska);
            // Looks in the default price list first, then in each active price list in turn,
            // stopping at the first one that knows the code.
            ArtikalCjenika ac = application.getKasaController().getArtikalCjenikaBySifra(application.getKasaController().getDefaultCjenik(), sifraTroska);
            if (null == ac) {
                for (Cjenik c : application.getKasaController().getAktivniCjenici()) {
                    ac = application.getKasaController().getArtikalCjenikaBySifra(c, sifraTroska);
                    if (ac != null) {
                        break;
                    }
                }
            }
            // The stored price is the unit price, not multiplied by the quantity.
            if (null != ac) {
                System.out.println("WellnesStavka: " + ac.getArtikal().getNaziv() + ": " + ac.getCijena());

                s.setNazivArtikla(ac.getArtikal().getNaziv());
                s.setArtikal(ac.getArtikal());
                s.setKolicina(izredStavki.get(sifraTroska));
                s.setCijena(ac.getCijena());
            } else {
                // An unknown code gets price zero and no article, but keeps its quantity so it is
                // still listed.
                s.setNazivArtikla("Nepostojeći artikal! \n Šifra: " + sifraTroska);
                s.setKolicina(izredStavki.get(sifraTroska));
                s.setCijena(BigDecimal.ZERO);

            }
            // BigDecimal.equals also compares scale, so only a zero with scale 0 is dropped; a
            // quantity of 0.00 stays in the list.
            if (!s.getKolicina().equals(BigDecimal.ZERO))
                wellnessStavkeTrosak.add(s);
        }
    }

    private void generateStavke(String kartica) {
        stavke.clear();
        System.out.println(kartica);
    }

    public Racun getRacun() {
        return racun;
    }

    public Collection<WellnessStavka> getWellnessStavke() {
        return stavke;
    }

    public String getBrojKartice() {
        return brojKartice;
    }

    /**
     * Queries the bill's valid items on each call rather than caching them.
     */
    public List<Stavka> getStavke() {
        return stavkaService.findValidneStavke(racun);
    }

    public GatWriterClient getGatWriterClient() {
        return gatWriterClient;
    }

}
