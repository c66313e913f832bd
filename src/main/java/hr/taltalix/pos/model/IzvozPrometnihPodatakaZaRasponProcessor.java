package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;

import java.util.Date;

/**
 * Exports the turnover of a till day by day, from datumZaIzvoz up to (not including)
 * finalDatumZaIzvoz; finish() runs the export.
 */
public interface IzvozPrometnihPodatakaZaRasponProcessor extends Processor {

    Kasa getKasa();

    void setKasa(Kasa kasa);

    Date getDatumZaIzvoz();

    void setDatumZaIzvoz(Date datumZaIzvoz);

    Date getFinalDatumZaIzvoz();

    void setFinalDatumZaIzvoz(Date finalDatumZaIzvoz);

    void setDeleteExisting(boolean deleteExisting);
}
