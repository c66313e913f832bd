/*
 * Opens the cash register for a business day that the user picks on a touchscreen. execute checks
 * the permission, the machine clock and the earliest allowed date, then shows a date chooser
 * bounded by that date and today. On commit the picked year is confirmed against the register's
 * business year and the current year, and the date is handed to an OtvaranjeBlagajneProcessor. The
 * opening is then logged and followed by a soft restart, plus a ticket-sending function when
 * kasaController.isGantner() is true. Spring supplies the KagApplication through
 * setApplicationContext, and the opening action must be set through its setter before isEnabled or
 * execute runs.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.LogProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.DateChooser;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.NeFiskaliziraniRacuniFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.OtvaranjeBlagajneFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.SoftRestartFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NeFiskaliziraniRacuniFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.OtvaranjeBlagajneFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.SoftRestartFunkcijaArguments;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class OtvaranjeBlagajneFunkcija
		extends Funkcija<OtvaranjeBlagajneFunkcijaArguments, OtvaranjeBlagajneFunkcijaArgumentsBuilder>
		implements ApplicationContextAware {
	
	/**
	 * Its name is checked through controller.findCanDo; isEnabled dereferences it with no null
	 * check, so setOtvaranjeBlagajneAkcija must run first.
	 */
	private AkcijaKase otvaranjeBlagajneAkcija;
	/**
	 * Set only by setApplicationContext; it supplies the KasaController, the UI manager, the
	 * Spring beans and the user logout.
	 */
	private KagApplication application;	

	public OtvaranjeBlagajneFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

    @Override
    public boolean isEnabled(RacuniController controller) {
        if (null == controller) {
            return false;
        }

        Kasa kasa = controller.getKasa();

        return controller.findCanDo(otvaranjeBlagajneAkcija.getName()) && !kasa.isDozvoljenUnos();
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }

        // Repeats the isEnabled check so that a direct call cannot skip the permission and
        // register-state rules; a failure becomes a UserException with a bundle message.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        // The register to open comes from the application's KasaController, not from the
        // RacuniController passed in; the commit handler captures both.
        final KasaController kasaController = application.getKasaController();
        final Kasa kasa = kasaController.getKasa();

        application.checkComputerTime(controller.getKonobar().getKonobarPodaci(), false);

        Date minDatumZaOtvaranje = kasaController.getMinDatumZaOtvaranje();

        // A positive result means the earliest allowed opening date lies after today, so there is
        // no valid date to pick and the function stops with a message.
        if (UtilitiesDate.compareWithToday(minDatumZaOtvaranje) > 0) {
            TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.neMozeteOtvoritiBlagajnuDatumVeciOdDanas");
            return;
        }

        Date today = UtilitiesDate.getToday();
        // The chooser allows dates from the earliest allowed date up to today, and today is
        // preselected.
        final DateChooser dateInputPanel =
                application.getPosUIManager().createDateChooser(minDatumZaOtvaranje, today, today);
        final JDialog dialog = dateInputPanel.getDialog(BUNDLE.getString("title.datumNoveBlagajne"), true);
        dateInputPanel.addCommitCancelListener(new CommitCancelListener() {

            @Override
            public void onCommit(CommitEvent e) {
                dialog.dispose();
                // The picked Calendar is converted to a Date once, and every later step uses that
                // one value.
                Date pickedDate = dateInputPanel.getDate().getTime();

				Calendar cal = Calendar.getInstance();
				cal.setTime(pickedDate);
				int pickedYear = cal.get(Calendar.YEAR);
				
				// Korisnik potencijalno želi promijeniti
				// poslovnu godinu pa pitaj potvrdu
				if (pickedYear != kasa.getGodina()) {
					// Example: the register's year is Y and the picked date falls in Y+1; only a
					// YES answer lets the opening go on, and any other answer leaves onCommit with
					// nothing changed.
					int answer = TouchscreenOptionDialog.showConfirmationDialog(MessageFormat.format(BUNDLE.getString("message.zeliteLiPromijenitiPoslovnuGodinu"),  
							String.valueOf(kasa.getGodina()),
							String.valueOf(pickedYear)), 0);

					if (answer != TouchscreenOptionDialog.YES) {
						return;
					}
				}
				
				// This check runs whatever the previous one decided, so a date in an earlier year
				// that also differs from the register's year asks for two confirmations in turn.
				if (pickedYear < Calendar.getInstance().get(Calendar.YEAR)) {
					int answer = TouchscreenOptionDialog.showConfirmationDialog(MessageFormat.format(BUNDLE.getString("message.upozorenjeDatumStareGodineZeliteOtvoritiKasu"),
		                          String.valueOf(pickedYear)), 0);
					
					if (answer != TouchscreenOptionDialog.YES) {
						return;
					}					
				}
                
                try {
                    // The steps run in this order, and a UserException from any of them skips the
                    // rest; an opening that throws is therefore neither logged nor followed by a
                    // restart.
                    otvoriBlagajnu(kasa, kasaController, controller, pickedDate);
                    logirajOtvaranje(kasa.getId(), controller.getKonobar(), pickedDate);
                    napraviBrziRestart(controller);
                    
                    if (kasaController.isGantner()) {
                    	controller.executeFunkcija("SLANJE_ULAZNICA_GAT", "FUNKCIJA");
                    }
                } catch (UserException e1) {
                    // Errors from the opening steps are shown to the user here instead of being
                    // passed on, because the listener cannot throw a checked UserException.
                    TouchscreenOptionDialog.showMessageDialog(e1.getMessage());
                }
            }

            @Override
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        UtilitiesSwing.safeSetSize(dialog, 800, 600);
        dialog.setResizable(true);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
        
        // Provjeri nefiskalizirane račune
        if (kasa.isFiskalizacijaPrimjenjena()) {
        	// This runs after setVisible returns and does not depend on what was picked in the
        	// date dialog; status true is passed to the NE_FISKALIZIRANI_RACUNI function.
        	NeFiskaliziraniRacuniFunkcijaArguments functionArguments = NeFiskaliziraniRacuniFunkcijaArgumentsBuilder
           													 	   .getInstance()
            													   .withStatus(true)
            													   .createArguments();
        	
        	controller.executeFunkcija("NE_FISKALIZIRANI_RACUNI", "FUNKCIJA", functionArguments);
        }
    }

    private void napraviBrziRestart(RacuniController controller) {
        // The soft restart gets default arguments from a fresh builder createArguments call.
        SoftRestartFunkcijaArguments brziRestartArguments = SoftRestartFunkcijaArgumentsBuilder.getInstance().createArguments();
        controller.executeFunkcija("SOFT_RESTART", "FUNKCIJA", brziRestartArguments);
    }

    /**
     * Writes one STATUS_KASE entry for the register through the Spring logProcessor bean.
     */
    private void logirajOtvaranje(final Long kasaId, final Konobar konobar, final Date datum) {
        LogProcessor logProcessor = (LogProcessor) application.getApplicationContext().getBean("logProcessor");
        KasaLog kasaLog = new KasaLog();
        kasaLog.setIdKase(kasaId);
        kasaLog.setDatumVrijeme(new Date());
        // Naziv carries the chosen opening date formatted by UtilitiesDate, while DatumVrijeme and
        // UnosDatum both record the moment of logging.
        kasaLog.setNaziv(UtilitiesDate.format(datum));
        kasaLog.setLog(BUNDLE.getString("label.otvaranjeBlagajne"));
        kasaLog.setNazivKonobara(konobar.getKonobarPodaci());
        kasaLog.setTip(LogType.STATUS_KASE);
        kasaLog.setUnosDatum(new Date());
        logProcessor.addLog(kasaLog);
        // The entry is added first and then flushed with finish on the same processor.
        logProcessor.finish();
    }

    /**
     * Configures the processor, commits it directly for today or after a confirmation for any
     * other day, and then refreshes the working date and the shown bill.
     */
    protected void otvoriBlagajnu(Kasa kasa, KasaController kasaController, RacuniController racuniController, Date pickedDate) throws UserException {
        final OtvaranjeBlagajneProcessor otvaranjeBlagajneProcessor = (OtvaranjeBlagajneProcessor) application.getApplicationContext()
            .getBean("otvaranjeBlagajneProcessor");

        // Kasa, date and controller must all be set before commit or cancel reaches the processor.
        otvaranjeBlagajneProcessor.setKasa(kasa);
        otvaranjeBlagajneProcessor.setDatum(pickedDate);
        otvaranjeBlagajneProcessor.setKasaController(kasaController);
        
        // Potvrdi unos ako se radi o datumu koji nije današnji
		Date openingDate = TextFormatter.date2Date(pickedDate);
		// Both dates pass through the same TextFormatter.date2Date conversion, so equals compares
		// converted values and not the raw Date objects.
		Date danas = TextFormatter.date2Date(new Date());
		
		try {
			if (!openingDate.equals(danas)) {
				confirmation(otvaranjeBlagajneProcessor, pickedDate);
			} else {
				commitOtvaranje(otvaranjeBlagajneProcessor);
			}
		} catch (Exception e) {
			// Any exception from commit or confirmation, including a ProcessorException, is
			// wrapped so that callers see only a UserException carrying the original message.
			throw new UserException(e.getMessage(), e);
		}
        
        // Runs after the processor step, so the working date and the shown bill reflect the
        // register as it is after commit or cancel.
        kasaController.initVazeciDatumRada();

        // postavi gledani racun na zadnji racun
        racuniController.setRacun(racuniController.getLastRacun(), true);
    }

    protected final void commitOtvaranje(final OtvaranjeBlagajneProcessor otvaranjeBlagajneProcessor)
        throws ProcessorException {

        otvaranjeBlagajneProcessor.finish();

        // All users are logged out only after finish has returned without throwing.
        application.odjaviSveKorisnike();
    }

    protected final void cancelOtvaranje(final OtvaranjeBlagajneProcessor otvaranjeBlagajneProcessor) {
        otvaranjeBlagajneProcessor.cancel();
    }

    /**
     * Any answer other than YES cancels the processor instead of committing it.
     */
    protected void confirmation(final OtvaranjeBlagajneProcessor otvaranjeBlagajneProcessor, final Date pickedDate) {
        int conf = TouchscreenOptionDialog.showConfirmationDialog(MessageFormat.format(BUNDLE.getString("message.sigurniDaZeliteOtvoritiKasuDatumKasaSeNeceMociOtvoriti"), TextFormatter.getDate(pickedDate)));
        if (conf == TouchscreenOptionDialog.YES) {
            commitOtvaranje(otvaranjeBlagajneProcessor);
        } else {
            cancelOtvaranje(otvaranjeBlagajneProcessor);
        }
    }

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// The application bean is looked up once here, so the fields stay null until Spring calls
		// this method.
		application = (KagApplication) applicationContext.getBean("kagApplication");
	}

    public void setOtvaranjeBlagajneAkcija(AkcijaKase otvaranjeBlagajneAkcija) {
        this.otvaranjeBlagajneAkcija = otvaranjeBlagajneAkcija;
    }

    @Override
    protected OtvaranjeBlagajneFunkcijaArgumentsBuilder createBuilderInstance() {
        return OtvaranjeBlagajneFunkcijaArgumentsBuilder.getInstance();
    }
    
}
