/*
 * Supplies a bill's items and taxes to the Orderman device as TemplateStavka and TemplatePorez
 * arrays built from the rows that RacunDataSource prepares. setRacun starts a fresh item list
 * before the superclass loads the bill, and getStavke and getPorezi convert the data on demand.
 */
package hr.taltalix.pos.orderman;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.orderman.data.TemplatePorez;
import hr.taltalix.pos.orderman.data.TemplateStavka;
import hr.taltalix.pos.print.RacunDataSource;
import hr.taltalix.pos.print.RacunPorezDataSource;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Podaci o računu i njegovim stavkama koji se šalju Orderman uređaju za ispis.
 */
public class BeltRacunPrinterDatasource extends RacunDataSource
{
	private List<TemplateStavka> templateStavke;

	@Override
	public void setRacun(Racun racun) {

		// Created before super.setRacun so items from a previously set bill are not carried over.
		templateStavke = new ArrayList<TemplateStavka>();
		super.setRacun(racun);
	}
	
	public TemplateStavka[] getStavke() {
		
		
		for (RacunDataSource.Joiner j : (List<RacunDataSource.Joiner>) (List) lista) {
			
			TemplateStavka templateStavka = new TemplateStavka();
			
			String grupa = j.getGrupa();
			if(grupa == null) {
				templateStavka.setGrupa(null);
			} else {			
				templateStavka.setGrupa(grupa);
			}
			templateStavka.setNaziv(j.getArtikal().getNaziv());
			
			templateStavka.setKolicina(j.getKolicina());
			
			// Items with a bill percentage show that percentage in the price column instead of the
			// unit price.
			if(null != j.getStavka().getPostotakRacuna()) {
				templateStavka.setCijena(j.getStavka().getPostotakRacuna());
			} else {
				templateStavka.setCijena(j.getJedinicnaCijena());	
			}		
			templateStavka.setIznos(j.getIznos());
			templateStavke.add(templateStavka);
		}		
		return templateStavke.toArray(new TemplateStavka[templateStavke.size()]);
	}

	public TemplatePorez[] getPorezi() {
		
		List<TemplatePorez> porezi = new LinkedList<TemplatePorez>();
		
		RacunPorezDataSource.Porez porez;
		// A new RacunPorezDataSource is built on each call, so taxes are computed from the bill
		// set at call time.
		for (RacunPorezDataSource.Porez pz : (LinkedList<RacunPorezDataSource.Porez>) (LinkedList) new RacunPorezDataSource(stavkaService, racun).getLista()) {
		
			porez = pz;
			porezi.add(new TemplatePorez(porez.getNaziv(), porez.getStopa(), porez.getOsnovica(), porez.getIznos()));
		}
		return porezi.toArray(new TemplatePorez[porezi.size()]);
	}
}
