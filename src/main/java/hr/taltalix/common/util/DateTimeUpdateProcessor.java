package hr.taltalix.common.util;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;

/**
 * Procesor koji uskladuje sat racunala s vremenom baze.
 */
public interface DateTimeUpdateProcessor extends Processor
{
   /**
    * Ako je true, sat se postavlja i kad je vec uskladen.
    */
   void setForce(boolean force) throws ProcessorException;

   /**
    * Je li zadnje izvodenje promijenilo sat.
    */
   boolean isUpdated();
}
