/*
 * Logs one card-terminal exchange and then prints the receipt. Callers set the request text, the
 * terminal data and the printer, and the Spring context is supplied through
 * ApplicationContextAware. The processing step then builds a log entry that pairs the request with
 * the terminal's response and passes it to a log processor taken from the context. Only then does
 * it print. Every field is read without a null check, so all setters must run before processing.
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

public class IspisEftSlipaProcessorImpl extends	AbstractKasaKonobarProcessor implements IspisEftSlipaProcessor,
		ApplicationContextAware {
	private String request;
	private TerminalEft eftTerminalData;
	private RacunPrinter racunPrinter;
	private ApplicationContext applicationContext;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// The message has two labelled parts, the request first and the response on the next line,
		// and the entry is tagged with the fixed source "WORLDLINE".
		KasaLog kasaLog = new KasaLog(kasa.getId(), "WORLDLINE", konobar.getNazivZaIspis(),
				"REQUEST: " + request + "\nRESPONSE: " + eftTerminalData.getResponse(), LogType.WORLDLINE);
		// The log processor is looked up by bean name on each run. The entry is added and finished
		// before printing starts, so the printer runs only if the logging calls return normally.
		LogProcessor logProcessor = (LogProcessor) applicationContext.getBean("logProcessor");
		logProcessor.addLog(kasaLog);
		logProcessor.finish();
		racunPrinter.print();
	}

	@Override
	public void setEftData(TerminalEft terminalData) {
		this.eftTerminalData = terminalData;
	}

	@Override
	public void setFromRequest(String request) {
		this.request = request;
	}
	
	@Override
	public void setRacunPrinter(RacunPrinter racunPrinter) {
		this.racunPrinter = racunPrinter;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
}
