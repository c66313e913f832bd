/*
 * Imports Cjenik records for one Kasa from the MaticniPodaciFinder and titles the step from the
 * bundle. It copies the code, name, active flag and sifraMjestaPrihoda onto the matching local
 * record.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collection;

public class CjeniciImportProcessorImpl extends AbstractKasaDependentImportProcessor<Cjenik> implements
        PodaciKaseImportProcessor {

    /**
     * Read once from the bundle when the class loads.
     */
    private static final String TITLE = BUNDLE.getString("title.prihvatCjenika");

    private MaticniPodaciFinder gastroFinder;

    @Override
    protected Collection<Cjenik> getGastroObjects() {
        return gastroFinder.findCjeniciByKasa(kasa);
    }

    @Override
    protected void update(final Cjenik object, final Cjenik importedObject) {
        // Plain copies with no lookup or check, so this update cannot fail on a missing reference.
        object.setSifra(importedObject.getSifra());
        object.setNaziv(importedObject.getNaziv());
        object.setAktivno(importedObject.isAktivno());
        object.setSifraMjestaPrihoda(importedObject.getSifraMjestaPrihoda());
    }

    public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
        this.gastroFinder = gastroFinder;
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

}
