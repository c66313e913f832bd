/*
 * Builds a RazdvajanjeRacunaProcessorImpl whose factory methods return real add-racun, add-stavka
 * and remove-stavke processors wired to this test's service fields, and sets a kasa and konobar on
 * it. The single test, which is ignored, sets a Racun, passes two one-item lists to addRacun and
 * calls finish.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.RemoveStavkeProcessor;
import hr.taltalix.pos.model.RazdvajanjeRacunaProcessor;

import java.math.BigDecimal;
import java.util.Arrays;

import org.easymock.EasyMock;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class RazdvajanjeRacunaProcessorTest {

  private RazdvajanjeRacunaProcessor processor;
  
  private Kasa kasa;
  
  private Konobar konobar;
  
  private RacunService racunService;
  
  private StavkaService stavkaService;
  
  
  
  /**
   * kasa and konobar must exist before createProcessor, which passes them to the processor's
   * setters.
   */
  @Before
  public void creational() {
    
    createRacunService();
    
    createKasa();
    
    createKonobar();
    
    createRacunSaViseStavaka();
    
    createProcessor();
  }

  @SuppressWarnings("unchecked")
  private void createRacunService() {
    // An EasyMock default mock: save(null) is recorded as expected once, and replay then switches
    // the mock to checking mode. Any other call, argument or a second save fails.
    racunService = EasyMock.createMock(RacunService.class);
    racunService.save(null);
    EasyMock.replay(racunService);
  }

  private void createProcessor() {
    processor = new RazdvajanjeRacunaProcessorImpl() {
      @Override
      
      public AddRacunProcessor createAddRacunProcessor() {
        AddRacunProcessor processor = new AddRacunProcessorImpl();
        // The outer field is read each time the factory runs, not when the anonymous class is
        // created.
        processor.setRacunService(RazdvajanjeRacunaProcessorTest.this.racunService);
        return processor;
      }
      
      @Override
      
      public AddStavkaProcessor createAddStavkaProcessor() {
        AddStavkaProcessorImpl processor = new AddStavkaProcessorImpl();
        processor.setStavkaService(RazdvajanjeRacunaProcessorTest.this.stavkaService);
        return processor;
      }

      // Unlike the other two factories, this one is not marked @Override on its own line. It
      // builds a RemoveStavkeProcessorImpl that shares the same stavkaService.
      @Override
      public RemoveStavkeProcessor createRemovetavkeProcessor() {
        RemoveStavkeProcessorImpl processor = new RemoveStavkeProcessorImpl();
        processor.setStavkaService(RazdvajanjeRacunaProcessorTest.this.stavkaService);
        return processor;
      }
    };
    
    processor.setKasa(kasa);
    processor.setKonobar(konobar);
  }

  private void createKonobar() {
    konobar = new Konobar(1L, "6789","Ozzy", "Klumpy", "Klumpy");
  }

  private void createKasa() {
    kasa = new Kasa();
    kasa.setSifra("12345");
  }
  
  @Test
  @Ignore
  public void radSaViseStavaka() {
    Racun r = createRacunSaViseStavaka();
    processor.setRacun(r);
    
    // Each call gets a fixed-size one-element list from Arrays.asList.
    processor.addRacun(Arrays.asList(createStavka("Cola", 1, 10)));
    processor.addRacun(Arrays.asList(createStavka("Fanta", 1, 10)));
    
    processor.finish();
  }

  private Racun createRacunSaViseStavaka() {
    throw new IllegalStateException("Not implemented!");
    
  }
  
  /**
   * For createStavka("Cola", 1, 10), kolicina becomes BigDecimal 1 and jedinicnaCijena becomes
   * BigDecimal 10, both with scale 0.
   */
  private Stavka createStavka(String naziv, int kolicina, int cijena) {
    Stavka s = new Stavka();
    s.setKolicina(new BigDecimal(kolicina));
    s.setNaziv(naziv);
    BigDecimal jedinicnaCijena = new BigDecimal(cijena);
    s.setJedinicnaCijena(jedinicnaCijena);
    return s;
  }
}
