/*
 * A Spring binding converter that builds a new OfflineKasa from a Kasa. It copies datum, godina
 * and sifra, and replaces a null tecaj with zero. It then fills the next narudzba and racun
 * numbers from KasaService and the database version from ParametarService. Both services are
 * injected through setters and must be set before doConvert runs.
 */
package hr.taltalix.pos.model.converters;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.offline_data_transfer.OfflineKasa;

import java.math.BigDecimal;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

public class OfflineKasaToPrometExportConverter extends AbstractConverter {
  
  private KasaService kasaService;
  private ParametarService parametarService;

  @Override
  protected Object doConvert(Object source, Class targetClass, ConversionContext conversionContext) throws Exception {

    // The source must be a Kasa, the only class listed by getSourceClasses; anything else throws
    // ClassCastException.
    Kasa kasa = (Kasa) source;
    OfflineKasa kasaPromet = new OfflineKasa();

    kasaPromet.setDatum(kasa.getDatum());
    kasaPromet.setGodina(kasa.getGodina());
    kasaPromet.setSifra(kasa.getSifra());

    BigDecimal tecaj = kasa.getTecaj();
    kasaPromet.setTecaj(null != tecaj ? tecaj : BigDecimal.ZERO);

    kasaPromet.setRedniBrojNarudzbe(kasaService.findBrojSlijedeceNarudzbe(kasa));
    kasaPromet.setRedniBrojRacuna(kasaService.findBrojSlijedecegRacuna(kasa));
    // Reads the integer parameter stored under the key "version".
    kasaPromet.setVerzijaBaze(parametarService.getInteger("version"));

    return kasaPromet;
  }

  @Override
  public Class[] getSourceClasses() {
    return new Class[]{Kasa.class};
  }

  @Override
  public Class[] getTargetClasses() {
    return new Class[]{OfflineKasa.class};
  }

  public void setKasaService(KasaService kasaService) {
    this.kasaService = kasaService;
  }

  public void setParametarService(ParametarService parametarService) {
    this.parametarService = parametarService;
  }
}
