/*
 * Runs a manual smoke check of GastroFinderRemoteImpl. main builds one instance, and the
 * constructor wires the finder to a MultitenantClient over MockedParametarService plus mocked
 * Konobar and Cjenik services, then calls each check in a fixed order. Every check issues one
 * finder query, using the shared Kasa or a freshly built probe entity, and prints the result or
 * each returned entity's fields to standard output. Nothing is asserted, so correctness is judged
 * by reading the output. The shared kasa is changed part way through the sequence, so the order of
 * calls decides which id each later query sees.
 */
package pos.data.persistance;

import hr.taltalix.multitenant.MultitenantClient;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.GastroFinderRemoteImpl;

import java.util.Date;

import org.springframework.context.ApplicationContext;

public class GastroFinderRemoteTest {

    private MultitenantClient multitenantClient;
    private static ApplicationContext context;
    private GastroFinderRemoteImpl gastroFinderRemote;
    /**
     * Shared by most checks and changed during the run; the constructor's call order decides which
     * id each check sees.
     */
    private Kasa kasa;

    public GastroFinderRemoteTest() {
        this.multitenantClient = new MultitenantClient(new MockedParametarService());
        // Collaborators are injected through setters after construction, and all three are in
        // place before any check runs.
        this.gastroFinderRemote = new GastroFinderRemoteImpl();
        gastroFinderRemote.setMultitenantClient(multitenantClient);
        gastroFinderRemote.setKonobarService(new MockedKonobariService());
        gastroFinderRemote.setCjenikService(new MockedCjenikService());

        kasa = new Kasa();
        kasa.setGasId(1234L);

        // Checks run in this order and share one kasa; an exception thrown by any of them ends the
        // constructor, so the checks after it never run, and the exception leaves main, which
        // declares throws Throwable.
        testFindKaseAll();
        testFindKonobariByKasa();
        testFindCjeniciByKasa();
        testFindMjestaTroskaByKasa();
        testFindKonobariDozvoleByKasa();
        testFindKonobariDozvoljeniCjeniciByKasa();
        testPostojiDnevniObracun();
        testFindPorezneGrupeByKasa();
        testFindPorezneIsporukeByKasa();
        testFindPorezneIsporukeDogadjajaByKasa();
        // Changes kasa's gas id to 125586914, so every check listed after this line, from
        // testFindArtikliByKasa to testFindArtikliCjenikaByKasa, queries with that id instead of
        // 1234.
        testIsAutomastskaSinkronizacijaMaticnih();
        testFindArtikliByKasa();
        testFindPrometIzvezen();
        testFindPoreznaIsporukaIdBySifra();
        testFindPorezniDogadjajiByKasa();
        testFindKonobarIdBySifra();
        testFindVrstaNaplateIdBySifra();
        testFindArtikalId();
        testFindMjestoTroskaIdBySifra();
        testFindCjenikIdBySifra();
        testFindPoreznaGrupaIdBySifra();
        testFindVrsteNaplateByKasaCjenik();
        testFindSumaSvihRacunaZaDatum();
        testfindBrojRacunaZaDatum();
        testFindArtikliCjenikaByKasa();
    }

    private void testfinishedAutomastskaSinkronizacijaMaticnih() {
        gastroFinderRemote.finishedAutomastskaSinkronizacijaMaticnih(kasa);
    }

    private void testfindBrojRacunaZaDatum() {
        // new Date() is the current moment, so the count here and the sum and export checks below
        // depend on when the harness runs.
        System.out.println(gastroFinderRemote.findBrojRacunaZaDatum(kasa ,new Date()));
    }

    private void testFindSumaSvihRacunaZaDatum() {
        System.out.println(gastroFinderRemote.findSumaSvihRacunaZaDatum(kasa, new Date()));
    }

    /**
     * Like the VrstaNaplate, Konobar, PoreznaIsporuka and Artikal probes, only the gas id is set;
     * println prints whatever the finder returns, and prints "null" for a null result.
     */
    private void testFindMjestoTroskaIdBySifra() {
        MjestoTroska mjestoTroska = new MjestoTroska();
        mjestoTroska.setGasId(123L);
        System.out.println(gastroFinderRemote.findMjestoTroskaIdBySifra(kasa, mjestoTroska));
    }

    private void testFindVrstaNaplateIdBySifra() {
        VrstaNaplate vrstaNaplate = new VrstaNaplate();
        vrstaNaplate.setGasId(123L);
        System.out.println(gastroFinderRemote.findVrstaNaplateIdBySifra(kasa, vrstaNaplate));
    }

    private void testFindKonobarIdBySifra() {
        Konobar konobar = new Konobar();
        konobar.setGasId(123L);
        System.out.println(gastroFinderRemote.findKonobarIdBySifra(kasa, konobar));
    }

    private void testFindPoreznaIsporukaIdBySifra() {
        PoreznaIsporuka poreznaIsporuka = new PoreznaIsporuka();
        poreznaIsporuka.setGasId(123L);
        System.out.println(gastroFinderRemote.findPoreznaIsporukaIdBySifra(kasa, poreznaIsporuka));
    }

    private void testFindPrometIzvezen() {
        System.out.println(gastroFinderRemote.findPrometIzvezen(kasa, new Date()));
    }

    /**
     * Overwrites the shared kasa's id instead of using a local Kasa, which changes the input of
     * every later check in the constructor.
     */
    private void testIsAutomastskaSinkronizacijaMaticnih() {
        kasa.setGasId(125586914L);
        System.out.println(gastroFinderRemote.isAutomastskaSinkronizacijaMaticnih(kasa));
    }

    /**
     * Sets both gas id and sifra, unlike the probes that set only the gas id, so the query has
     * either value available to match on.
     */
    private void testFindPoreznaGrupaIdBySifra() {
        PoreznaGrupa poreznaGrupa = new PoreznaGrupa();
        poreznaGrupa.setGasId(1234L);
        poreznaGrupa.setSifra("123");
        System.out.println(gastroFinderRemote.findPoreznaGrupaIdBySifra(kasa, poreznaGrupa));
    }

    private void testFindPorezneIsporukeDogadjajaByKasa() {
        // getZavrsnaIsporuka() and getPorezniDogadjaj() are dereferenced without checks, so an
        // entry with either one null ends the run with NullPointerException.
        for (PoreznaIsporukaDogadjaja poreznaIsporukaDogadjaja : gastroFinderRemote.findPorezneIsporukeDogadjajaByKasa(kasa)) {
            System.out.println(poreznaIsporukaDogadjaja.getPocetnaIsporukaId());
            System.out.println(poreznaIsporukaDogadjaja.getZavrsnaIsporuka().getGasId());
            System.out.println(poreznaIsporukaDogadjaja.getPorezniDogadjaj().getGasId());
            System.out.println("---------------------------------------------------------");
        }
    }

    private void testFindArtikalId() {
        Artikal artikal = new Artikal();
        artikal.setGasId(123L);
        System.out.println(gastroFinderRemote.findArtikalId(kasa, artikal));
    }

    private void testFindPorezneIsporukeByKasa() {
        for (PoreznaIsporuka poreznaIsporuka : gastroFinderRemote.findPorezneIsporukeByKasa(kasa)) {
            System.out.println("GAS id: " + poreznaIsporuka.getGasId());
            System.out.println("SIFRA: " + poreznaIsporuka.getSifra());
            System.out.println("NAziv: " + poreznaIsporuka.getNaziv());
            System.out.println("STOPA: " + poreznaIsporuka.getStopa());
            System.out.println("SZMP sifra: " + poreznaIsporuka.getSzmpSifra());
            System.out.println("---------------------------------------------------------");
        }
    }

    private void testFindArtikliCjenikaByKasa() {
        // getArtikal() is dereferenced twice per entry, so an entry without an artikal throws
        // NullPointerException, and the exception leaves main.
        for (ArtikalCjenika artikalCjenika : gastroFinderRemote.findArtikliCjenikaByKasa(kasa)) {
            System.out.println("SIFRA: " + artikalCjenika.getCijena());
            System.out.println("Max popust: " + artikalCjenika.getMaksimalanPopust());
            System.out.println("Obavezan popust: " + artikalCjenika.getObavezanPopust());
            System.out.println("Artikal id: " + artikalCjenika.getArtikal().getGasId());
            System.out.println("Sifra artikla: " + artikalCjenika.getArtikal().getSifra());
            System.out.println("Cjenik id: " + artikalCjenika.getCjenikId());
            System.out.println("Aktivno: " + artikalCjenika.isAktivno());
        }
}

    /**
     * Uses a local Kasa with id 125586914 and a Konobar with id 125586975; the local shadows the
     * field, so the result does not depend on the shared kasa's current id.
     */
    private void testFindKonobariDozvoleByKasa() {
        Konobar konobar = new Konobar();
        konobar.setGasId(125586975L);

        Kasa kasa = new Kasa();
        kasa.setGasId(125586914L);

        for (AkcijaKonobara akcijaKonobara : gastroFinderRemote.findKonobariDozvoleByKasa(kasa, konobar)) {
            System.out.println("SIFRA: " + akcijaKonobara.getSifraAkcije());
        }
    }

    /**
     * postojiDnevniObracun takes only a date, so this check ignores kasa and passes the current
     * moment.
     */
    private void testPostojiDnevniObracun() {
        boolean postoji = gastroFinderRemote.postojiDnevniObracun(new Date());
        System.out.println(postoji);
    }

    private void testFindPorezniDogadjajiByKasa() {
        for (PorezniDogadjaj porezniDogadjaj : gastroFinderRemote.findPorezniDogadjajiByKasa(kasa)) {
            System.out.println("GasIS:" + porezniDogadjaj.getGasId());
            System.out.println("Sifra:" + porezniDogadjaj.getSifra());
            System.out.println("Naziv:" + porezniDogadjaj.getNaziv());
            System.out.println("Opis:" + porezniDogadjaj.getOpis());
            System.out.println("Aktivno:" + porezniDogadjaj.isAktivno());
            System.out.println("---------------------------------------------------------");
        }
    }

    private void testFindCjenikIdBySifra() {
        Cjenik cjenik = new Cjenik();
        cjenik.setGasId(474L);
        cjenik.setSifra("474");
        System.out.println(gastroFinderRemote.findCjenikIdBySifra(kasa, cjenik));
    }

    /**
     * The loop variable shadows the kasa field, so the values printed come from each returned Kasa
     * and the shared instance is left as it was.
     */
    private void testFindKaseAll() {
        for (Kasa kasa : gastroFinderRemote.findKaseAll()) {
            System.out.println("GasId/id:                      " + kasa.getGasId());
            System.out.println("Sifra:                         " + kasa.getSifra());
            System.out.println("Naziv:                         " + kasa.getNaziv());
            System.out.println("Oib obveznika/tekucicvor:      " + kasa.getOibObveznika());
            System.out.println("Oznaka fisk.sustava:           " + kasa.getOznakaFiskalnogSustava());
            System.out.println("Oznaka posl.prostora/ojsifra:  " + kasa.getOznakaPoslovnogProstora());
            System.out.println("Fisk. enabled/datumprimjene:   " + kasa.getFiskalizacijaEnabled());
            System.out.println("Usustavupdv:                   " + kasa.getUSustavuPdv());
            System.out.println("Ofline/oznakakase:             " + kasa.isOfline());
            System.out.println("Loyality:                      " + kasa.isLoyaltySustavEnabled());
            System.out.println("centralnikon./lokalnikonobari: " + kasa.isCentralniKonobari());
            System.out.println("---------------------------------------------------------");
        }
    }

    private void testFindKonobariByKasa() {
        for (Konobar konobar : gastroFinderRemote.findKonobariByKasa(kasa)) {
            System.out.println("Id: " + konobar.getGasId());
            System.out.println("Sifra: " + konobar.getSifra());
            System.out.println("Ime : " + konobar.getName());
            System.out.println("Lozinka : " + konobar.getLozinka());
            System.out.println("OIB : " + konobar.getOib());
            System.out.println("-----------------");
        }
    }

    /**
     * Uses the same Konobar id as testFindKonobariDozvoleByKasa but with the shared kasa, whose id
     * is still 1234 at this point in the sequence.
     */
    private void testFindKonobariDozvoljeniCjeniciByKasa() {
        Konobar konobar = new Konobar();
        konobar.setGasId(125586975L);

        for (Cjenik cjenik : gastroFinderRemote.findKonobariDozvoljeniCjeniciByKasa(kasa, konobar)) {
            System.out.println("Sifra: " + cjenik.getSifra());
            System.out.println("-----------------");
        }
     }

    private void testFindCjeniciByKasa() {
        for (Cjenik cjenik :  gastroFinderRemote.findCjeniciByKasa(kasa)) {
            System.out.println("Gas id:" + cjenik.getGasId());
            System.out.println("Sifra: " + cjenik.getSifra());
            System.out.println("Naziv: " + cjenik.getNaziv());
            System.out.println("-----------------");
        }
    }

     /**
      * Runs after the id change, so it queries Cjenik 117737095 under kasa 125586914.
      */
     private void testFindVrsteNaplateByKasaCjenik() {
        Cjenik cjenik = new Cjenik();
        cjenik.setGasId(117737095L);
        for (VrstaNaplate vrstaNaplate :  gastroFinderRemote.findVrsteNaplateByKasaCjenik(kasa, cjenik)) {
            System.out.println("Gas id:" + vrstaNaplate.getGasId());
            System.out.println("Sifra: " + vrstaNaplate.getSifra());
            System.out.println("Naziv: " + vrstaNaplate.getNaziv());
            System.out.println("Irn: " + vrstaNaplate.getIrn());
            System.out.println("Oznaka obr: " + vrstaNaplate.isObr());
            System.out.println("Obavezni podaci: " + vrstaNaplate.isObavezniPodaci());
            System.out.println("Broj kopija: " + vrstaNaplate.isObavezniPodaci());
            System.out.println("-----------------");
        }
    }

    /**
     * getZavrsnaPoreznaIsporuka() is dereferenced for every group, so a group without one throws
     * NullPointerException and skips all later checks.
     */
    private void testFindPorezneGrupeByKasa() {
        for (PoreznaGrupa poreznaGrupa :  gastroFinderRemote.findPorezneGrupeByKasa(kasa)) {
            System.out.println("Gas id:" + poreznaGrupa.getGasId());
            System.out.println("Sifra: " + poreznaGrupa.getSifra());
            System.out.println("Naziv: " + poreznaGrupa.getNaziv());
            System.out.println("PDV: " + poreznaGrupa.getPdv());
            System.out.println("PPOT: " + poreznaGrupa.getPpot());
            System.out.println("Pocetna: " + poreznaGrupa.getPocetnaPoreznaIsporukaId());
            System.out.println("Zavrsna: " + poreznaGrupa.getZavrsnaPoreznaIsporuka().getGasId());
            System.out.println("-----------------");
        }
    }

      private void testFindArtikliByKasa() {
        // getPoreznaGrupa() is dereferenced on each artikal, with the same null consequence as the
        // PoreznaGrupa check; this is the first listing run under kasa id 125586914.
        for (Artikal artikal: gastroFinderRemote.findArtikliByKasa(kasa)) {
            System.out.println("Gas id:" + artikal.getGasId());
            System.out.println("Sifra: " + artikal.getSifra());
            System.out.println("Naziv: " + artikal.getNaziv());
            System.out.println("Por.grupa id: " + artikal.getPoreznaGrupa().getGasId());
            System.out.println("Izmjenjiva cijena: " + artikal.isIzmjenjivaCijena());
            System.out.println("Postotak racuna: " + artikal.isPostotakRacuna());
            System.out.println("Id kalk: " + artikal.getIdKalkulacije());
            System.out.println("Kraci naziv: " + artikal.getKraciNaziv());
            System.out.println("Barcode: " + artikal.getBarCode());
            System.out.println("Knjig.gr: " + artikal.getKnjigovodstvenaGrupa());
            System.out.println("Teh.grupa: " + artikal.getTehnoloskaGrupa());
            System.out.println("Oznaka pro: " + artikal.getOznakaProizvoda());
            System.out.println("-----------------");
        }
    }

     private void testFindMjestaTroskaByKasa() {
        // Runs fourth in the constructor, before the id change, so it lists MjestoTroska entries
        // for kasa 1234.
        for (MjestoTroska mjestoTroska :  gastroFinderRemote.findMjestaTroskaByKasa(kasa)) {
            System.out.println("Gas id:" + mjestoTroska.getGasId());
            System.out.println("Sifra: " + mjestoTroska.getSifra());
            System.out.println("Naziv: " + mjestoTroska.getNaziv());
            System.out.println("-----------------");
        }
    }

    /**
     * Parses id with Long.valueOf, which throws NumberFormatException on non-numeric text, then
     * returns the first Kasa from findKaseAll whose gas id equals it, or null when none matches; a
     * Kasa with a null gas id throws NullPointerException at equals.
     */
    private Kasa getKasaByGasId(String id) {
        Long gasId = Long.valueOf(id);
        for (Kasa kasa : gastroFinderRemote.findKaseAll()) {
            if (kasa.getGasId().equals(gasId)) {
                return kasa;
            }
        }
        return null;
    }

    /**
     * Constructing the object runs every check in the constructor's list, so main only creates the
     * instance and discards it.
     */
    public static void main(String[] args) throws Throwable {
        new GastroFinderRemoteTest();
    }
}
