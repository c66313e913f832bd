package hr.taltalix.pos.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collections;
import java.util.Date;

/**
 * Opens the till for a working day: the till gets the date and entry is allowed; the till is
 * saved and the controller reloads it. The date may not be before the first date the till may be
 * opened for.
 */
public class OtvaranjeBlagajneProcessor extends AbstractProcessor {

	private static final long serialVersionUID = 1L;

	private KasaService kasaService;
	private Kasa kasa;
	private Date datum;
	private KasaController kasaController;

	public void setKasa(Kasa kasa) {
		checkProcessorState();
		this.kasa = kasa;
	}

	public void setDatum(Date datum) {
		checkProcessorState();
		this.datum = datum;
	}

	public void setKasaController(KasaController kasaController) {
		checkProcessorState();
		this.kasaController = kasaController;
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (null == kasa || null == datum || null == kasaController) {
			throw new ProcessorException(BUNDLE, "error.nedostajuPodaci");
		}
		Date minDatum = kasaController.getMinDatumZaOtvaranje();
		Date datumOtvaranja = TextFormatter.date2Date(datum);
		if (null != minDatum && datumOtvaranja.before(TextFormatter.date2Date(minDatum))) {
			throw new ProcessorException(BUNDLE, "error.datumOtvaranjaBlagajne", TextFormatter.getDate(datum));
		}
		kasa.setDatum(datumOtvaranja);
		kasa.setDozvoljenUnos(true);
		try {
			kasaService.save(Collections.singletonList(kasa));
		} catch (ServiceException e) {
			throw new ProcessorException(e.getMessage(), e);
		}
		kasaController.refreshKasa();
	}

	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}
}
