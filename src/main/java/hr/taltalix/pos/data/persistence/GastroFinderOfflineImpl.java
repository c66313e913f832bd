/*
 * Answers the finder interface with fixed results: it reports FILE and UNDEFINED connection types,
 * returns null or false for master-data, id, total and guest-order lookups, and does nothing for
 * synchronisation or data-source loading. The only method that reads data is
 * findPrometIzvezenRange. It takes the register's log entries from the injected PosLogService,
 * parses each one's JSON payload, and turns them into a day-by-day turnover calendar.
 * setPosLogService must be called before that method, because it uses the field directly.
 */
package hr.taltalix.pos.data.persistence;

import com.google.gson.Gson;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.KalendarPrometaDescriptor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.LogData;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.StavkaNarudzbeGosta;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Extends the Oracle service base, but no method here runs a query; findPrometIzvezenRange reads
 * only from the log service.
 */
public class GastroFinderOfflineImpl extends AbstractOracleService implements PraPosGasFinderService {

	private PosLogService posLogService;
	/**
	 * A single Gson instance is reused to parse every log payload into a string map.
	 */
	private final Gson gson = new Gson();

	@Override
	public Collection<Kasa> findKaseAll() throws ServiceException {
		return null;
	}

	@Override
	public Collection<Kasa> findKaseBySifre(List<String> sifre) throws ServiceException {
		return null;
	}

	@Override
	public Collection<AkcijaKonobara> findKonobariDozvoleByKasa(Kasa kasa, Konobar konobar) throws ServiceException {
		return null;
	}

	@Override
	public Collection<Cjenik> findKonobariDozvoljeniCjeniciByKasa(Kasa kasa, Konobar konobar) throws ServiceException {
		return null;
	}

	@Override
	public Collection<Konobar> findKonobariByKasa(Kasa kasa) throws ServiceException {
		return null;
	}

	@Override
	public Collection<Cjenik> findCjeniciByKasa(Kasa kasa) throws ServiceException {
		return null;
	}

	@Override
	public Collection<VrstaNaplate> findVrsteNaplateByKasaCjenik(Kasa kasa, Cjenik cjenik) throws ServiceException {
		return null;
	}

	@Override
	public Collection<MjestoTroska> findMjestaTroskaByKasa(Kasa kasa) throws ServiceException {
		return null;
	}

	@Override
	public Collection<PoreznaGrupa> findPorezneGrupeByKasa(Kasa kasa) throws ServiceException {
		return null;
	}

	@Override
	public Collection<Artikal> findArtikliByKasa(Kasa kasa) throws ServiceException {
		return null;
	}

	@Override
	public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(Kasa kasa) throws ServiceException {
		return null;
	}

	@Override
	public Collection<PorezniDogadjaj> findPorezniDogadjajiByKasa(Kasa kasa) throws ServiceException {
		return null;
	}

	@Override
	public Collection<PoreznaIsporuka> findPorezneIsporukeByKasa(Kasa kasa) throws ServiceException {
		return null;
	}

	@Override
	public Collection<PoreznaIsporukaDogadjaja> findPorezneIsporukeDogadjajaByKasa(Kasa kasa) throws ServiceException {
		return null;
	}

	@Override
	public boolean findPrometIzvezen(Kasa kasa, Date datum) throws ServiceException {
		return false;
	}

	@Override
	public List<KalendarPrometaDescriptor> findPrometIzvezenRange(Kasa kasa, Date datumOd, Date datumDo) {
		// The LinkedList keeps descriptors in the order the days are visited, from datumOd
		// forward.
		List<KalendarPrometaDescriptor> prometDescriptors = new LinkedList<>();
		HashMap<Date, KasaLog> logsMap = new HashMap<>();
		List<KasaLog> kasaLogs = posLogService.findPrometLogs(kasa, datumOd, datumDo);
		// When several logs map to the same date key, the first one in the order findPrometLogs
		// returns is kept and the later ones are ignored.
		for(KasaLog kasaLog : kasaLogs) {
			if(!logsMap.containsKey(UtilitiesDate.getDate(kasaLog.getLogDatum()))) {
				logsMap.put(UtilitiesDate.getDate(kasaLog.getLogDatum()), kasaLog);
			}
		}

		// one descriptor per day in the range, filled from the log when one exists
		for(Date logDate = datumOd; logDate.compareTo(datumDo) != 1; logDate = DateUtilities.add(logDate, Calendar.DAY_OF_MONTH, 1)) {
			// A day gets a filled descriptor only when logDate equals a map key exactly. datumOd
			// therefore has to be in the same form that UtilitiesDate.getDate produces for the
			// keys; any day that equals no key takes the date-only branch.
			if(logsMap.containsKey(logDate)) {
				KasaLog kasaLog = logsMap.get(logDate);
				@SuppressWarnings("unchecked")
				Map<String, String> logData = gson.fromJson(kasaLog.getLog(), Map.class);
				String brojRacuna = logData.get(LogData.BR_RACUNA.toString());
				String sumaRacuna = logData.get(LogData.SUMA.toString());
				String prviRacun = logData.get(LogData.PRVI_RACUN.toString());
				String zadnjiRacun = logData.get(LogData.ZADNJI_RACUN.toString());
				String nefiskRacuni = logData.get(LogData.NEFISK_RACUNI.toString());
				// The non-fiscal receipt count is optional and defaults to 0. The receipt count,
				// sum, first receipt and last receipt must all be present and numeric, otherwise
				// the parsing in the constructor call below throws.
				Integer brNefisk = 0;
				if(nefiskRacuni != null){
					brNefisk = Integer.valueOf(nefiskRacuni);
				}

				// The filled descriptor carries the log's own timestamp, not the loop date it was
				// matched against.
				prometDescriptors.add(new KalendarPrometaDescriptor(kasaLog.getLogDatum(), new BigDecimal(sumaRacuna), Integer.valueOf(brojRacuna), Integer.valueOf(prviRacun), Integer.valueOf(zadnjiRacun), brNefisk));
			} else {
				// A day without a log gets a descriptor that holds only the loop date.
				prometDescriptors.add(new KalendarPrometaDescriptor(logDate));
			}
		}
		return prometDescriptors;
	}

	@Override
	public boolean postojiDnevniObracun(Date datum) throws ServiceException {
		return false;
	}

	@Override
	public void finishedAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException {}

	@Override
	public Long findPoreznaGrupaIdBySifra(Kasa kasa, PoreznaGrupa poreznaGrupa) throws ServiceException {
		return null;
	}

	@Override
	public Long findPoreznaIsporukaIdBySifra(Kasa kasa, PoreznaIsporuka poreznaIsporuka) throws ServiceException {
		return null;
	}

	@Override
	public Long findKonobarIdBySifra(Kasa kasa, Konobar konobar) throws ServiceException {
		return null;
	}

	@Override
	public Long findVrstaNaplateIdBySifra(Kasa kasa, VrstaNaplate vrstaNaplate) throws ServiceException {
		return null;
	}

	@Override
	public Long findCjenikIdBySifra(Kasa kasa, Cjenik cjenik) throws ServiceException {
		return null;
	}

	@Override
	public Long findMjestoTroskaIdBySifra(Kasa kasa, MjestoTroska mjesto) throws ServiceException {
		return null;
	}

	@Override
	public Long findMjestoTroskaIdBySifra(Kasa kasa, Long mjestoTroskaGasId, String mjestoTroskaSifra) throws ServiceException {
		return null;
	}

	@Override
	public Long findArtikalId(Kasa kasa, Artikal artikal) throws ServiceException {
		return null;
	}

	@Override
	public void loadDataSource(boolean force, JFrame parentFrame) throws ServiceException {

	}

	@Override
	public Collection<ConnectionType> getConnectionType() {
		// Arrays.asList gives a fixed-size list holding exactly the two connection types.
		return Arrays.asList(ConnectionType.FILE, ConnectionType.UNDEFINED);
	}

	@Override
	public Collection<RecType> getRecType() {
		// No record type is reported, and callers receive null rather than an empty collection.
		return null;
	}

	@Override
	public BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException {
		return null;
	}

	@Override
	public BigDecimal findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException {
		return null;
	}

	@Override
	public boolean isAutomastskaSinkronizacijaMaticnih(final Kasa kasa) throws ServiceException {
		return false;
	}

	@Override
	public List<String> findNacinePotrosnjeZaPopustGosta(final Kasa kasa) throws ServiceException {
		return null;
	}

	@Override
	public Collection<NarudzbaGosta> findAllNarudzbeGosta(Kasa kasa, Date datum) {
		return null;
	}

	@Override
	public NarudzbaGosta findNarudzbaGostaById(long gasId) {
		return null;
	}

	@Override
	public List<StavkaNarudzbeGosta> findStavkeNarudzbeGosta(long gasIdNarudzbeGosta) {
		return null;
	}

	public void setPosLogService(PosLogService posLogService) {
		this.posLogService = posLogService;
	}
}
