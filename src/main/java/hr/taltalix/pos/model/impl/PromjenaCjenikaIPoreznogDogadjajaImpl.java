/*
 * Changes a receipt's price list and its tax event in one step by chaining two processors taken
 * from the Spring context. Callers set the price list, tax event, note and card value. The
 * processing step copies the inherited till, waiter and receipt into a price-list processor,
 * together with the card, price list and note, and finishes it. Only then does it configure and
 * finish a tax-event processor for the same receipt. The price-list change therefore runs first,
 * and if its finish throws, the tax-event step never starts.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.OdabirPoreznogDogadjajaProcessor;
import hr.taltalix.pos.model.PromjenaCjenikaIPoreznogDogadjaja;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PromjenaCjenikaIPoreznogDogadjajaImpl extends AbstractRacunProcessor implements PromjenaCjenikaIPoreznogDogadjaja, ApplicationContextAware {
	private PorezniDogadjaj porezniDogadjaj;
	private Cjenik cjenik;
	private String napomena;
	private String npCard;
	private ApplicationContext applicationContext;

	
	@Override
	protected void doProcessorStuff() throws ProcessorException {

		// Each run fetches a fresh reference from the context and fills every input before calling
		// finish, because finish works only with what has been set on it.
		ChangeCjenikRacunaProcessor changeCjenikRacunaProcessor = getChangeCjenikRacunaProcessor();
		changeCjenikRacunaProcessor.setKasa(kasa);
		changeCjenikRacunaProcessor.setKonobar(konobar);
		changeCjenikRacunaProcessor.setRacun(racun);
		changeCjenikRacunaProcessor.setNPCard(npCard);
		changeCjenikRacunaProcessor.setCjenik(cjenik);
		changeCjenikRacunaProcessor.setNapomena(napomena);
		changeCjenikRacunaProcessor.finish();
		
		// The tax-event processor gets only the till, waiter, receipt and tax event. The note,
		// card and price list go to the first processor alone.
		OdabirPoreznogDogadjajaProcessor odabirPoreznogDogadjajaProcessor = getOdabirPoreznogDogadjajaProcessor();
		odabirPoreznogDogadjajaProcessor.setKasa(kasa);
		odabirPoreznogDogadjajaProcessor.setKonobar(konobar);
		odabirPoreznogDogadjajaProcessor.setRacun(racun);
		odabirPoreznogDogadjajaProcessor.setPorezniDogadjaj(porezniDogadjaj);
		odabirPoreznogDogadjajaProcessor.finish();
		
	}

	@Override
	public void setPorezniDogadjaj(PorezniDogadjaj porezniDogadjaj) {
		this.porezniDogadjaj = porezniDogadjaj;
	}
	
	@Override
	public void setCjenik(Cjenik cjenik) {
		this.cjenik = cjenik;
	}

	@Override
	public void setNapomena(String napomena) {
		this.napomena = napomena;
	}
	
	@Override
	public void setNpCard(String npCard) {
		this.npCard = npCard;
	}
	
	/**
	 * The bean is looked up by name. If the context holds a bean of another type under that name,
	 * the cast throws ClassCastException.
	 */
	private OdabirPoreznogDogadjajaProcessor getOdabirPoreznogDogadjajaProcessor() {
		return (OdabirPoreznogDogadjajaProcessor) applicationContext.getBean("odabirPoreznogDogadjajaProcessor");
	}
	
	private ChangeCjenikRacunaProcessor getChangeCjenikRacunaProcessor() {
		return (ChangeCjenikRacunaProcessor) applicationContext.getBean("changeCjenikRacunaProcessor");
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
