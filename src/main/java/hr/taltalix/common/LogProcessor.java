package hr.taltalix.common;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.persistence.PosLogService;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects entries of the till's log and stores them all together when it finishes. The Spring
 * bean "logProcessor" is fetched anew for each use.
 */
public class LogProcessor extends AbstractProcessor {

	private static final long serialVersionUID = 1L;

	private PosLogService posLogService;
	private final List<KasaLog> logs = new ArrayList<KasaLog>();

	public void addLog(KasaLog kasaLog) {
		checkProcessorState();
		logs.add(kasaLog);
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (logs.isEmpty()) {
			return;
		}
		posLogService.saveAll(logs);
	}

	public void setPosLogService(PosLogService posLogService) {
		this.posLogService = posLogService;
	}
}
