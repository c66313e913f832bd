/*
 * Exports a sale receipt to Protel by turning it into text and appending that text to a file in
 * the configured directory. Each insertRacun call reads the configuration again, so directory and
 * encoding changes saved through the configuration service apply to the next receipt. The
 * serializer, file writer and configuration service come in through setters, and all three must be
 * set before insertRacun runs. getRecType and getConnectionType state that the service belongs to
 * the Protel rec type and to three connection types.
 */
package hr.taltalix.pos.protel.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.VrstaNaplate;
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

public class ProtelExportDataServiceImpl extends AbstractOracleService
		implements RecExportService, MishTypedDataService {

	private static final String FILE = "";

	private RacunSerializer racunSerializer;
	private ProtelFileWriter protelFileWriter;
	private ProtelConfigurationDataService protelConfigurationDataService;

	/**
	 * Serializes the receipt together with its cash register and appends the text in the
	 * configured encoding. The payment argument is not used. The serializer runs before the
	 * writer, so if serialization throws, the file is not touched.
	 */
	@Override
	public void insertRacun(final Kasa kasa, final Racun racun,
			final NaplataRacuna naplataRacuna) throws ServiceException {
		final ProtelConfiguration protelConfiguration = protelConfigurationDataService
				.find();
		final String content = racunSerializer.serialize(kasa, racun);
		try {
			protelFileWriter.append(new File(protelConfiguration
					.getDirectory(), FILE), protelConfiguration.getFileEncoding(), content, 2000L);
		} catch (final IOException e) {
			// Wraps the IOException in a ServiceException that keeps the same message and the
			// original cause, so callers only handle the service-level exception.
			throw new ServiceException(e.getMessage(), e);
		}
	}

	@Override
	public void insertStavkaZaRacun(Kasa kasa, Stavka stavka,
			NaplataRacuna naplataRacuna) throws ServiceException {

	}

	@Override
	public String getVrstaPoreznihPlacanjaNazivForVPId(VrstaNaplate vpId)
			throws ServiceException {
		return null;
	}

	@Override
	public String getVrstaNaplateNazivForVpiD(long vplId)
			throws ServiceException {
		return null;
	}

	@Override
	public boolean racunExists(final Kasa kasa, final Racun racun,
			final NaplataRacuna naplataRacuna) throws ServiceException {
		return false;
	}

	/**
	 * The single-element list limits this service to the Protel rec type.
	 */
	@Override
	public Collection<RecType> getRecType() {
		return Arrays.asList(RecType.PROTEL_REC);
	}

	@Override
	public Collection<ConnectionType> getConnectionType() {
		return Arrays.asList(ConnectionType.NOVA_VEZA,
				ConnectionType.POSTOJECA_VEZA, ConnectionType.FILE);
	}

	public void setRacunSerializer(RacunSerializer racunSerializer) {
		this.racunSerializer = racunSerializer;
	}

	public void setProtelFileWriter(ProtelFileWriter protelFileWriter) {
		this.protelFileWriter = protelFileWriter;
	}

	public void setProtelConfigurationDataService(
			ProtelConfigurationDataService protelConfigurationDataService) {
		this.protelConfigurationDataService = protelConfigurationDataService;
	}
}
