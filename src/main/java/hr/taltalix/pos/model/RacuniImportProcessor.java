package hr.taltalix.pos.model;

/**
 * Takes over the bills of a till from the gastro server.
 */
public interface RacuniImportProcessor extends PodaciKaseImportProcessor {

    String getTitle();
}
