/*
 * Reads the card in the reader, refuses it when it is inactive, and builds a list of the card's
 * excess and stored articles with their line values. It then finds the newest valid bill for that
 * card on this till. obrisiPrekoracenja clears the card's excess list and rereads everything, so
 * the list, the bill and the card number reflect the reader afterwards. The right to clear is only
 * carried through canClearExcess for callers; obrisiPrekoracenja does not check it.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.communication.CommunicationException;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.wellness_protrade.communication.GatException;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;
import hr.taltalix.pos.wellness_protrade.model.data.WellnessCheckStavka;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WellnesExcessCheckController {
    private String brojKartice;
    private Racun racun;
    private Collection<WellnessCheckStavka> wellnessStavke;
    private Kasa kasa;
    private RacunService racunService;
    private ArtikalService artikalService;
    private KagApplication application;

    private boolean canClearExcess;
    private GatWriterClient gatWriterClient;
	private StavkaService stavkaService;

    public WellnesExcessCheckController(Kasa kas, RacunService racService, StavkaService stavService,
                                        ArtikalService artService, KagApplication app, boolean canClearExcess) {
        this.kasa = kas;
        this.racunService = racService;
        this.stavkaService = stavService;
        this.artikalService = artService;
        this.application = app;
        this.canClearExcess = canClearExcess;
        this.gatWriterClient = new GatWriterClient();
        readCard();
    }

    /**
     * Called from the constructor and again after clearing. Each call reassigns the card number,
     * the items and the bill. PluginExceptions raised inside pass straight out, while
     * communication and GAT errors are wrapped.
     */
    private void readCard() throws PluginException {
        try {
            brojKartice = gatWriterClient.getCardNumber();
            if (null == brojKartice) {
                throw new PluginException("Greška pri čitanju kartice!");
            }
            if (!gatWriterClient.isCardActive(brojKartice)) {
                throw new PluginException("Kartica nije aktivna!");
            }
            generateStavke(gatWriterClient.getExcessList(brojKartice), gatWriterClient.getArtikliFromStorage(brojKartice));
            racun = racunService.findNajnovijiValjaniZaDetaljNaplate(kasa, brojKartice);
            if (null == racun) {
                throw new PluginException("Ne postoji racun za karticu '" + brojKartice + "'!");
            }
        } catch (CommunicationException e) {
            throw new PluginException(e);
        } catch (GatException e) {
            throw new PluginException(e);
        }
    }

    private void generateStavke(String cardList, String artikliList) {
        wellnessStavke = new LinkedList<WellnessCheckStavka>();
        // Returns with an empty list only when both inputs are null.
        if (null == cardList && null == artikliList) return;
        ArtikalDecoder decoder = new DataStorageStavkaDecoder();
        Map<String, BigDecimal> izredStavki = decoder.parse(cardList);
        // Storage entries overwrite excess entries with the same code rather than adding to them:
        // excess A=2 and storage A=5 give A=5.
        izredStavki.putAll(decoder.parse(artikliList));
        for (String sifra : izredStavki.keySet()) {
            WellnessCheckStavka s = new WellnessCheckStavka();
            s.setSifraArtikla(sifra);
            // Only the default price list is searched, with no fallback to the active price lists
            // as in the comparator controller.
            ArtikalCjenika ac = application.getKasaController().getArtikalCjenikaBySifra(application.getKasaController().getDefaultCjenik(), sifra);
            if (null != ac) {
                s.setNazivArtikla(ac.getArtikal().getNaziv());
            } else {
                s.setNazivArtikla("Nepostojeći artikal!");
            }
            BigDecimal kolicina = izredStavki.get(sifra);
            s.setKolicina(kolicina);
            // Stores the line total, unit price times quantity: 12.50 × 2 gives 25.00. Unknown
            // codes get zero.
            s.setCijena(null != ac ? ac.getCijena().multiply(kolicina) : BigDecimal.ZERO);
            // equals compares scale too, so 0.00 is kept while 0 is dropped.
            if (!s.getKolicina().equals(BigDecimal.ZERO))
                wellnessStavke.add(s);
        }
    }

    public Racun getRacun() {
        return racun;
    }

    public String getBrojKartice() {
        return brojKartice;
    }

    public Collection<WellnessCheckStavka> getWellnessStavke() {
        return wellnessStavke;
    }

    public boolean isCanClearExcess() {
        return canClearExcess;
    }

    public void obrisiPrekoracenja() throws PluginException {
        try {
            // Clearing must succeed before the reread, and the reread picks up whichever card is
            // in the reader now.
            gatWriterClient.clearExcessList(brojKartice);
            readCard();
        } catch (CommunicationException e) {
            throw new PluginException(e);
        } catch (GatException e) {
            throw new PluginException(e);
        }
    }

	public List<Stavka> getStavke() {
		return stavkaService.findValidneStavke(racun);
	}

}
