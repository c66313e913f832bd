/*
 * Base for processor tests that need a Racun. setUp loads the first open Racun for kasa from the
 * test service, and newFilledProcessorInstance sets it on each new processor. testWithoutRacun
 * checks that finish throws ProcessorException when no Racun is set.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.impl.RacunServiceTestImpl;

public abstract class AbstractRacunProcessorTest extends AbstractKasaProcessorTest {

  protected RacunServiceTestImpl racunService;
  
  private Racun racun;

  @Override
  protected void setUp() throws Exception {
    // The parent setup runs before kasa is read on the next lines.
    super.setUp();
    racunService = new RacunServiceTestImpl();
    racun = racunService.findFirstOtvoreni(kasa);
  }
  public void testWithoutRacun() {
    // Calls the parent's method directly, bypassing this class's override, so no Racun is set on
    // the processor.
    AbstractRacunProcessor processor = (AbstractRacunProcessor) super.newFilledProcessorInstance();
    try {
      setProcessorSpecifficProperties(processor);
      processor.finish();
      fail("Finished without racun!");
    }catch (ProcessorException e) {
      //ok!
    }
  }

  @Override
  protected AbstractRacunProcessor newFilledProcessorInstance() {
    AbstractRacunProcessor processor = (AbstractRacunProcessor) super.newProcessorInstance();
    processor.setRacun(racun);
    return processor;
  }
}
