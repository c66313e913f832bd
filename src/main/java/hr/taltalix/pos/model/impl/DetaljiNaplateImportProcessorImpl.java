/*
 * Imports the payment details of a single bill payment. It looks up the bill and the price-list
 * payment type by the ids held in naplataRacuna. Those records give the year, order number,
 * price-list code and payment-type code used to query the details. The inherited updateAll then
 * adds, updates or deactivates the matching DetaljNaplate records.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljNaplateService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.DetaljiNaplateImportProcessor;

import java.util.Collection;

public class DetaljiNaplateImportProcessorImpl extends AbstractNaplataRacunaDependentImportProcessor<DetaljNaplate> implements DetaljiNaplateImportProcessor {

    private static final String TITLE = "Prihvat detalja naplata...";

    private DetaljNaplateService detaljNaplateService;

    private RacunService racunService;

    private CjenikVrstaNaplateService cjenikVrstaNaplateService;

    @Override
    protected Collection<DetaljNaplate> getGastroObjects() {
        // naplataRacuna must be set before updateAll runs, since both lookups take their ids from
        // it.
        Racun racun = racunService.findById(naplataRacuna.getRacunId());
        CjenikVrstaNaplate cjenikVrstaNaplate = cjenikVrstaNaplateService.findById(naplataRacuna.getCjenikVrstaNaplateId());
        return detaljNaplateService.findByNaplataRacuna(racun.getGodina(), racun.getRedniBrojNarudzbe(), cjenikVrstaNaplate.getCjenik().getSifra(), cjenikVrstaNaplate.getVrstaNaplate().getSifra());
    }

    @Override
    protected void update(DetaljNaplate object, DetaljNaplate importedObject) {
        // Every updated or new detail is attached to the current payment, whatever payment the
        // imported object referred to.
        object.setNaplataRacuna(getNaplataRacuna());
        object.setNaziv(importedObject.getNaziv());
        String vrijednost = importedObject.getVrijednost();
        // A missing value is stored as "--" instead of null.
        if (null == vrijednost) vrijednost = "--";
        object.setVrijednost(vrijednost);
    }

    @Override
    protected DetaljNaplate cloneIfNeeded(DetaljNaplate gastroObject) {
        return new DetaljNaplate(gastroObject);
    }

    public String getTitle() {
        return TITLE;
    }

    public void setDetaljNaplateService(DetaljNaplateService detaljNaplateService) {
        this.detaljNaplateService = detaljNaplateService;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setCjenikVrstaNaplateService(CjenikVrstaNaplateService cjenikVrstaNaplateService) {
        this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
    }
}
