package hr.taltalix.posgas.model.data;

/**
 * A bill in GAS form for the online transcription of a single bill. It is the conversion target
 * that selects RacunToGasConverter (GAS ids read from the POS entities) instead of the checked
 * converter that looks ids up by code; the converted object itself carries the GasRacun fields.
 */
public class OnlineGasRacun extends GasRacun {

    public OnlineGasRacun() {
        super();
    }
}
