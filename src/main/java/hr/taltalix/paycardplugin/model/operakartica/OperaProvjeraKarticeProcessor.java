/*
 * Contract for a processor that checks a card number for a given register (Kasa) and exposes the
 * card item it obtains.
 */
package hr.taltalix.paycardplugin.model.operakartica;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.pms.opera.OperaPMSCardItem;

public interface OperaProvjeraKarticeProcessor extends Processor {

    public void setBrojKartice(String brojKartice);

    public void setKasa(Kasa kasa);

    public OperaPMSCardItem getOperaKartica();
}
