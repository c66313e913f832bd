package hr.taltalix.paycardplugin.model;

/**
 * Izvor PIN-a kartice pri naplati ili ponistavanju (tipkovnica zaslona, Orderman, udaljeni
 * zahtjev). Pozivatelj polje moze obrisati nakon upotrebe.
 */
public interface PinProvider {

	char[] getPin();
}
