package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.ArtikliByKonobari;

/**
 * Report of items sold per waiter for a period.
 */
public interface ArtikliByKonobariDataService extends IzvjestajDataService<ArtikliByKonobari> {
}
