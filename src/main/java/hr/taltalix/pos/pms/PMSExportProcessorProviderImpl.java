/*
 * Chooses and configures the processor that posts a bill payment (NaplataRacuna) to a hotel PMS.
 * Routing depends on which PMS parameter, Opera or Protel, is enabled, whether the PMS is started
 * and, for Opera, whether the offline scheme is on; otherwise a NullPMSExportProcessorImpl is
 * returned. Within each PMS, the payment type's IRN and the register parameters pick a guest, cash
 * or ignored processor. Each is fetched from the Spring ApplicationContext by bean name and filled
 * through setters. A payment already sent to the external system raises a ProcessorException,
 * though for Protel only when the bill is not cancelled.
 */
package hr.taltalix.pos.pms;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.model.impl.NullPMSExportProcessorImpl;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.ResourceBundle;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PMSExportProcessorProviderImpl implements PMSExportProcessorProvider, ApplicationContextAware
{
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
	/**
	 * This is set by Spring through setApplicationContext. Every helper that builds a processor
	 * looks its bean up here, so the provider must be a context-managed bean before use.
	 */
	private ApplicationContext applicationContext;

	private ParametriKaseService parametriKaseService;
	private RacunService racunService;

	public PMSExportProcessorProviderImpl()
	{
		;
	}


	/**
	 * Opera is tested first, so with both parameters enabled and the PMS started, Opera wins
	 * unless the offline scheme is on; then Protel is used. The offline flag only blocks Opera.
	 * The Protel path is given no storno bill, no storno payment and isStorno false.
	 */
	private PMSExportProcessor createExportProcessor(final Kasa kasa, final Racun racun, final NaplataRacuna naplataRacuna,
			final VrstaNaplate vrstaNaplate, final boolean checkParams, final boolean pmsStarted, final boolean isOfflineShema)
	{
		if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.OPERA) && pmsStarted && !isOfflineShema)
		{
			return createOperaPmsExportProcessor(kasa, racun, naplataRacuna, vrstaNaplate, checkParams);
		}
		else if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PROTEL) && pmsStarted)
		{
			return createProtelPmsExportProcessor(kasa, null, racun, naplataRacuna, null, vrstaNaplate, checkParams, false);
		}
		else
		{
			return new NullPMSExportProcessorImpl();
		}
	}

	/**
	 * This public entry point always turns the parameter checks on (checkParams true).
	 */
	@Override
	public PMSExportProcessor createExportProcessor(final Kasa kasa, final Racun racun, final NaplataRacuna naplataRacuna,
			final VrstaNaplate vrstaNaplate, final boolean pmsStarted, final boolean isOfflineShema)
	{
		return createExportProcessor(kasa, racun, naplataRacuna, vrstaNaplate, true, pmsStarted, isOfflineShema);
	}


	/**
	 * The order matters. An already-sent payment throws first. Next, payment types listed in the
	 * register's ignore parameter get the ignored processor. Then the Opera IRN marks a guest
	 * posting. Anything else is cash, which is ignored when checkParams is set and
	 * SLANJE_GOTOVINSKIH is false. Because the guest test comes before the cash-parameter test,
	 * guest postings go out whatever that parameter says. A null IRN falls through to the cash
	 * branches. Every processor built here gets ponovnoSlanje false.
	 */
	@Override
	public PMSExportProcessor createOperaPmsExportProcessor(final Kasa kasa, final Racun racun, final NaplataRacuna naplataRacuna,
			final VrstaNaplate vrstaNaplate, final boolean checkParams)
	{
		if (naplataRacuna.isPoslanoVanjskiSustav())
		{
			throw new ProcessorException(BUNDLE, "error.racun.jeVecSlanUVS", racun.getRedniBrojRacuna());
		}
		else if (isOperaIgnoredVrstaNaplate(kasa, vrstaNaplate))
		{
			return createIgnoredPMSExportProcessor(racun, naplataRacuna, false);
		}
		else if (null != vrstaNaplate.getIrn() && vrstaNaplate.getIrn().compareTo(BigDecimal.valueOf(VrstaNaplate.OPERA_IRN_NAPLATA)) == 0)
		{
			return createOperaPMSGuestExportProcessor(kasa, racun, naplataRacuna, vrstaNaplate, false);
		}
		else if (checkParams
				&& (!parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA, ParametarKaseKeyType.SLANJE_GOTOVINSKIH)
						.getBooleanValue()))
		{
			return createIgnoredPMSExportProcessor(racun, naplataRacuna, false);
		}
		else
		{
			return createOperaPMSCashExportProcessor(kasa, racun, naplataRacuna, vrstaNaplate, false);
		}
	}

	/**
	 * This is the resend form of createOperaPmsExportProcessor. Its processors get ponovnoSlanje
	 * true. The already-sent error is formatted with the bill number and the payment sequence
	 * number. A disabled cash parameter yields a NullPMSExportProcessorImpl instead of the ignored
	 * processor.
	 */
	@Override
	public PMSExportProcessor createRepeatedOperaPmsExportProcessor(final Kasa kasa, final Racun racun,
			final NaplataRacuna naplataRacuna, final VrstaNaplate vrstaNaplate, final boolean checkParams)
	{
		if (naplataRacuna.isPoslanoVanjskiSustav())
		{
			final String errorMessage = String.format(BUNDLE.getString("error.vecSlanSNaplatom"), racun.getRedniBrojRacuna(),
					naplataRacuna.getRedniBroj());
			throw new ProcessorException(errorMessage);
		}
		else if (isOperaIgnoredVrstaNaplate(kasa, vrstaNaplate))
		{
			return createIgnoredPMSExportProcessor(racun, naplataRacuna, true);
		}
		else if (null != vrstaNaplate.getIrn() && vrstaNaplate.getIrn().compareTo(BigDecimal.valueOf(VrstaNaplate.OPERA_IRN_NAPLATA)) == 0)
		{
			return createOperaPMSGuestExportProcessor(kasa, racun, naplataRacuna, vrstaNaplate, true);
		}
		else if (checkParams
				&& (!parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA, ParametarKaseKeyType.SLANJE_GOTOVINSKIH)
						.getBooleanValue()))
		{
			return new NullPMSExportProcessorImpl();
		}
		else
		{
			return createOperaPMSCashExportProcessor(kasa, racun, naplataRacuna, vrstaNaplate, true);
		}
	}

	@Override
	public PMSValidationExportProcessor createValidationExportProcessor(final Kasa kasa, final Racun racun,
			final VrstaNaplate vrstaNaplate, final NaplataRacuna naplataRacuna, final boolean isOfflineShema)
	{
		// This goes through the public createExportProcessor with pmsStarted fixed to true, so
		// only the PMS parameters and the offline flag decide the route.
		return createExportProcessor(kasa, racun, naplataRacuna, vrstaNaplate, true, isOfflineShema);
	}

	/**
	 * For Opera, the storno bill and its storno payment go through the normal Opera routing with
	 * checks on. For Protel, the processor receives the storno bill, the original bill, both
	 * payments and isStorno true. If neither PMS applies, a null processor is returned.
	 */
	@Override
	public PMSExportProcessor createStornoExportProcessor(final Kasa kasa, final Racun racun, final Racun stornoRacun,
			final NaplataRacuna originalNaplataRacunaPms, final NaplataRacuna stornoNaplataRacunaPms,
			final VrstaNaplate vrstaNaplate, final boolean pmsStarted, final boolean isOfflineShema)
	{
		if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.OPERA) && pmsStarted && !isOfflineShema)
		{
			return createOperaPmsExportProcessor(kasa, stornoRacun, stornoNaplataRacunaPms, vrstaNaplate, true);
		}
		else if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PROTEL) && pmsStarted)
		{
			return createProtelPmsExportProcessor(kasa, stornoRacun, racun, originalNaplataRacunaPms, stornoNaplataRacunaPms,
					vrstaNaplate, true, true);
		}

		return new NullPMSExportProcessorImpl();
	}


	/**
	 * An already-sent payment is rejected only while the bill is not cancelled, so a storno of a
	 * sent payment passes. A payment not yet sent that has a storno payment gets a null processor,
	 * so nothing reaches the PMS. An IRN equal to 8 marks a guest posting. Any other or null IRN
	 * goes to the cash processor with ponovnoSlanje false.
	 */
	@Override
	public PMSExportProcessor createProtelPmsExportProcessor(final Kasa kasa, final Racun stornoRacun, final Racun racun,
			final NaplataRacuna naplataRacuna, final NaplataRacuna stornoNaplataRacuna, final VrstaNaplate vrstaNaplate,
			final boolean checkParams, final boolean isStorno)
	{
		if (naplataRacuna.isPoslanoVanjskiSustav() && !racun.isStorniran())
		{
			throw new ProcessorException(BUNDLE, "error.racun.jeVecSlanUVS", racun.getRedniBrojRacuna());
		}
		else if (!naplataRacuna.isPoslanoVanjskiSustav() && Objects.nonNull(stornoNaplataRacuna))
		{
			// Ako je naplata stornirana i ne bila poslana na PMS, ne salji stornirano na PMS
			return new NullPMSExportProcessorImpl();
		}
		else if (null != vrstaNaplate.getIrn() && vrstaNaplate.getIrn().compareTo(BigDecimal.valueOf(8)) == 0)
		{
			return createProtelPMSGuestExportProcessor(kasa, racun, naplataRacuna, stornoNaplataRacuna, vrstaNaplate, isStorno);
		}
		else
		{
			return createProtelPMSCashExportProcessor(kasa, racun, naplataRacuna, stornoNaplataRacuna, vrstaNaplate, false,
					isStorno);
		}
	}

	/**
	 * This resend form has no branch for unsent payments with a storno. The same payment fills
	 * both the payment and the storno-payment slots, so with isStorno true the processor's storno
	 * payment is that same object. The cash processor gets ponovnoSlanje true, while the guest
	 * processor is given no ponovnoSlanje value.
	 */
	@Override
	public PMSExportProcessor createRepeatedProtelPmsExportProcessor(final Kasa kasa, final Racun racun,
			final NaplataRacuna naplataRacuna, final VrstaNaplate vrstaNaplate, final boolean checkParams, final boolean isStorno)
	{
		if (naplataRacuna.isPoslanoVanjskiSustav() && !racun.isStorniran())
		{
			throw new ProcessorException(BUNDLE, "error.racun.jeVecSlanUVS", racun.getRedniBrojRacuna());
		}
		else if (null != vrstaNaplate.getIrn() && vrstaNaplate.getIrn().compareTo(BigDecimal.valueOf(8)) == 0)
		{
			return createProtelPMSGuestExportProcessor(kasa, racun, naplataRacuna, naplataRacuna, vrstaNaplate, isStorno);
		}
		else
		{
			return createProtelPMSCashExportProcessor(kasa, racun, naplataRacuna, naplataRacuna, vrstaNaplate, true, isStorno);
		}
	}

	private PMSExportProcessor createOperaPMSCashExportProcessor(final Kasa kasa, final Racun racun,
			final NaplataRacuna naplataRacuna, final VrstaNaplate vrstaNaplate, final boolean ponovnoSlanje)
	{
		// The bean is looked up by name on every call. Whether that returns a fresh instance or a
		// shared one depends on the bean's scope in the context configuration, and the setters
		// below change that instance.
		final PMSExportProcessor processor = (PMSExportProcessor) applicationContext.getBean("operaPMSCashExportProcessor");
		processor.setKasa(kasa);
		processor.setRacun(racun);
		processor.setNaplataRacuna(naplataRacuna);
		processor.setVrstaNaplate(vrstaNaplate);
		processor.setPonovnoSlanje(ponovnoSlanje);
		return processor;
	}

	private PMSExportProcessor createOperaPMSGuestExportProcessor(final Kasa kasa, final Racun racun,
			final NaplataRacuna naplataRacuna, final VrstaNaplate vrstaNaplate, final boolean ponovnoSlanje)
	{
		final PMSExportProcessor processor = (PMSExportProcessor) applicationContext.getBean("operaPMSGuestExportProcessor");
		processor.setKasa(kasa);
		processor.setRacun(racun);
		processor.setNaplataRacuna(naplataRacuna);
		processor.setVrstaNaplate(vrstaNaplate);
		processor.setPonovnoSlanje(ponovnoSlanje);
		return processor;
	}

	private PMSExportProcessor createProtelPMSCashExportProcessor(final Kasa kasa, final Racun racun,
			final NaplataRacuna naplataRacuna, final NaplataRacuna stornoNaplata, final VrstaNaplate vrstaNaplate,
			final boolean ponovnoSlanje, final boolean isStorno)
	{
		final PMSExportProcessor processor = (PMSExportProcessor) applicationContext.getBean("protelPMSCashExportProcessor");
		processor.setKasa(kasa);
		processor.setRacun(racun);
		processor.setNaplataRacuna(naplataRacuna);
		processor.setVrstaNaplate(vrstaNaplate);
		processor.setPonovnoSlanje(ponovnoSlanje);
		// The storno payment is set only when isStorno is true; otherwise null is written
		// explicitly.
		processor.setStornoNaplataRacuna(isStorno ? stornoNaplata : null);
		processor.setIsStorno(isStorno);
		return processor;
	}

	private PMSExportProcessor createProtelPMSGuestExportProcessor(final Kasa kasa, final Racun racun,
			final NaplataRacuna naplataRacuna, final NaplataRacuna stornoNaplata, final VrstaNaplate vrstaNaplate,
			final boolean isStorno)
	{
		final PMSExportProcessor processor = (PMSExportProcessor) applicationContext.getBean("protelPMSGuestExportProcessor");
		processor.setKasa(kasa);
		processor.setRacun(racun);
		processor.setNaplataRacuna(naplataRacuna);
		processor.setStornoNaplataRacuna(isStorno ? stornoNaplata : null);
		processor.setVrstaNaplate(vrstaNaplate);
		processor.setIsStorno(isStorno);
		return processor;
	}

	private PMSExportProcessor createIgnoredPMSExportProcessor(final Racun racun, final NaplataRacuna naplataRacuna,
			final Boolean ponovnoSlanje)
	{
		// Only the bill, the payment and the resend flag are set on the ignored processor; it gets
		// no register and no payment type.
		final PMSExportProcessor processor = (PMSExportProcessor) applicationContext.getBean("ignoredPMSGuestExportProcessor");
		processor.setRacun(racun);
		processor.setNaplataRacuna(naplataRacuna);
		processor.setPonovnoSlanje(ponovnoSlanje);
		return processor;
	}


	@Override
	public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException
	{
		this.applicationContext = applicationContext;
	}


	public ParametriKaseService getParametriKaseService()
	{
		return parametriKaseService;
	}


	public void setParametriKaseService(final ParametriKaseService parametriKaseService)
	{
		this.parametriKaseService = parametriKaseService;
	}

	public void setRacunService(final RacunService racunService)
	{
		this.racunService = racunService;
	}

	private boolean isOperaIgnoredVrstaNaplate(final Kasa kasa, final VrstaNaplate vrstaNaplate)
	{
		// This is true when the payment type's sifra is contained in the value of this register's
		// Opera SIFRE_VN_NEPLACANJE parameter.
		return parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA, ParametarKaseKeyType.SIFRE_VN_NEPLACANJE)
				.contains(vrstaNaplate.getSifra());
	}

	@Override
	public Boolean isParametarEnabledBykasa(Kasa kasa, ParametarKaseType type)
	{
		// It delegates to the same isParametarKaseEnabled(type) check that the routing methods
		// above use.
		return parametriKaseService.isParametarKaseEnabled(type);
	}


}
