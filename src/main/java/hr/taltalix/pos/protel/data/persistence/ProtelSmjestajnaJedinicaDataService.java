/*
 * Builds the list of SmjestajnaJedinica units from the guests in INHOUSE.DAT.
 * findByKasaAndSmjestajniObjektIdAndDatum reads the file with the current configuration, parses it
 * into guest records and keeps each guest's unit once, compared by its number. The other lookups
 * run that list through static helpers of SmjestajnaJedinicaDataServiceImpl. Each lookup reads the
 * whole file again, and the smjestajniObjektId and datum arguments are not used for the read.
 */
package hr.taltalix.pos.protel.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajnaJedinicaDataService;
import hr.taltalix.pos.data.persistence.SmjestajnaJedinicaDataServiceImpl;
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
import java.util.LinkedList;
import java.util.List;

public class ProtelSmjestajnaJedinicaDataService implements
		SmjestajnaJedinicaDataService, MishTypedDataService {
	
	private static final String INHOUSE_DAT = "INHOUSE.DAT";
	
	private ProtelConfigurationDataService protelConfigurationDataService;
	private ProtelFileReader protelFileReader;
	private NaplataGostProtelParser naplataGostProtelParser;

	public List<SmjestajnaJedinica> findByKasaAndSmjestajniObjektIdAndDatum(
			Kasa kasa, Long smjestajniObjektId, Date datum)
			throws ServiceException {
		final ProtelConfiguration protelConfiguration = protelConfigurationDataService
				.find();
		try {
			final String inhouseDatContent = protelFileReader.readAll(new File(protelConfiguration
					.getDirectory(), INHOUSE_DAT), protelConfiguration
					.getFileEncoding(), protelConfiguration
					.getRetryTimeout());
			// Uses the same parser as the guest service, so units reflect exactly the guests that
			// parsing produces for this cash register.
			final List<NaplataGost> naplataGosti = naplataGostProtelParser.parse(
					kasa, inhouseDatContent);
			// Removes repeated units in first-seen order. For example, guests in units 101, 101
			// and 205 give a list of two units, 101 then 205, and the object kept for 101 is the
			// first guest's.
			final LinkedList<SmjestajnaJedinica> result = new LinkedList<SmjestajnaJedinica>();
			for (final NaplataGost naplataGost : naplataGosti) {
				final SmjestajnaJedinica smjestajnaJedinica = naplataGost.getGostSmjestajnaJedinica();
				if (!contains(result, smjestajnaJedinica)) {
					result.add(smjestajnaJedinica);
				}
			}
			return result;
		} catch (final IOException e) {
			// Reports the file by name and keeps the IOException as the cause.
			throw new ServiceException(MessageFormat.format("Nije moguće pristupiti datoteci {0}!", INHOUSE_DAT), e);
		}
	}

	/**
	 * Scans the list linearly and compares numbers with equals, so matching is exact and
	 * case-sensitive. A unit already in the list with a null number makes the comparison throw a
	 * NullPointerException.
	 */
	private boolean contains(final LinkedList<SmjestajnaJedinica> smjestajneJedinice, 
			final SmjestajnaJedinica smjestajnaJedinica) {
		for (final SmjestajnaJedinica sj : smjestajneJedinice) {
			if (sj.getBroj().equals(smjestajnaJedinica.getBroj())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a temporary Kasa with naplataNaDanOdlaska set and uses its getDatum as the date for
	 * the read. Returns smjestajniObjektId itself when a unit with the given number is in the
	 * file, and null otherwise.
	 */
	@Override
	public Long findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(
			Long smjestajniObjektId, String brojSmjestajneJedinice)
			throws ServiceException {
		final Kasa kasa = new Kasa();
		kasa.setNaplataNaDanOdlaska(true);
		final List<SmjestajnaJedinica> smjestajneJedinice = findByKasaAndSmjestajniObjektIdAndDatum(
						kasa, smjestajniObjektId, kasa.getDatum());
		for (final SmjestajnaJedinica smjestajnaJedinica : smjestajneJedinice) {
			// Calls equals on each unit's number, so a unit with a null number throws a
			// NullPointerException here.
			if (smjestajnaJedinica.getBroj().equals(brojSmjestajneJedinice)) {
				return smjestajniObjektId;
			}
		}
		return null;
	}

	/**
	 * Filtering happens in memory on the list from the file. The filter's matching rule belongs to
	 * SmjestajnaJedinicaDataServiceImpl.findByFilter.
	 */
	@Override
	public List<SmjestajnaJedinica> findByKasaSmjestajniObjektIdDatumAndFilter(
			Kasa kasa, Long smjestajniObjektId, Date datum, String filter)
			throws ServiceException {
		return SmjestajnaJedinicaDataServiceImpl.findByFilter(filter,
				findByKasaAndSmjestajniObjektIdAndDatum(kasa,
						smjestajniObjektId, datum));
	}

	/**
	 * The lookup by number works on the de-duplicated list, so the first guest's unit object for
	 * that number is the one considered.
	 */
	@Override
	public SmjestajnaJedinica findByKasaSmjestajniObjektIdBrojAndDatum(
			Kasa kasa, Long smjestajniObjektIdApsolute, String broj, Date datum)
			throws ServiceException {
		return SmjestajnaJedinicaDataServiceImpl.findByBroj(broj,
				findByKasaAndSmjestajniObjektIdAndDatum(kasa,
						smjestajniObjektIdApsolute, datum));
	}

	/**
	 * Lists the same connection types as the guest service, so both read INHOUSE.DAT under the
	 * same connections.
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

	public void setProtelConfigurationDataService(
			ProtelConfigurationDataService protelConfigurationDataService) {
		this.protelConfigurationDataService = protelConfigurationDataService;
	}

	public void setProtelFileReader(ProtelFileReader protelFileReader) {
		this.protelFileReader = protelFileReader;
	}

	public void setNaplataGostProtelParser(
			NaplataGostProtelParser naplataGostProtelParser) {
		this.naplataGostProtelParser = naplataGostProtelParser;
	}
}
