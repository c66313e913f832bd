/*
 * Sets the operating system clock from the date held by DateTimeDataService when the processor
 * runs. It is skipped when the service reports the local clock already matches, unless force was
 * set beforehand through setForce. The outcome of the last run is kept for isUpdated. The OS name
 * picks between a Windows batch script taking date and time arguments and the Unix date command.
 * Each resulting command line is run as a separate process and its output is logged.
 */
package hr.taltalix.common.util;

import hr.taltalix.common.data.DateTimeDataService;
import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DateTimeUpdateProcessorImpl extends AbstractProcessor implements DateTimeUpdateProcessor
{

   private static final Log LOG = LogFactory.getLog(DateTimeUpdateProcessorImpl.class);
   private static final String WIN_BATCH = "changeDateTime.bat {0} {1}";
   private static final String UNIX_BATCH = "date {0}";

   private DateTimeDataService dateTimeDataService;
   /**
    * Read by doProcessorStuff; setForce may change it only when checkProcessorState allows.
    */
   private boolean force = false;
   /**
    * Result of the last run: true only if a clock command was issued without an exception.
    */
   private boolean updated = false;

   public DateTimeUpdateProcessorImpl(DateTimeDataService dateTimeDataService)
   {
      this.dateTimeDataService = dateTimeDataService;
   }

   @Override
   protected void doProcessorStuff() throws ProcessorException
   {
      updated = update(force);
   }

   private boolean update(boolean force)
   {
      try
      {
         LOG.info("Starting clock update!");

         // Without force, the local clock is compared first and nothing is executed when it
         // already matches.
         if (!force && dateTimeDataService.isEqualToLocal())
         {
            LOG.info("Clock update not needed!");
            return false;
         }

         if (force)
         {
            LOG.info("Forcing clock update!");
         }

         // A missing os.name property defaults to the Windows branch; any name not containing
         // WINDOWS takes the Unix path.
         String osName = System.getProperty("os.name", "WINDOWS").toUpperCase();
         if (osName.contains("WINDOWS"))
         {
            updateWindowsTime();
         }
         else
         {
            updateUnixTime();
         }

         LOG.info("System clock updated!");

         return true;
      }
      catch (Exception e)
      {
         LOG.fatal(e.getMessage(), e);
         return false;
      }
   }

   private void updateWindowsTime()
   {
      LOG.info("Windows clock update!");

      SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy");
      SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");

      Date date = dateTimeDataService.getDate();
      String command = MessageFormat.format(WIN_BATCH, df.format(date), tf.format(date));

      executeBatch(command);
   }

   private void updateUnixTime()
   {
      LOG.info("Unix clock update!");

      // The pattern gives month, day, hour, minute, four-digit year and then ".seconds", the
      // layout the Unix date command accepts for setting the clock.
      SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmyyyy.ss");

      String command = MessageFormat.format(UNIX_BATCH, sdf.format(dateTimeDataService.getDate()));

      executeBatch(command);
   }

   private void executeBatch(String commands)
   {
      // Each newline-separated part becomes its own process.
      for (String command : commands.split("\n"))
      {
         execute(command);
      }
   }

   private void execute(String command)
   {
      Process process = null;
      try
      {
         process = Runtime.getRuntime().exec(command);

         process.waitFor();
         // Output is read only after the process ends. When warnings are enabled, output
         // containing "date:" is logged as a warning and anything else as info.
         if (LOG.isWarnEnabled())
         {
            String output = IOUtils.toString(process.getInputStream());
            if (output.contains("date:"))
            {
               LOG.warn("Command output: " + output);
            }
            else if (LOG.isInfoEnabled())
            {
               LOG.info("Command output: " + output);
            }
         }
         else if (LOG.isInfoEnabled())
         {
            LOG.info("Command output: " + IOUtils.toString(process.getInputStream()));
         }
      }
      catch (IOException e)
      {
         LOG.fatal(e.getMessage(), e);
         throw new IllegalStateException(e);
      }
      catch (InterruptedException e)
      {
         LOG.fatal(e.getMessage(), e);
         // Restores the interrupt flag before turning the interruption into an unchecked
         // exception.
         Thread.currentThread().interrupt();
         throw new IllegalStateException(e);
      }
      finally
      {
         // All three process streams are closed whether the command succeeded or failed.
         if (process != null)
         {
            IOUtils.closeQuietly(process.getInputStream());
            IOUtils.closeQuietly(process.getOutputStream());
            IOUtils.closeQuietly(process.getErrorStream());
         }
      }
   }

   public void setForce(boolean force) throws ProcessorException
   {
      checkProcessorState();
      this.force = force;
   }

   public boolean isUpdated()
   {
      return updated;
   }
}
