/*
 * Copies a chosen bank's exchange rate into a register. Callers set kasa, banka, valuta and
 * valutaOznaka through the setters, using getBanke and getValute to offer the choices.
 * doProcessorStuff then checks them, writes the rate and the trimmed currency mark into the kasa
 * and saves it through KasaService. A ServiceException from a lookup becomes an
 * IllegalStateException, and one from the save becomes a ProcessorException.
 */
package hr.taltalix.pos.ui.prijepisTecaja;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.TecajFinderDataService;
import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.data.Valuta;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

/**
 * Banke i tecajeve cita preko TecajFinderDataService-a; finish upisuje tecaj i oznaku valute u kasu i sprema
 * je.
 */
public class PrijepisTecajaProcessorImpl extends AbstractProcessor implements PrijepisTecajaProcessor {

	private static final long serialVersionUID = 1L;

	private TecajFinderDataService tecajFinderDataService;

	private KasaService kasaService;

	private Kasa kasa;

	private Banka banka;

	private Valuta valuta;

	private String valutaOznaka;

	public Collection<Banka> getBanke() {
		try {
			return tecajFinderDataService.findBankeAll();
		} catch (ServiceException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public Collection<Valuta> getValute(Banka banka) {
		try {
			// Rates are looked up for the system date at the moment of the call.
			return tecajFinderDataService.findValute(banka, new Date());
		} catch (ServiceException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (null == kasa || null == banka || null == valuta) {
			throw new ProcessorException(Processor.BUNDLE, "error.tecaj.nijeOdabran");
		}
		// A blank or whitespace-only mark is refused, so "  " fails here while " EUR " passes and
		// is stored as "EUR".
		if (null == valutaOznaka || valutaOznaka.trim().length() == 0) {
			throw new ProcessorException(Processor.BUNDLE, "error.tecaj.oznakaValute");
		}
		// The kasa is changed in memory before the save, so if the save fails these values stay
		// set on the object.
		kasa.setTecaj(valuta.getTecaj());
		kasa.setValuta(valutaOznaka.trim());
		try {
			kasaService.save(Arrays.asList(kasa));
		} catch (ServiceException e) {
			throw new ProcessorException(e.getMessage(), e);
		}
	}

	public void setKasa(Kasa kasa) {
		this.kasa = kasa;
	}

	public void setBanka(Banka banka) {
		this.banka = banka;
	}

	public void setValuta(Valuta valuta) {
		this.valuta = valuta;
	}

	public void setValutaOznaka(String valutaOznaka) {
		this.valutaOznaka = valutaOznaka;
	}

	public void setTecajFinderDataService(TecajFinderDataService tecajFinderDataService) {
		this.tecajFinderDataService = tecajFinderDataService;
	}

	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}
}
