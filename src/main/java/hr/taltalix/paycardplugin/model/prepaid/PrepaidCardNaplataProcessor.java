package hr.taltalix.paycardplugin.model.prepaid;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.paycardplugin.model.PinProvider;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

/**
 * Naplata racuna s prepaid kartice: broj kartice, PIN (preko PinProvider-a), racun s prepaid
 * stavkom i naplata kojoj se dodaju detalji naplate karticom.
 */
public interface PrepaidCardNaplataProcessor extends Processor {

	void setCardNumber(String cardNumber);

	void setKasa(Kasa kasa);

	void setRacun(Racun racun);

	void setPinProvider(PinProvider pinProvider);

	void setNaplataRacuna(NaplataRacuna naplataRacuna);

	void setPrepaidStavka(Stavka prepaidStavka);
}
