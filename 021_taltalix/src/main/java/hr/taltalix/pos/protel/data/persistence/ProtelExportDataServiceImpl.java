/*
 * Writes each bill as one serialized text record appended to a single file in the configured
 * Protel directory, and does so for every connection type it reports. insertRacun reads the
 * current configuration, serializes the till and bill with the injected serializer, and hands the
 * text to the file writer along with the configured encoding. The three collaborators arrive
 * through setters and must all be set before insertRacun is called.
 */
package hr.taltalix.pos.protel.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.model.RecExportService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;
import hr.taltalix.pos.protel.data.ProtelConfiguration;
import hr.taltalix.pos.protel.data.serialization.RacunSerializer;
import hr.taltalix.pos.protel.io.ProtelFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * Implementacija koja radi export sloga u file. Ime filea je statičko, a zapisi
 * računa za sve tipove konekcija dopisuju se u jedan file.
 *
 */
public class ProtelExportDataServiceImpl extends AbstractOracleService implements RecExportService, MishTypedDataService {

  private RacunSerializer racunSerializer;

  private ProtelFileWriter protelFileWriter;

  private ProtelConfigurationDataService protelConfigurationDataService;

  private static final String FILE = "";

  public void insertRacun(Kasa kasa, Racun racun, NaplataRacuna naplataRacuna) throws ServiceException {
    // The configuration is looked up on every call rather than kept in a field, so directory and
    // encoding come from whatever find returns at that moment.
    ProtelConfiguration c = protelConfigurationDataService.find();
    String s = racunSerializer.serialize(kasa, racun);
    try {
      // The fixed file name is resolved inside the configured directory, so records from all
      // connection types end up appended to the same file.
      protelFileWriter.append(new File(c.getDirectory(), FILE), c.getFileEncoding(), s, 2000L);
    } catch (IOException e) {
      // The IOException is wrapped with its message and kept as the cause, so callers deal with
      // one checked exception type.
      throw new ServiceException(e.getMessage(), e);
    }
  }

  public Collection<RecType> getRecType() {
    return Arrays.asList(RecType.PROTEL_REC);
  }

  /**
   * All three connection types share this one output file and are not separated by type.
   */
  public Collection<ConnectionType> getConnectionType() {
    return Arrays.asList(ConnectionType.NOVA_VEZA, ConnectionType.POSTOJECA_VEZA, ConnectionType.FILE);
  }

  public void setRacunSerializer(RacunSerializer racunSerializer) {
    this.racunSerializer = racunSerializer;
  }

  public void setProtelFileWriter(ProtelFileWriter protelFileWriter) {
    this.protelFileWriter = protelFileWriter;
  }

  public void setProtelConfigurationDataService(ProtelConfigurationDataService protelConfigurationDataService) {
    this.protelConfigurationDataService = protelConfigurationDataService;
  }

}
