/*
 * Imports Artikal records for one Kasa from the MaticniPodaciFinder and copies their fields onto
 * the matching local articles. The tax group is the one reference re-resolved locally by gas id.
 * The update stops with a ProcessorException when this Kasa has no PoreznaGrupa for that gas id.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaGrupaService;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collection;

public class ArtikliImportProcessorImpl extends AbstractKasaDependentImportProcessor<Artikal> implements
        PodaciKaseImportProcessor {

    private static final String TITLE = BUNDLE.getString("title.prihvatAsortimana");

    private MaticniPodaciFinder gastroFinder;
    private PoreznaGrupaService poreznaGrupaService;

    @Override
    protected Collection<Artikal> getGastroObjects() {
        return gastroFinder.findArtikliByKasa(kasa);
    }

    @Override
    protected void update(final Artikal object, final Artikal importedObject) {
        object.setSifra(importedObject.getSifra());
        object.setNaziv(importedObject.getNaziv());
        object.setKraciNaziv(importedObject.getKraciNaziv());
        // Resolves the imported tax group to this Kasa's own PoreznaGrupa by gas id instead of
        // storing the imported object.
        PoreznaGrupa poreznaGrupa = poreznaGrupaService.findByGasId(getKasa(), importedObject.getPoreznaGrupa()
                .getGasId());
        // Thrown after sifra, naziv and kraciNaziv have already been copied onto object, so those
        // three stay changed. ProcessorException is unchecked, since update declares no throws
        // clause.
        if (null == poreznaGrupa) {
            throw new ProcessorException(BUNDLE.getString("error.artikalPG") + importedObject.getSifra() + " "
                    + importedObject.getNaziv() + BUNDLE.getString("error.nemaPoreznuGrupu"));
        }
        object.setPoreznaGrupa(poreznaGrupa);
        // The remaining fields are copied as they are, with no lookup.
        object.setPostotakRacuna(importedObject.isPostotakRacuna());
        object.setIzmjenjivaCijena(importedObject.isIzmjenjivaCijena());
        object.setIdKalkulacije(importedObject.getIdKalkulacije());
        object.setBarCode(importedObject.getBarCode());
        object.setPovratnaNaknada(importedObject.getPovratnaNaknada());
        object.setKnjigovodstvenaGrupa(importedObject.getKnjigovodstvenaGrupa());
        object.setTehnoloskaGrupa(importedObject.getTehnoloskaGrupa());
        object.setOznakaProizvoda(importedObject.getOznakaProizvoda());
        object.setSubtotal(importedObject.getSubtotal());
    }

    public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
        this.gastroFinder = gastroFinder;
    }

    public void setPoreznaGrupaService(PoreznaGrupaService poreznaGrupaService) {
        this.poreznaGrupaService = poreznaGrupaService;
    }

    @Override
    public String getTitle() {
        return TITLE;
    }
}
