package hr.taltalix.pos.model;

/**
 * Marker type with no members of its own beyond RacunProcessor.
 */
public interface SaveRacunProcessor extends RacunProcessor {

}
