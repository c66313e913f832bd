/*
 * Runs a configured sequence of per-register import processors, looked up by bean id, for one cash
 * register. It refuses to start when canFinish is false. For each id it posts a numbered progress
 * message, hands the processor the register and calls finish. After the processor with id
 * konobariImportProcessor it also runs the waiter-rights import, but only for central waiters with
 * the register online. setKasa, the services, the application context and importProcessorIds must
 * all be set before finish.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.messages.Message;
import hr.taltalix.pos.messages.MessageReceiver;
import hr.taltalix.pos.messages.MessageReceiverAware;
import hr.taltalix.pos.messages.ProgressMessage;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PodaciImportProcessorImpl extends AbstractProcessor
    implements PodaciKaseImportProcessor, ApplicationContextAware, MessageReceiverAware {
  private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
  /**
   * The logger is named after the interface, not after this class.
   */
  final static Log logger = LogFactory.getLog(PodaciKaseImportProcessor.class);
  private Kasa kasa;
  private RacunService racunService;
  private ApplicationContext applicationContext;
  private MessageReceiver messageReceiver;
  private String[] importProcessorIds;
  private KasaService kasaService;

  public void setKasa(Kasa kasa) throws ProcessorException {
    // checkProcessorState runs before the register is stored, so the base class decides whether
    // setKasa is allowed in the current state.
    checkProcessorState();
    this.kasa = kasa;
  }

  protected void doProcessorStuff() throws ProcessorException {
    // The import stops at once when canFinish returns false.
    if (!canFinish()) {
      throw new ProcessorException(BUNDLE.getString("error.postojeOtvoreniRc"));
    }
    int max = importProcessorIds.length;
    // Progress is numbered from 1. For example, with three ids the messages carry 1/3, 2/3 and
    // 3/3.
    int value = 1;
    for (String processorId : importProcessorIds) {
      update(processorId, max, value++);
      // Rights are updated right after the waiter import, so they see the waiters just imported.
      if (processorId.equals("konobariImportProcessor"))
      {
        updatePravaKonobara();
      }
    }
    logger.info("Import matičnih podataka završen.");
  }

  private void updatePravaKonobara()
  {
    // Rights are imported only when central waiters are enabled and the register is online;
    // otherwise this does nothing.
    if (kasaService.isCentralniKonobari() && kasa.isOnline())
    {
      KonobariDozvoleImportProcessor konobariDozvoleImportProcessor = (KonobariDozvoleImportProcessor) applicationContext
          .getBean("konobariDozvoleImportProcessor");
      Collection<Kasa> kase = new ArrayList<Kasa>();
      kase.add(kasa);
      // The rights processor receives a one-element list holding only this register.
      konobariDozvoleImportProcessor.setKase(kase);
      konobariDozvoleImportProcessor.finish();
    }
  }

  private void update(String processor, int max, int value) throws ProcessorException {
    // The bean must implement PodaciKaseImportProcessor, or the cast throws ClassCastException.
    PodaciKaseImportProcessor proc = (PodaciKaseImportProcessor) applicationContext.getBean(processor);
    // A processor with a null title still runs; it just posts no progress message.
    if (null != proc.getTitle()) {
      postMessage(new ProgressMessage(max, value, proc.getTitle()));
    }
    proc.setKasa(kasa);
    proc.finish();
  }

  private void postMessage(Message message) throws ProcessorException {
    if (null != messageReceiver) {
      messageReceiver.post(message);
    }
  }

  public boolean canFinish() throws ProcessorException {
    // The import may proceed only when checkAllRacuniIfEmpty returns false for this register.
    return !racunService.checkAllRacuniIfEmpty(kasa);
  }

  public String getTitle() {
    return BUNDLE.getString("title.prihvatGAS");
  }

  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;
  }

  public void setRacunService(RacunService racunService) {
    this.racunService = racunService;
  }

  public void setMessageReceiver(MessageReceiver messageReceiver) {
    this.messageReceiver = messageReceiver;
  }

  public void setImportProcessorIds(String[] importProcessorIds) {
    this.importProcessorIds = importProcessorIds;
  }

  public void setKasaService(KasaService kasaService) {
    this.kasaService = kasaService;
  }

  public KasaService getKasaService() {
    return this.kasaService;
  }

  public List<String> getNotCriticalExceptionMessages() {
    // This processor never reports non-critical messages.
    return Collections.emptyList();
  }

}
