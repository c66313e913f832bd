/*
 * Carries out the manual storno of one stavka on a racun as a Funkcija. isEnabled runs a chain of
 * guards over the controller's state, and execute runs the same check again before acting, so both
 * paths reject the same cases. execute takes the racun and stavka from the function arguments when
 * they are set, and otherwise from the controller. It then clears prepaid data when the stavka
 * qualifies, hands the removal to a RemoveStavkeProcessor bean, and fires a removal event. For a
 * stavka that was already sent as a narudzba, it also prints the narudzba again. Collaborators are
 * read from fields filled by setApplicationContext and by the setters.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StornoTipStavke;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.StornoStavkeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.StornoStavkeFunkcijaArguments;
import hr.taltalix.pos.prepaid.PrepaidManager;

import java.util.Arrays;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class StornoStavkeFunkcija extends Funkcija<StornoStavkeFunkcijaArguments, StornoStavkeFunkcijaArgumentsBuilder> implements ApplicationContextAware {
  
  /**
   * Kept so that execute can look up the removeStavkeProcessor bean by name on each call.
   */
  private ApplicationContext applicationContext;
  private KagApplication application;
  private PrintNarudzbaController printNarudzbaController;
  private PrepaidManager prepaidManager;
  /**
   * Its name is the permission checked through findCanDo before a stavka that was already sent as
   * a narudzba may be stornoed.
   */
  private AkcijaKase stornoNarudzbeAkcija;
  
  public StornoStavkeFunkcija(String naziv, ParametriKaseService parametriKaseService) {
    super(naziv, parametriKaseService);
  }
  
  @Override
	public boolean isEnabled(RacuniController controller) {
		Konobar konobar = controller.getKonobar();
		Stavka stavka = controller.getStavka();
		return isEnabled(controller, konobar, stavka);
	}
  
  /**
   * Returns false at the first guard that fails, and konobar is not read here. The lock and PSO
   * checks use controller.getRacun(), even when execute was given a different racun.
   */
  public boolean isEnabled(RacuniController controller, Konobar konobar, Stavka stavka) {
		if (null == controller) {
      return false;
    }
    
    if (null == stavka) {
      return false;
    }
    
    if (!controller.getKasa().isDozvoljenUnos()) {
      return false;
    }
    
    if (!controller.isOtvoreniRacuniMode()) {
      return false;
    }
		if(controller.getRacun().isRacunZakljucan())
				return false;
    if(!isDopustenaIzmjenaNarudzbePSO(controller.getRacun())) {
      return false;
    }
    if (stavka.getIdStavkePriloga() != null) {
      return false; // ne moze se storno rucno priloge
    }
    // Unsent stavke always pass, and sent ones pass only with the storno permission. Example:
    // poslana=true with findCanDo false gives false || false, so false. With poslana=false the &&
    // short-circuits, findCanDo is never called, and the result is true.
    if (stavka.isPoslanaNarudzba() && controller.findCanDo(stornoNarudzbeAkcija.getName())  
    		|| !stavka.isPoslanaNarudzba()) {
      return true;
    }
    
    return false;
  }
  
  /**
   * A racun not taken over from PSO is always editable. One from PSO is editable only when the
   * KasaController allows it, so application is read only in that case.
   */
  private boolean isDopustenaIzmjenaNarudzbePSO(Racun racun) {
    if (!racun.isRacunPreuzetIzPSO()) {
      return true;
    }
    if (application.getKasaController().isDopustenaIzmjenaNarudzbePSO()) {
      return true;
    }
    return false;
  }
  
  @Override
  public void execute(RacuniController controller) throws UserException {
    // Arguments take priority: a null narudzba or stavka in the arguments falls back to the
    // controller's current racun or stavka.
    Racun argumentRacun = getFunctionArguments().getNarudzba();
    Racun racun = null == argumentRacun ? controller.getRacun() : argumentRacun;
    Stavka argumentStavka = getFunctionArguments().getStavka();
    Stavka stavka = null == argumentStavka ? controller.getStavka() : argumentStavka;
    execute(controller, controller.getKasa(), controller.getKonobar(), stavka, racun);
  }
  
  public void execute(RacuniController controller, Kasa kasa, Konobar konobar, Stavka stavka, Racun racun) throws UserException {
    if (null == controller) {
      throw new IllegalStateException();
    }
    
    if (!isEnabled(controller, konobar, stavka)) {
      throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
    }
    
    // The processor is fetched from the context by name on every execution, then given the five
    // values below before finish() runs it.
    RemoveStavkeProcessor removeStavkeProcessor = (RemoveStavkeProcessor) applicationContext.getBean("removeStavkeProcessor");
    try {
      // Prepaid data is removed from the racun before the processor runs, so that removal has
      // already happened if finish() throws.
      removePrepaidStavka(stavka, racun);
      
      removeStavkeProcessor.setKasa(kasa);
      removeStavkeProcessor.setKonobar(konobar);
      removeStavkeProcessor.setRacun(racun);
      removeStavkeProcessor.setStavka(stavka);
      removeStavkeProcessor.setTipStorna(StornoTipStavke.RUCNI);
      
      removeStavkeProcessor.finish();
      // Listeners are notified only after finish() returns without an exception.
      application.getKasaController().fireStavkeRemoved(racun, stavka);
      // Only a stavka already sent as a narudzba triggers a print. It passes the current konobar's
      // id plus a one-element list holding racun.getKonobarId().
      if (stavka.isPoslanaNarudzba()) {
        printNarudzbaController.print(kasa, konobar.getId(), Arrays.asList(racun.getKonobarId()));
      }
    } catch (ProcessorException e) {
      throw new UserException(e.getMessage(), e);
    }
  }
  
  /**
   * Both the check and the removal are delegated to PrepaidManager. A stavka that is not a valid
   * prepaid stavka leaves the racun untouched.
   */
  private void removePrepaidStavka(Stavka stavka, Racun racun){
    if(prepaidManager.isValidPrepaidStavka(stavka)){
      prepaidManager.removePrepaidFromRacun(racun);
    }
  }
  
  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;
    this.application = (KagApplication) applicationContext.getBean("kagApplication");
    printNarudzbaController = (PrintNarudzbaController) applicationContext.getBean("printNarudzbaController");
  }
  
  public void setPrepaidManager(PrepaidManager prepaidManager) {
    this.prepaidManager = prepaidManager;
  }

  public void setStornoNarudzbeAkcija(AkcijaKase stornoNarudzbeAkcija) {
    this.stornoNarudzbeAkcija = stornoNarudzbeAkcija;
  }

  @Override
  protected StornoStavkeFunkcijaArgumentsBuilder createBuilderInstance() {
    return StornoStavkeFunkcijaArgumentsBuilder.getInstance();
  }
  
}
