package hr.taltalix.paycardplugin.model;

import hr.taltalix.paycardplugin.model.prepaid.PrepaidRacunChangeProcessor;

/**
 * Primjena cjenika i popusta paycard kartice na racun i njegovu naplatu; isti skup postavki kao
 * promjena prepaid racuna (kasa, racun, naplata, cjenik kartice, dvije stope popusta).
 */
public interface PaycardRacunProcessor extends PrepaidRacunChangeProcessor {
}
