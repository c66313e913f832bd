/*
 * Declares a factory for PMS export processors, each built from a Kasa, a bill (Racun), its
 * NaplataRacuna payment and a VrstaNaplate, plus a per-Kasa parameter lookup; callers pick the
 * method for the export kind and pass flags for the implementation.
 */
package hr.taltalix.pos.pms;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.PMSExportProcessor;

public interface PMSExportProcessorProvider {

    /**
     * pmsStarted and isOfflineShema are handed to the implementing class, which gives them
     * meaning.
     */
    PMSExportProcessor createExportProcessor(Kasa kasa, Racun racun, NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate, boolean pmsStarted, boolean isOfflineShema);

    /**
     * Argument order differs here: vrstaNaplate comes before naplataRacuna, unlike the other
     * factory methods.
     */
    PMSValidationExportProcessor createValidationExportProcessor(Kasa kasa, Racun racun, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, boolean isOfflineShema);

    PMSExportProcessor createOperaPmsExportProcessor(Kasa kasa, Racun racun, NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate, boolean checkParams);

    /**
     * Same parameter list as the Opera factory above, so only the method name tells the two apart.
     */
    PMSExportProcessor createRepeatedOperaPmsExportProcessor(Kasa kasa, Racun racun, NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate, boolean checkParams);

    /**
     * Takes the original bill and payment alongside the storno bill and its payment.
     */
    PMSExportProcessor createStornoExportProcessor(Kasa kasa, Racun racun, Racun stornoRacun, NaplataRacuna originalNaplataRacuna, NaplataRacuna stornoNaplataRacuna, VrstaNaplate vrstaNaplate, boolean pmsStarted, boolean isOfflineShema);

    /**
     * Here stornoRacun precedes racun, the reverse of createStornoExportProcessor, so swapped
     * bills still compile.
     */
    PMSExportProcessor createProtelPmsExportProcessor(Kasa kasa, Racun stornoRacun, Racun racun, NaplataRacuna naplataRacuna, NaplataRacuna stornoNaplataRacuna, VrstaNaplate vrstaNaplate, boolean checkParams, boolean isStorno);

    /**
     * Takes isStorno yet no storno bill or storno payment, unlike the Protel factory above.
     */
    PMSExportProcessor createRepeatedProtelPmsExportProcessor(Kasa kasa, Racun racun, NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate, boolean checkParams, boolean isStorno);

    /**
     * Boxed result; unboxing a null return throws NullPointerException.
     */
    Boolean isParametarEnabledBykasa(Kasa kasa, ParametarKaseType parametarType);

}
