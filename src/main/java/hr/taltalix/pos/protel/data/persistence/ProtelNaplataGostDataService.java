/*
 * Supplies guest billing records by reading INHOUSE.DAT from the configured Protel directory and
 * parsing it. Every lookup goes through findByKasaSmjestajniObjektIdAndDatum, which reads and
 * parses the whole file again with the current settings. The narrower lookups pass that list to
 * static filters in NaplataGostDataServiceImpl. The smjestajniObjektId and datum arguments are
 * handed along, but the file read does not use them. The reader, configuration service and parser
 * come in through setters and must be set before any lookup.
 */
package hr.taltalix.pos.protel.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.persistence.NaplataGostDataServiceImpl;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;
import hr.taltalix.pos.protel.data.ProtelConfiguration;
import hr.taltalix.pos.protel.data.serialization.NaplataGostProtelParser;
import hr.taltalix.pos.protel.io.ProtelFileReader;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ProtelNaplataGostDataService implements NaplataGostDataService,
		MishTypedDataService {

	private static final String INHOUSE_DAT = "INHOUSE.DAT";
	
	private ProtelFileReader protelFileReader;
	private ProtelConfigurationDataService protelConfigurationDataService;
	private NaplataGostProtelParser naplataGostProtelParser;

	/**
	 * Passes the configured retry timeout to the reader as its third argument, then has the parser
	 * build the records with the given cash register.
	 */
	@Override
	public List<NaplataGost> findByKasaSmjestajniObjektIdAndDatum(
			final Kasa kasa, final Long smjestajniObjektId, final Date datum)
			throws ServiceException {
		final ProtelConfiguration protelConfiguration = protelConfigurationDataService
				.find();
		try {
			final String tekst = protelFileReader.readAll(new File(protelConfiguration
					.getDirectory(), INHOUSE_DAT), protelConfiguration.getFileEncoding(), protelConfiguration
					.getRetryTimeout());
			return naplataGostProtelParser.parse(kasa, tekst);
		} catch (final IOException e) {
			// The message names the file, and the IOException is kept as the cause for diagnosis.
			throw new ServiceException(MessageFormat.format("Nije moguće pristupiti datoteci {0}!", INHOUSE_DAT), e);
		}
	}

	/**
	 * Each of the three delegating lookups costs one full read of the file, so calling them in a
	 * loop reads INHOUSE.DAT once per call.
	 */
	@Override
	public List<NaplataGost> findBySmjestajniObjektIdSmjestajnaJedinicaBrojAndDatum(
			final Kasa kasa, final Long smjestajniObjektId,
			final String smjestajnaJedinicaBroj, final Date datum)
			throws ServiceException {
		return NaplataGostDataServiceImpl
				.findBySmjestajniObjektIdSmjestajnaJedinicaBrojAndDatum(
						findByKasaSmjestajniObjektIdAndDatum(kasa,
								smjestajniObjektId, datum),
						smjestajnaJedinicaBroj);
	}

	@Override
	public List<NaplataGost> findBySmjestajniObjektIdDatumAndFilter(
			final Kasa kasa, final Long smjestajniObjektId, final Date datum,
			final String filter) throws ServiceException {
		return NaplataGostDataServiceImpl.findBySmjestajniObjektIdDatumAndFilter(
				findByKasaSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId,
						datum), filter);
	}

	/**
	 * The lookup by id runs over the freshly parsed list. The result depends on what the file
	 * holds at the moment of the call.
	 */
	@Override
	public NaplataGost findById(final Kasa kasa, final Long smjestajniObjektId,
			final Long id, final Date datum) throws ServiceException {
		return NaplataGostDataServiceImpl.findById(
				findByKasaSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId,
						datum), id);
	}

	/**
	 * Lists the same three connection types as the export service, in a different order.
	 */
	@Override
	public Collection<ConnectionType> getConnectionType() {
		return Arrays.asList(ConnectionType.FILE, ConnectionType.NOVA_VEZA,
				ConnectionType.POSTOJECA_VEZA);
	}

	@Override
	public Collection<RecType> getRecType() {
		return Arrays.asList(RecType.PROTEL_REC);
	}

	public void setProtelFileReader(ProtelFileReader protelFileReader) {
		this.protelFileReader = protelFileReader;
	}

	public void setProtelConfigurationDataService(
			ProtelConfigurationDataService protelConfigurationDataService) {
		this.protelConfigurationDataService = protelConfigurationDataService;
	}

	public void setNaplataGostProtelParser(
			NaplataGostProtelParser naplataGostProtelParser) {
		this.naplataGostProtelParser = naplataGostProtelParser;
	}

}
