/*
 * Imports ArtikalCjenika rows for one Kasa from the MaticniPodaciFinder and pairs each with the
 * local row of equal gas id. On update, the article and MjestoTroska references are re-resolved by
 * gas id to this Kasa's own records. The Cjenik id, price, discount and active fields are copied
 * as they are.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collection;
import java.util.List;

public class ArtikliCjenikaImportProcessorImpl extends
        AbstractKasaDependentImportProcessor<ArtikalCjenika> implements PodaciKaseImportProcessor {

    /**
     * Prefix for the debug line that logs the whole imported object before the field-by-field
     * lines.
     */
    private static final String UPDATING = "Updating: ";
    private static final String ARTIKAL = BUNDLE.getString("label.artikal");
    private static final String CJENIK = BUNDLE.getString("title.cjenik");

    private MaticniPodaciFinder gastroFinder;
    private ArtikalService artikalService;
    private MjestoTroskaService mjestoTroskaService;
    private CjenikService cjenikService;

    @Override
    protected Collection<ArtikalCjenika> getGastroObjects() {
        return gastroFinder.findArtikliCjenikaByKasa(kasa);
    }

    @Override
    protected void update(final ArtikalCjenika object, final ArtikalCjenika importedObject) {
        debug(UPDATING, importedObject);
        debug(ARTIKAL, importedObject.getArtikal());
        // Looks the article up among this Kasa's records by the imported article's gas id, so the
        // imported article object itself is never stored. The lookup result is set as returned.
        object.setArtikal(artikalService.findByGasId(getKasa(), importedObject.getArtikal().getGasId()));
        debug(CJENIK, importedObject.getCjenikId());
        // Copied unresolved, unlike the article and the MjestoTroska just around it.
        object.setCjenikId(importedObject.getCjenikId());
        object.setMjestoTroska(mjestoTroskaService.findByGasId(getKasa(), importedObject.getMjestoTroska().getGasId()));
        object.setCijena(importedObject.getCijena());
        object.setMaksimalanPopust(importedObject.getMaksimalanPopust());
        object.setObavezanPopust(importedObject.getObavezanPopust());
        object.setAktivno(importedObject.isAktivno());
    }

    @Override
    protected boolean posObjectsContains(final List<ArtikalCjenika> posObjects, final ArtikalCjenika gastroObject) {
        for (ArtikalCjenika artikalCjenika : posObjects) {
            if (artikalCjenika.equalsByGasId(gastroObject)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ArtikalCjenika getPosObject(final List<ArtikalCjenika> objects, final ArtikalCjenika gastroObject) {
        // Returns the first row with an equal gas id, or null when there is none.
        for (ArtikalCjenika artikalCjenika : objects) {
            if (artikalCjenika.equalsByGasId(gastroObject)) {
                return artikalCjenika;
            }
        }
        return null;
    }

    public void setGastroFinder(final MaticniPodaciFinder gastroFinder) {
        this.gastroFinder = gastroFinder;
    }

    public void setArtikalService(final ArtikalService artikalService) {
        this.artikalService = artikalService;
    }

    public void setMjestoTroskaService(final MjestoTroskaService mjestoTroskaService) {
        this.mjestoTroskaService = mjestoTroskaService;
    }

    public void setCjenikService(final CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }
}
