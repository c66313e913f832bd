/*
 * Exports turnover data for one register over a range of days by running the single-day export
 * once per date. For each day, doProcessorStuff looks up the single-day export processor by bean
 * name from the Spring context. It then sets the register, that date and the deleteExisting flag,
 * and calls finish. The range starts at datumZaIzvoz and stops before finalDatumZaIzvoz.
 * applicationContext must therefore be injected, which Spring does for ApplicationContextAware
 * beans, before processing starts.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.IzvozPrometnihPodatakaProcessor;
import hr.taltalix.pos.model.IzvozPrometnihPodatakaZaRasponProcessor;

import java.util.Calendar;
import java.util.Date;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IzvozPrometnihPodatakaZaRasponProcessorImpl extends AbstractProcessor implements
	IzvozPrometnihPodatakaZaRasponProcessor, ApplicationContextAware {
	
    private static final String IZVOZ_PROMETNIH_PODATAKA_PROCESSOR = "izvozPrometnihPodatakaProcessor";

    private Kasa kasa;

    private Date datumZaIzvoz;

    private Date finalDatumZaIzvoz;

    private boolean deleteExisting;

    private ApplicationContext applicationContext;

    protected void doProcessorStuff() throws ProcessorException {
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(datumZaIzvoz);
	// The loop ends once the current date is no longer before finalDatumZaIzvoz, so a final date
	// at or before datumZaIzvoz exports nothing.
	while(calendar.getTime().compareTo(finalDatumZaIzvoz) < 0) {
	    // Calendar.add moves the date forward by one calendar day and keeps the time of day. For
	    // example, a start of the 1st at 00:00 and a final date of the 3rd at 00:00 exports the
	    // 1st and the 2nd.
	    izveziPodatkeZaDatum(calendar.getTime());
	    calendar.add(Calendar.DATE, 1);
	}
    }

    private void izveziPodatkeZaDatum(Date date) {
	// The bean is fetched again for each date and fully configured before finish, so no setting
	// depends on an earlier day's run.
	IzvozPrometnihPodatakaProcessor procesor = (IzvozPrometnihPodatakaProcessor) applicationContext.getBean(IZVOZ_PROMETNIH_PODATAKA_PROCESSOR);
	procesor.setKasa(kasa);
	procesor.setDatumZaIzvoz(date);
	// The same deleteExisting flag is applied to every day in the range.
	procesor.setDeleteExisting(deleteExisting);
	procesor.finish();
    }

    public void setDeleteExisting(boolean deleteExisting) {
	this.deleteExisting = deleteExisting;
    }

    public Kasa getKasa() {
	return kasa;
    }

    public void setKasa(Kasa kasa) {
	this.kasa = kasa;
    }

    public Date getDatumZaIzvoz() {
	return datumZaIzvoz;
    }

    public void setDatumZaIzvoz(Date datumZaIzvoz) {
	this.datumZaIzvoz = datumZaIzvoz;
    }

    public Date getFinalDatumZaIzvoz() {
	return finalDatumZaIzvoz;
    }

    public void setFinalDatumZaIzvoz(Date finalDatumZaIzvoz) {
	this.finalDatumZaIzvoz = finalDatumZaIzvoz;
    }


    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
	this.applicationContext = applicationContext;
    }
}
