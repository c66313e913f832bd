package hr.taltalix.pos.model;

/**
 * Ispis internet ulaznica racuna, pod imenom paketa koji koriste funkcije naplate; isti procesor
 * kao hr.taltalix.pos.model.impl.PrintRacunInternetTicketProcessor.
 */
public interface PrintRacunInternetTicketProcessor extends hr.taltalix.pos.model.impl.PrintRacunInternetTicketProcessor {
}
