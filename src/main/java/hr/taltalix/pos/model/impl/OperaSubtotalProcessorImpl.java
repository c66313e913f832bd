/*
 * Checks that a cash register (Kasa) and a bill (Racun) have been set, then connects the Opera PMS
 * service for that register. Collaborators are injected through setters before doProcessorStuff
 * runs. Any failure in the checks or in the connection is caught and turned into an error answer
 * read back through getAnswer, so callers learn of a failure from the answer rather than from an
 * exception.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.PosLogService;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.pms.opera.OperaPMSPostAnswer;
import hr.taltalix.pos.pms.opera.OperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class OperaSubtotalProcessorImpl extends AbstractProcessor
{

	private Kasa kasa;
	private Racun racun;
	private OperaPmsService pmsService;
	private NaplataRacuna naplataRacuna;
	private StavkaService stavkaService;
	private OperaSubtotalDivider operaSubtotalDivider;
	private VrstaNaplate vrstaNaplate;
	private OperaPMSPostAnswer answer;
	private RacunService racunService;

	private static final Log LOGGER = LogFactory.getLog(PMSExportProcessor.class);

	private PosLogService posLogService;


	public OperaSubtotalProcessorImpl()
	{
		;
	}


	@Override
	protected void doProcessorStuff() throws ProcessorException
	{
		try // NOSONAR
		{
			try // NOSONAR
			{
				checkFinish();
			}
			catch (Exception e)
			{
				// This catches everything checkFinish throws, including its own
				// ProcessorExceptions, so doProcessorStuff never passes them on. The answer text
				// is the localized error title, then ": ", then the exception's message.
				answer = OperaPMSPostAnswer.createPOSErrorAnswer(BUNDLE.getString("title.greska") + ": " + e.getMessage());
			}
		}
		finally
		{
			;
		}
	}


	/**
	 * The checks run in order: register, then bill, then connection. The first missing piece stops
	 * the rest, so connect is only reached with both set. A null pmsService makes the connect call
	 * throw, and that is reported below as a connection error.
	 */
	protected void checkFinish() throws ProcessorException
	{
		if (null == kasa)
		{
			throw new ProcessorException(BUNDLE, "error.kasa.nijePostavljena");
		}
		if (null == racun)
		{
			throw new ProcessorException(BUNDLE, "error.racun.nijePostavljen");
		}

		try // NOSONAR
		{
			pmsService.connect(kasa);
		}
		catch (Exception e)
		{
			// Only the message of the original exception is carried into the new
			// ProcessorException, not the exception itself.
			throw new ProcessorException(BUNDLE, "error.vanjskiSustavSpajanje", e.getMessage());
		}
	}

	/**
	 * @return Returns the answer.
	 */
	public OperaPMSPostAnswer getAnswer()
	{
		// This is null unless doProcessorStuff caught a failure, since that catch block is the
		// only place in this class that assigns the field.
		return answer;
	}

	public void setKasa(final Kasa kasa)
	{
		this.kasa = kasa;
	}

	public void setRacun(final Racun racun)
	{
		this.racun = racun;
	}

	/**
	 * @param pmsService
	 *           The pmsService to set.
	 */
	public void setPmsService(final OperaPmsService pmsService)
	{
		this.pmsService = pmsService;
	}

	/**
	 * @param stavkaService
	 *           The stavkaService to set.
	 */
	public void setStavkaService(final StavkaService stavkaService)
	{
		this.stavkaService = stavkaService;
	}

	/**
	 * @param operaSubtotalDivider
	 *           The operaSubtotalDivider to set.
	 */
	public void setOperaSubtotalDivider(final OperaSubtotalDivider operaSubtotalDivider)
	{
		this.operaSubtotalDivider = operaSubtotalDivider;
	}

	public void setRacunService(final RacunService racunService)
	{
		this.racunService = racunService;
	}

	public void setPosLogService(PosLogService posLogService)
	{
		this.posLogService = posLogService;
	}
}
