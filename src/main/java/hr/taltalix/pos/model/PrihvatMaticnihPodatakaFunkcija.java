/*
 * Imports master data for the register on user request. Permission and confirmation are checked on
 * the calling thread, then an import processor bean is chosen by whether hasMishConnection is true
 * and checked with canFinish. The import itself runs on a new background thread behind a modal
 * progress monitor, and a successful import resets the application for the current waiter.
 * Failures are logged, shown to the user and trimmed into an error text, and a KasaLog entry is
 * written through the logProcessor bean on every path. The application reference comes from
 * setApplicationContext and the permission action from its setter; both are needed before use.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.LogProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.ProgressMonitor;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.messages.MessageReceiverAware;
import hr.taltalix.pos.model.functionarguments.builders.impl.PrihvatMaticnihPodatakaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrihvatMaticnihPodatakaFunkcijaArguments;

import java.awt.Frame;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PrihvatMaticnihPodatakaFunkcija extends Funkcija<PrihvatMaticnihPodatakaFunkcijaArguments, PrihvatMaticnihPodatakaFunkcijaArgumentsBuilder> implements ApplicationContextAware {

    private static final Log LOG = LogFactory.getLog(PrihvatMaticnihPodatakaFunkcija.class);
    private AkcijaKase prihvatPodatakaAkcija;
    private KagApplication application;

    public PrihvatMaticnihPodatakaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        if (null == controller) {
            return false;
        }
        // Asks the controller whether the action injected through setPrihvatPodatakaAkcija is
        // permitted, so that action must be set first.
        return controller.findCanDo(prihvatPodatakaAkcija.getName());
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        // execute repeats the permission check itself, so a direct call still fails with a
        // UserException when the function is disabled.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        // Any answer other than YES, including closing the dialog, ends the function without
        // importing.
        int rez = TouchscreenOptionDialog.showConfirmationDialog(ErrorManager.getParentWindow(), BUNDLE.getString("message.zeliteLiUcitatiMaticne"), 0);
        if (rez != TouchscreenOptionDialog.YES) {
            return;
        }
        // Both branches reset the application for the current waiter after the import. In the
        // file-based branch the reset is posted to the Swing event thread with invokeLater; in the
        // connected branch it runs directly on the worker thread.
        if (application.hasMishConnection()) {
            sartProcessor("podaciImportProcessor", () -> application.reset(controller.getKonobar().getKonobarPodaci()), controller);
        } else {
            sartProcessor("podaciFileImportProcessor", () -> SwingUtilities.invokeLater(() -> application.reset(controller.getKonobar().getKonobarPodaci())), controller);
        }
    }

    /**
     * Looks up the named import processor and the logProcessor from the Spring context and binds
     * the processor to the current register. While canFinish is false, it calls cancel and throws
     * an error about open receipts, and no thread is started. Otherwise it starts the worker
     * thread, so execute returns before the import ends.
     */
    private void sartProcessor(String processorString, Runnable postProcessor, final RacuniController controller) throws UserException {
        final PodaciKaseImportProcessor podaciKaseImportProcessor = (PodaciKaseImportProcessor) application.getApplicationContext().getBean(processorString);
        final LogProcessor logProcessor = (LogProcessor) application.getApplicationContext().getBean("logProcessor");
        podaciKaseImportProcessor.setKasa(application.getKasaController().getKasa());
        if (!podaciKaseImportProcessor.canFinish()) {
            podaciKaseImportProcessor.cancel();
            throw new UserException(BUNDLE, "error.nijeMoguceUcitatiPostojeOtvoreniRc");
        }
        (new Thread(new Runnable() {
            // Holds the trimmed failure text for the log entry written in finally; it stays null
            // on success, so createLog leaves out the error part.
            String error;

            @Override
            public void run() {


                ProgressMonitor progressMonitor = new ProgressMonitor((Frame) ErrorManager.getParentWindow(),
                    BUNDLE.getString("title.prihvatMaticnih"), true);
                progressMonitor.setModal(true);
                // Processors that accept a message receiver send their progress messages to the
                // monitor.
                if (podaciKaseImportProcessor instanceof MessageReceiverAware) {
                    ((MessageReceiverAware) podaciKaseImportProcessor).setMessageReceiver(progressMonitor);
                }


                try {
                    // The parent window stays disabled during the import; the finally block
                    // enables it again on every path, including failures.
                    ErrorManager.getParentWindow().setEnabled(false);
                    //processori
                    podaciKaseImportProcessor.finish();
                    if (null != postProcessor) {
                        postProcessor.run();
                    }
                    progressMonitor.close();
                    // Non-critical messages collected by the processor are joined one per line:
                    // messages a and b become a, newline, b, newline. They are then thrown as a
                    // ProcessorException, so they get that branch's fatal log, error dialog and
                    // log-entry text instead of the success message.
                    List<String> errorMessages = podaciKaseImportProcessor.getNotCriticalExceptionMessages();
                    if (!errorMessages.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for(String errorMessage : errorMessages) {
                            sb.append(errorMessage).append("\n");
                        }
                        throw new ProcessorException(sb.toString());
                    }

                    ErrorManager.getParentWindow().setEnabled(true);
                    TouchscreenOptionDialog.showMessageDialog(
                            application.getPosMainWindow(), BUNDLE, "message.prihvatMaticnihZavrsen");
                } catch (final ServiceException sE) {
                    // Each failure branch keeps at most the first 800 characters for the log
                    // entry: a 1000-character message keeps 800, and a null message becomes empty.
                    // The full exception still goes to the fatal log.
                    String message = Objects.nonNull(sE.getMessage()) ? sE.getMessage() : "";
                    int length = message.length();
                    if (length >= 800) {
                        error = message.substring(0, 800);
                    } else {
                        error = message;
                    }
                    progressMonitor.close();
                    LOG.fatal(sE.getMessage(), sE);
                    // The dialog is posted with invokeLater because this code runs on the worker
                    // thread, not the Swing event thread.
                    SwingUtilities.invokeLater(() -> {
                        TouchscreenOptionDialog.showMessageDialog(
                                application.getPosMainWindow(), BUNDLE, "error.komunikacija.nijeMoguceUspostavitiVezuPremaMish", sE.getMessage());
                    });
                } catch (final ProcessorException pE) {
                    String message = Objects.nonNull(pE.getMessage()) ? pE.getMessage() : "";
                    int length = message.length();
                    if (length >= 800) {
                        error = message.substring(0, 800);
                    } else {
                        error = message;
                    }
                    progressMonitor.close();
                    LOG.fatal(message, pE);
                    SwingUtilities.invokeLater(() -> TouchscreenOptionDialog.showErrorDialog(
                            application.getPosMainWindow(), pE));
                } catch (final Exception e) {
                    String message = Objects.nonNull(e.getMessage()) ? e.getMessage() : "";
                    int length = message.length();
                    if (length >= 800) {
                        error = message.substring(0, 800);
                    } else {
                        error = message;
                    }
                    progressMonitor.close();
                    LOG.fatal(message, e);
                    // Other exceptions are not shown here; they are rethrown as a UserException
                    // inside a task posted to the Swing event thread.
                    SwingUtilities.invokeLater(() -> {
                        throw new UserException(message, e);
                    });
                } finally {
                    ErrorManager.getParentWindow().setEnabled(true);
                    // The log entry is written whether or not the import succeeded; a
                    // ProcessorException while writing it is only logged, not shown to the user.
                    try {
                        logProcessor.addLog(createLog(controller.getKonobar().getKonobarPodaci(),
                                controller.getKasa().getId(), error));
                        logProcessor.finish();
                    } catch (ProcessorException ex) {
                        LOG.error(ex.getMessage(), ex);
                    }
                }
            }
        })).start();
    }

    /**
     * Builds the description from the OS user name and the MAC address, adding the error text only
     * when one was recorded. It files the entry under the import title with type
     * PRIJENOS_PODATAKA.
     */
    private KasaLog createLog(final String konobar, final Long idKase, final String error) {

        StringBuilder builder = new StringBuilder();
        builder.append("User: ").append(System.getProperty("user.name"));
        builder.append(" Mac: ").append(Utilities.getMacAddress());
        if (error != null) {
            builder.append(", Greška: ").append(error);
        }

        return new KasaLog(idKase, BUNDLE.getString("title.prihvatMaticnih"), konobar, builder.toString(), LogType.PRIJENOS_PODATAKA);
    }


    @Override
    public void setApplicationContext(
            ApplicationContext applicationContext)
            throws BeansException {
        // Spring calls this during bean setup; the kagApplication bean fetched here supplies the
        // context beans, windows and reset used by execute and sartProcessor.
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
    }


    public void setPrihvatPodatakaAkcija(AkcijaKase prihvatPodatakaAkcija) {
        this.prihvatPodatakaAkcija = prihvatPodatakaAkcija;
    }

    @Override
    protected PrihvatMaticnihPodatakaFunkcijaArgumentsBuilder createBuilderInstance() {
        return PrihvatMaticnihPodatakaFunkcijaArgumentsBuilder.getInstance();
    }
}
