/*
 * Writes one log entry holding the EFT request and the terminal's response, then optionally prints
 * through the supplied RacunPrinter. The setters must supply the request, the terminal data and
 * the Spring context before doProcessorStuff runs. The printer is needed only when
 * ispisPotvrdeAutorizacije is true. The log entry is written and finished before the print
 * decision, so it is recorded even when printing is off.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.LogProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.model.IspisEftSlipaProcessor;
import hr.taltalix.pos.print.RacunPrinter;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IspisEftSlipaProcessorImpl extends AbstractKasaKonobarProcessor implements IspisEftSlipaProcessor, ApplicationContextAware
{

	private String request;
	private TerminalEft eftTerminalData;
	private RacunPrinter racunPrinter;
	private ApplicationContext applicationContext;
	private boolean ispisPotvrdeAutorizacije;
	
	@Override
	protected void doProcessorStuff() throws ProcessorException
	{
		
		// kasa and konobar come from the superclass. The text puts the request and the response on
		// separate lines after the REQUEST: and RESPONSE: labels.
		KasaLog kasaLog = new KasaLog(kasa.getId(), "WORLDLINE", konobar.getNazivZaIspis(), "REQUEST: "+request+"\nRESPONSE: "+eftTerminalData.getResponse(), LogType.WORLDLINE);
		
		// The processor is looked up by name on each run, so the context must contain a bean
		// called "logProcessor". Calling finish is what runs it.
		LogProcessor logProcessor = (LogProcessor) applicationContext.getBean("logProcessor");
		logProcessor.addLog(kasaLog);
		logProcessor.finish();
		
		// The flag defaults to false, so nothing is printed unless the setter enabled it.
		if (!ispisPotvrdeAutorizacije)
		{
			return;
		}
		
		racunPrinter.print();
	}

	@Override
	public void setEftData(TerminalEft eftTerminalData)
	{
		this.eftTerminalData = eftTerminalData;
	}

	@Override
	public void setFromRequest(String request)
	{
		this.request = request;
	}

	@Override
	public void setRacunPrinter(RacunPrinter racunPrinter)
	{
		this.racunPrinter = racunPrinter;
	}

	@Override
	public void setIspisPotvrdeAutorizacije(boolean ispisPotvrdeAutorizacije)
	{
		this.ispisPotvrdeAutorizacije = ispisPotvrdeAutorizacije;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
	{
		this.applicationContext = applicationContext;
	}

}
