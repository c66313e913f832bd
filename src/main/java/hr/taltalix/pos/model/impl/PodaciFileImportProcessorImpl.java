package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.dataSerilaizers.XmlSerializer;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.model.PodaciFileImportProcessor;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Uvoz maticnih podataka kase iz datoteke (dijalog uvoza kod prvog pokretanja offline kase, ili
 * prihvat maticnih podataka iz izbornika s datotekom iz postavki MISHSupport).
 * Datoteka je XML izvoz kase (korijen Kasa, pos.data.maticni.Kasa) kakav daje POS exporter;
 * uvozi se istim koracima kao prihvat maticnih podataka (PosPodaciImportProcessorImpl), samo se
 * kasa ne trazi na exporteru nego cita iz datoteke. Sifra upisana u dijalogu mora biti sifra
 * kase u datoteci.
 */
public class PodaciFileImportProcessorImpl extends PosPodaciImportProcessorImpl implements PodaciFileImportProcessor {

    private static final Log LOG = LogFactory.getLog(PodaciFileImportProcessorImpl.class);

    private XmlSerializer xmlSerializer;

    @Override
    public void setFile(File file) {
        setPosexporterFile(file);
    }

    /**
     * Kasa iz datoteke ako joj je sifra sifra kase koja se uvozi, inace null (updateAll tada
     * javlja da nema podataka za uvoz kase).
     */
    @Override
    protected hr.taltalix.pos.data.maticni.Kasa getExporterKasa() throws ProcessorException {
        if (null == file && null != MISHSupport.getMaticniFilename()) {
            // prihvat maticnih podataka iz izbornika (kasa bez MISH veze) ne zadaje datoteku:
            // uzima se datoteka s maticnim podacima iz postavki (connection.file.maticni)
            setFile(new File(MISHSupport.getMaticniFilename()));
        }
        if (null == file || !file.isFile()) {
            throw new ProcessorException(BUNDLE, "error.kasa.import.nemaPodataka", new Object[] { getKasa().getSifra() });
        }
        String xml;
        try {
            xml = FileUtils.readFileToString(file, "UTF-8");
        } catch (IOException e) {
            throw new ProcessorException(e.getMessage(), e);
        }
        LOG.info("Uvoz kase " + getKasa().getSifra() + " iz datoteke " + file.getAbsolutePath());
        hr.taltalix.pos.data.maticni.Kasa kasaSer;
        try {
            kasaSer = xmlSerializer.deserializeFromString(xml, hr.taltalix.pos.data.maticni.Kasa.class);
        } catch (IllegalStateException e) {
            throw new ProcessorException(BUNDLE, "error.kasa.import.neispravnaDatoteka", e, file.getAbsolutePath(), e.getMessage());
        }
        if (null == kasaSer || !getKasa().getSifra().equals(kasaSer.getSifra())) {
            return null;
        }
        prazniPopisi(kasaSer);
        return kasaSer;
    }

    /**
     * A list the file leaves out, or writes empty, is read back as null; the import steps go
     * through every list of the till, so such a list becomes an empty one (nothing to import).
     */
    private static void prazniPopisi(hr.taltalix.pos.data.maticni.Kasa k) {
        k.setKorisnici(prazan(k.getKorisnici()));
        k.setCjenik(prazan(k.getCjenik()));
        k.setVrstaNaplate(prazan(k.getVrstaNaplate()));
        k.setSlijedovi(prazan(k.getSlijedovi()));
        k.setMenuSlojevi(prazan(k.getMenuSlojevi()));
        k.setVrstaNaplateSlika(prazan(k.getVrstaNaplateSlika()));
        k.setChronJob(prazan(k.getChronJob()));
        k.setPoreznaIsporuka(prazan(k.getPoreznaIsporuka()));
        k.setPorezneIsporukeDogadjaja(prazan(k.getPorezneIsporukeDogadjaja()));
        k.setKupac(prazan(k.getKupac()));
        k.setParametarKase(prazan(k.getParametarKase()));
        k.setLayoutStola(prazan(k.getLayoutStola()));
        k.setStolovi(prazan(k.getStolovi()));
        for (hr.taltalix.pos.data.maticni.Korisnik korisnik : k.getKorisnici()) {
            korisnik.setSifraAkcije(prazan(korisnik.getSifraAkcije()));
            korisnik.setDozvoljeniCjenik(prazan(korisnik.getDozvoljeniCjenik()));
        }
        for (hr.taltalix.pos.data.maticni.Cjenik cjenik : k.getCjenik()) {
            cjenik.setArtikalCjenika(prazan(cjenik.getArtikalCjenika()));
            cjenik.setCjenikVrsteNaplate(prazan(cjenik.getCjenikVrsteNaplate()));
        }
        for (hr.taltalix.pos.data.maticni.MenuSloj menuSloj : k.getMenuSlojevi()) {
            menuSloj.setMenuArtikli(prazan(menuSloj.getMenuArtikli()));
            menuSloj.setMenuFunkcija(prazan(menuSloj.getMenuFunkcija()));
        }
        for (hr.taltalix.pos.data.maticni.LayoutStola layoutStola : k.getLayoutStola()) {
            layoutStola.setKomponenteStola(prazan(layoutStola.getKomponenteStola()));
        }
    }

    private static <T> Set<T> prazan(Set<T> popis) {
        return null != popis ? popis : new HashSet<T>();
    }

    public void setXmlSerializer(XmlSerializer xmlSerializer) {
        this.xmlSerializer = xmlSerializer;
    }
}
