package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.dataSerilaizers.XmlSerializer;
import hr.taltalix.pos.model.PodaciFileImportProcessor;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Uvoz maticnih podataka kase iz datoteke (dijalog uvoza kod prvog pokretanja offline kase).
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
        hr.taltalix.pos.data.maticni.Kasa kasaSer = xmlSerializer.deserializeFromString(xml, hr.taltalix.pos.data.maticni.Kasa.class);
        return null != kasaSer && getKasa().getSifra().equals(kasaSer.getSifra()) ? kasaSer : null;
    }

    public void setXmlSerializer(XmlSerializer xmlSerializer) {
        this.xmlSerializer = xmlSerializer;
    }
}
