/*
 * Extends the print-processor contract with four ways of handing over a bill's payments: one
 * payment with its type, a holder list, a plain list, or one added at a time. It also declares a
 * print-finished query and redeclares three inherited setters.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.VrstaNaplate;

import java.util.List;

public interface PrintanjeRacunaProcessor extends PrintRacunProcessor {

    void setNaplataRacuna(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate);

    void setNaplateRacuna(List<NaplataDataHolder> naplateRacuna);

    void setNaplataRacunaList(List<NaplataRacuna> naplataRacunaList);

    void addNaplataRacuna(VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna);

    void setPotpisRequired(boolean potpisRequired);

    boolean isPrintFinished();

    void hasToBeSendToInvoicePreview(boolean hasToBeSendToInvoicePreview);

    void forcePrintWithoutSignature(boolean forcePrintWithoutSignature);
}
