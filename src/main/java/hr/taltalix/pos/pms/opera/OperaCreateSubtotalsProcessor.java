package hr.taltalix.pos.pms.opera;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;

import java.util.List;

/**
 * Splits a bill's items into the Opera subtotals for each of its payments.
 */
public interface OperaCreateSubtotalsProcessor extends Processor {

    void setRacun(Racun racun);

    void setNaplateRacuna(List<NaplataRacuna> naplateRacuna);
}
