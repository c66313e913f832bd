package hr.taltalix.pos.data;

/**
 * Master data that the export matches by gas id or, failing that, by sifra.
 */
public interface ExportOptimizable {

    Long getGasId();

    String getSifra();
}
