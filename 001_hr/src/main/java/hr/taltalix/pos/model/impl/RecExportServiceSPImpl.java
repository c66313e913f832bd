/*
 * Exports a POS bill (Racun) to the Oracle PKA package through stored-procedure calls, for the
 * MISH_REC record type over file, new or existing connections. insertRacun drives the flow: it
 * writes the bill header with PRA_POS_PKA.INSERT_RACUN and reads back the generated id. It then
 * groups valid items by tax delivery id and writes one INSERT_POREZ row per group, writes each
 * item with INSERT_PKARNKISP, and finally confirms the header exists through VRATI_PKARNK. Values
 * come from the bill, from named details of the payment (NaplataRacuna) and from the injected
 * lookup services. Failures are rethrown as ServiceException, some with the message cut down to
 * its Oracle error text.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.model.OracleUtils;
import hr.taltalix.pos.model.RecExportService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no state beyond the injected services; each method prepares its own CallableStatement and
 * closes it in finally through DbUtil.closeSafely, while the Connection comes from the inherited
 * getConnection.
 */
public class RecExportServiceSPImpl extends
		AbstractOracleService implements RecExportService, MishTypedDataService {

	private static final Log LOGGER = LogFactory.getLog(RecExportServiceSPImpl.class);

	/**
	 * Twenty placeholders: nineteen inputs bound by insertRacun in exactly this order, then the
	 * OUT parameter at position 20 that returns the new PKA bill id.
	 */
	private static final String INSERT_RACUN_SQL = "begin PRA_POS_PKA.INSERT_RACUN(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); end;";

	/**
	 * Two inputs (organisational unit, PKA bill id) followed by two INTEGER OUT parameters;
	 * postojiRacun reads only the first OUT, at position 3.
	 */
	private static final String VRATI_RACUN_SQL = "begin PRA_POS_PKA.VRATI_PKARNK(?,?,?,?); end;";

	/**
	 * Six inputs per tax group, bound by insertPdv in this order: unit, bill id, base, rate, tax
	 * delivery id, tax amount.
	 */
	private static final String INSERT_PDV_SQL = "begin PRA_POS_PKA.INSERT_POREZ(?,?,?,?,?,?); end;";

	/**
	 * Function call: position 1 receives the returned id, and positions 2 to 5 take unit, bill
	 * number, register gasId and business year.
	 */
	private static final String PKARNK_ID_SQL = "begin ? := PRA_POS_PKA.PKARNK_ID(?,?,?,?); end;";

	/**
	 * Twelve inputs for one item row, bound by insertStavkaZaRacun; the fifth is always sent as
	 * NULL.
	 */
	private static final String INSERT_STAVKA_SQL = "begin PRA_POS_PKA.INSERT_PKARNKISP(?,?,?,?,?,?,?,?,?,?,?,?); end;";

	/**
	 * Function call returning the name of a payment type for its gasId.
	 */
	private static final String VRSTA_NAPLATE_NAZIV_SQL = "begin  ? := PRA_POS_PKA.VPPLA_NAZIV(?); end;";

	/**
	 * None of these lookup services is null-checked, so every one that insertRacun reaches must be
	 * set through its setter before an export runs.
	 */
	private ArtikalCjenikaService artikalCjenikaService;

	private CjenikService cjenikService;

	private PoreznaIsporukaService poreznaIsporukaService;

	private PorezniDogadjajService porezniDogadjajService;

	private NaplataRacunaService naplataRacunaService;

	private StavkaService stavkaService;

	private RacunService racunService;

	/**
	 * Computes the tax base of one item; used both for the PDV groups and for the consumption-tax
	 * maximum in the header.
	 */
	private OsnovicaZaPorezCalculator osnovicaZaPorezCalculator;

	public Collection<ConnectionType> getConnectionType() {
		// Connection modes under which this exporter can be chosen.
		return Arrays.asList(ConnectionType.FILE, ConnectionType.NOVA_VEZA, ConnectionType.POSTOJECA_VEZA);
	}

	public Collection<RecType> getRecType() {
		// Only the MISH_REC record format is handled.
		return Arrays.asList(RecType.MISH_REC);
	}

	/**
	 * Asks the PKA function for the id of a bill identified by unit, bill number, register gasId
	 * and business year, and treats a non-zero result as existing. Because getLong returns 0 for
	 * SQL NULL, a NULL result also reads as not found.
	 */
	@Deprecated
	public boolean racunExists(Long organizacijskaJedinicaId, Kasa kasa, Racun racun) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Checking racun: " + racun.getRedniBrojRacuna());
		}
		ResultSet rs = null;
		CallableStatement cs = null;
		// Computed before the try, so a null bill number throws NullPointerException directly
		// instead of ServiceException.
		String redniBroj = racun.getRedniBrojRacuna().toString();
		String poslovnaGodina = getPoslovnaGodina(racun);

		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(PKARNK_ID_SQL);
			int i = 1;
			// The function result takes position 1, so inputs start at 2; i advances with each
			// bind, so the bind order must match PKARNK_ID_SQL.
			cs.registerOutParameter(i++, Types.INTEGER);
			OracleUtils.setObjectToCallableStatement(cs, i++, organizacijskaJedinicaId,  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, redniBroj, Types.VARCHAR);
			OracleUtils.setObjectToCallableStatement(cs, i++, kasa.getGasId(), Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, poslovnaGodina, Types.VARCHAR);
			cs.execute();

			if (0L != cs.getLong(1)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
			throw new ServiceException(
					"Nije moguće provjeriti PKA račun: '" + kasa.getSifra() + "(" + kasa.getGasId() + "), "
							+ poslovnaGodina + ", " + redniBroj + "'\n", e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Resolves the PKA name of a payment type through VPPLA_NAZIV using its gasId. It returns null
	 * when the function yields SQL NULL, since getString maps NULL to null.
	 */
	public String getVrstaPoreznihPlacanjaNazivForVPId(VrstaNaplate vrstaNaplate) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Checking vrsta naplate naziv: " + vrstaNaplate.getNaziv());
		}
		ResultSet rs = null;
		CallableStatement cs = null;

		try {
			
			Connection conn = getConnection();
			cs = conn.prepareCall(VRSTA_NAPLATE_NAZIV_SQL);
			cs.registerOutParameter(1, Types.VARCHAR);
			OracleUtils.setObjectToCallableStatement(cs, 2,vrstaNaplate.getGasId(),  Types.NUMERIC);
			cs.execute();
			String naziv = cs.getString(1);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Checking vrsta naplate naziv result: Naziv = " + naziv + "!");
			}

			return naziv;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
			throw new ServiceException("Nije moguće naći naziv za vrstu plaćanja: '" + vrstaNaplate.getNaziv() + "' \nGasID: " + vrstaNaplate.getGasId(), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	
	/**
	 * Confirms that the PKA bill with the given id exists for the unit, using the first OUT value
	 * of VRATI_PKARNK, where 0 or SQL NULL means absent. insertRacun calls this after its own
	 * insert, and a failed call carries the same retry message.
	 */
	public boolean postojiRacun(Long organizacijskaJedinicaId, Long PkaRacunId) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Checking racun");
		}
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(VRATI_RACUN_SQL);
			int i = 1;
			OracleUtils.setObjectToCallableStatement(cs, i++, organizacijskaJedinicaId,  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, PkaRacunId,  Types.NUMERIC);
			cs.registerOutParameter(i++, Types.INTEGER);
			cs.registerOutParameter(i, Types.INTEGER);
			cs.execute();

			// Position 3 is the first OUT value; the second OUT, at position 4, is registered but
			// never read.
			if (0L != cs.getLong(3))

				return true;
			else
				return false;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
			throw new ServiceException("Račun nije snimljen u PKA\n - Pokušajte ponovno naplatiti narudžbu -", e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Writes a complete bill to PKA and returns the PKA bill id. The header must go first because
	 * its OUT id is the key for the tax rows and item rows that follow. Once the statement is
	 * closed, postojiRacun checks the id, so a bill that is not found raises ServiceException even
	 * when no SQL error occurred.
	 */
	public long insertRacun(Kasa kasa, Racun racun, NaplataRacuna naplata) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Inserting racun: " + racun.getRedniBrojRacuna());
		}
		ResultSet rs = null;
		CallableStatement cs = null;
		String redniBroj = racun.getRedniBrojRacuna().toString();
		String poslovnaGodina = getPoslovnaGodina(racun);
		// Outside the try, so a missing OrganizacijskaJedinicaID detail or a non-numeric value
		// throws NullPointerException or NumberFormatException directly, not ServiceException.
		Long organizacijskaJedinicaId = getOrganizacijskaJedinicaId(naplata);
		// Only keeps -1 when the try fails, and in that case the method throws before the value is
		// used.
		Long racunId = -1L;
		try {

			Connection conn = getConnection();
			cs = conn.prepareCall(INSERT_RACUN_SQL);
			int i = 1;
			OracleUtils.setObjectToCallableStatement(cs, i++, organizacijskaJedinicaId,  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, kasa.getGasId(),  Types.NUMERIC);
			// Positions 3 to 6 take the payment type gasId, then the guest, agency and address ids
			// read from payment details; each id is NULL when its detail is absent.
			OracleUtils.setObjectToCallableStatement(cs, i++, getVplaId(naplata),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, getGostId(naplata),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, getAgencijaId(naplata),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, getAdresaId(naplata),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, poslovnaGodina,  Types.VARCHAR);
			OracleUtils.setObjectToCallableStatement(cs, i++, redniBroj,  Types.VARCHAR);
			OracleUtils.setDateToCallableStatement(cs, i++, racun.getDatum());
			OracleUtils.setObjectToCallableStatement(cs, i++, racun.getTotal(),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, BigDecimal.ONE,  Types.NUMERIC);
			// Consumption-tax total of the whole bill, as computed by RacunService.
			OracleUtils.setObjectToCallableStatement(cs, i++, racunService.findPorezNaPotrosnjuIznos(racun),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, getOpis1(naplata),  Types.VARCHAR);
			OracleUtils.setObjectToCallableStatement(cs, i++, getOpis2(naplata),  Types.VARCHAR);
			OracleUtils.setObjectToCallableStatement(cs, i++, getAranzmanId(naplata),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, getPorezniDogadjajId(racun),  Types.NUMERIC);
			
			// Only valid items are exported. The same list feeds the consumption-tax maximum, the
			// PDV groups and the item rows, so all three agree.
			List<Stavka> validneStavke = stavkaService.findValidneStavke(racun);
			// Must be computed before execute, because its rate and base are header parameters 18
			// and 19.
			PorezStavka ppotStavkaMax = getMaxStopaPPot(validneStavke);
			
			OracleUtils.setObjectToCallableStatement(cs, i++, getNacinPotrosnjeGasId(racun),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, ppotStavkaMax.getStopa(),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, ppotStavkaMax.getOsnovica(),  Types.NUMERIC);
			// After the 19 inputs, i equals 20, the OUT position that returns the new id.
			cs.registerOutParameter(i, Types.INTEGER);

			cs.execute();
			
			racunId = cs.getLong(i);
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Racun inserted id = " + racunId + "!");
			}

			// Groups items by tax delivery id, summing base and tax amount and keeping the rate of
			// the first item in each group. Example: two items on delivery 7 with bases 100 and 50
			// and PDV of 25 and 12.5 give one INSERT_POREZ call with base 150 and amount 37.5.
			Map<Long, PorezStavka> pdvMap = new HashMap<Long, PorezStavka>();
			for (Stavka stavka : validneStavke) {
				addPdv(pdvMap, stavka.getStopaPdv(), getOsnovicaZaPorez(stavka), stavka.getIznosPdv(), 
						getPoreznaIsporukaId(stavka));
			}
			// Iterates in HashMap order, so tax rows are written in no fixed sequence; each group
			// produces exactly one call.
			for (Long poreznaIsporukaId : pdvMap.keySet()) {
				insertPdv(organizacijskaJedinicaId, racunId, pdvMap.get(poreznaIsporukaId));
			}

			// Item rows follow the tax rows, all under the same PKA bill id.
			for (Stavka stavka : validneStavke) {
				insertStavkaZaRacun(kasa, stavka, naplata, racunId);
			}

		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
			// ServiceExceptions from the nested insertPdv and insertStavkaZaRacun calls also land
			// here and are wrapped a second time with the header context.
			throw new ServiceException(
					"\nNije moguće naplatiti račun u PKA: '" + kasa.getSifra() + "(" + kasa.getGasId() + "), "
							+ poslovnaGodina + ", " + redniBroj + "'\n" + 
							removeExcessOraText(e.getMessage()), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
		// Reached only when the whole try succeeded; it runs a fresh statement after the insert
		// statement has been closed.
		if (!postojiRacun(organizacijskaJedinicaId,racunId)) {
			throw new ServiceException("Račun nije snimljen u PKA\n - Pokušajte ponovno naplatiti! -");
		}
		return racunId;
	}

	/**
	 * Writes one item row under the PKA bill gasRacunId. The article code, tax delivery id and
	 * unit id are looked up on every call. Any failure in those lookups or in the procedure
	 * becomes a ServiceException naming the register and the item, followed by the trimmed Oracle
	 * text.
	 */
	public void insertStavkaZaRacun(Kasa kasa, Stavka stavka, NaplataRacuna naplata, Long gasRacunId) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Inserting stavka:  " + stavka.getRedniBroj() + " za racun:" + stavka.getRacunId());
		}
		ResultSet rs = null;
		CallableStatement cs = null;
		// Despite its name, this holds the item's POS bill id, and it appears only in the error
		// message.
		String redniBroj = stavka.getRacunId().toString();

		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(INSERT_STAVKA_SQL);
			int i = 1;
			// Here the unit id is read inside the try, so a missing or malformed detail is wrapped
			// in ServiceException, unlike in insertRacun.
			OracleUtils.setObjectToCallableStatement(cs, i++, getOrganizacijskaJedinicaId(naplata),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, gasRacunId,  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, getSifraArtikla(stavka),  Types.VARCHAR);
			OracleUtils.setObjectToCallableStatement(cs, i++, stavka.getNaziv(),  Types.VARCHAR);
			OracleUtils.setObjectToCallableStatement(cs, i++, null,  Types.VARCHAR);
			OracleUtils.setObjectToCallableStatement(cs, i++, stavka.getKolicina(),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, stavka.getJedinicnaCijena(),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, stavka.getStopaPopust(),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, getPoreznaIsporukaId(stavka),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, stavka.getStopaPdv(),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, stavka.getIznosPpot(),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, stavka.getIznosPdv(),  Types.NUMERIC);

			cs.execute();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Stavka inserted, POS id = " + stavka.getId() + "!");
			}

		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
			throw new ServiceException(
					"Nije moguće insertat stavku u PKA: '" + kasa.getSifra() + "(" + kasa.getGasId() + "), "
							+ stavka.getNaziv() + ", " + redniBroj + "'\n" + 
							removeExcessOraText(e.getMessage()), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	private String getSifraArtikla(Stavka stavka) {
		// Code of the article behind the item's price-list entry, sent as the item code.
		return artikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId()).getSifra();
	}

	private BigDecimal getOsnovicaZaPorez(Stavka stavka) {
		return osnovicaZaPorezCalculator.calculate(stavka);
	}

	/**
	 * Returns the consumption-tax group with the highest rate among the items; insertRacun puts
	 * its rate and summed base in the header. Items at rate zero (scale 0 or 2) all fold into one
	 * entry whose rate, base and amount are zero, so they never add to a base. With an empty list,
	 * next() on an empty iterator throws NoSuchElementException, which insertRacun wraps.
	 */
	private PorezStavka getMaxStopaPPot(List<Stavka> validneStavke) {
		Map<BigDecimal,PorezStavka> ppotMap = new HashMap<BigDecimal,PorezStavka>();
		for (Stavka stavka : validneStavke) {
			// BigDecimal.equals compares scale as well as value, so only zeros of scale 0 and 2
			// match here; other zero scales take the else branch.
			if ((stavka.getStopaPpot().equals(BigDecimal.ZERO.setScale(2))) || (stavka.getStopaPpot().equals(BigDecimal.ZERO))) {
				addPPot(ppotMap, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
			} else {
			addPPot(ppotMap, stavka.getStopaPpot(), getOsnovicaZaPorez(stavka), stavka.getIznosPpot());
			}
		}
		if (ppotMap.size() > 1) {
			// The placeholder has rate 0 and the comparison is >=, so a real ZERO entry still
			// replaces it. Rates equal by compareTo but stored under different scales (5 and 5.00)
			// share one key. Example: items at 0% and 3%
			// return the 3% entry, with only the bases of the 3% items summed.
			PorezStavka maxStavka = new PorezStavka(0L, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
			for (PorezStavka ppotStavka : ppotMap.values()) {
				if (ppotStavka.getStopa().compareTo(maxStavka.getStopa()) >= 0) {
					maxStavka = ppotStavka;
				}
			}
			return maxStavka;
		} else {
		// A single group is returned as it is, including one made only of zero-rate items.
		return ppotMap.entrySet().iterator().next().getValue();			
		}
	}

	/**
	 * The new entry keeps the rate with the scale of the first item that has it and carries 0L as
	 * its delivery id. Later items at the same rate add their base and amount through the
	 * null-tolerant sums.
	 */
	private void addPPot(Map<BigDecimal,PorezStavka> pdvMap, BigDecimal stopa, BigDecimal osnovica, BigDecimal ppotIznos) {
		PorezStavka pdvStavka = (PorezStavka) pdvMap.get(stopa.stripTrailingZeros());
		if (null == pdvStavka) {
			pdvMap.put(stopa.stripTrailingZeros(), new PorezStavka(0L, stopa, osnovica, ppotIznos));
		} else {
			pdvStavka.add(osnovica);
			pdvStavka.addPorezIznos(ppotIznos);
		}
	}

	/**
	 * Accumulates into the group for poreznaIsporukaId, creating the group from the first item's
	 * rate, base and amount. A null delivery id is a valid HashMap key and forms its own group.
	 */
	private void addPdv(Map<Long,PorezStavka> pdvMap, BigDecimal stopa,
			BigDecimal osnovica, BigDecimal pdvIznos, Long poreznaIsporukaId) {
        PorezStavka pdvStavka = (PorezStavka) pdvMap
				.get(poreznaIsporukaId);
        if (null == pdvStavka) {
			pdvMap.put(poreznaIsporukaId, new PorezStavka(poreznaIsporukaId, stopa, osnovica, pdvIznos));
		} else {
			pdvStavka.add(osnovica);
			pdvStavka.addPorezIznos(pdvIznos);
		}
	}

	/**
	 * Uses the item's own tax delivery when one is set, and otherwise the final tax delivery of
	 * the article's tax group. In both cases the PKA-side gasId is returned, not the POS id.
	 */
	private Long getPoreznaIsporukaId(Stavka stavka) {
		if (null == stavka.getPoreznaIsporukaId()) {
			return ((ArtikalCjenika) artikalCjenikaService.findById(stavka.getArtikalCjenikaId()))
					.getArtikal().getPoreznaGrupa().getZavrsnaPoreznaIsporuka().getGasId();
		} else {
			return ((PoreznaIsporuka) poreznaIsporukaService.findById(stavka.getPoreznaIsporukaId())).getGasId();

		}
	}

	/**
	 * Running totals for one tax group: base and tax amount grow through add and addPorezIznos,
	 * while delivery id and rate stay fixed after construction.
	 */
	private class PorezStavka {

		private Long poreznaIsporukaId;
		private BigDecimal stopa;
		private BigDecimal osnovica;
		private BigDecimal porezIznos;
		
		public PorezStavka(Long poreznaIsporukaId, BigDecimal stopa,
				BigDecimal osnovica, BigDecimal porezIznos) {
			this.osnovica = osnovica;
			this.poreznaIsporukaId = poreznaIsporukaId;
			this.stopa = stopa;
			this.porezIznos = porezIznos;
		}

		/**
		 * Equality and hash use only poreznaIsporukaId, so two groups with different rates but the
		 * same delivery id compare equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			PorezStavka porezStavka = (PorezStavka) o;

			if (poreznaIsporukaId != null ? !poreznaIsporukaId
					.equals(porezStavka.poreznaIsporukaId)
					: porezStavka.poreznaIsporukaId != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			return poreznaIsporukaId != null ? poreznaIsporukaId.hashCode() : 0;
		}

		public BigDecimal getOsnovica() {
			return osnovica;
		}

		/**
		 * Null-tolerant sum: a null total adopts the argument, and a null argument leaves the
		 * total unchanged, so the base stays null only if every contribution was null.
		 */
		public void add(BigDecimal osnovica) {
			if (null == this.osnovica) {
					this.osnovica = osnovica;
			} else {
				if (null != osnovica) {
					this.osnovica = this.osnovica.add(osnovica);
				}
			}
		}

		/**
		 * Same null handling as add, applied to the tax amount.
		 */
		public void addPorezIznos(BigDecimal pdvIznos) {
			if (null == porezIznos) {
				porezIznos = pdvIznos;
			} else {
				if (null != pdvIznos) {
					porezIznos = porezIznos.add(pdvIznos);
				}
			}
		}

		public BigDecimal getPorezIznos() {
			return porezIznos;
		}

		public Long getPoreznaIsporukaId() {
			return poreznaIsporukaId;
		}

		public BigDecimal getStopa() {
			return stopa;
		}
	}

	/**
	 * Writes one grouped tax row for the bill. Unlike the other calls it logs at info level and
	 * does not log failures itself; insertRacun catches the ServiceException and wraps it again.
	 */
	private void insertPdv(Long organizacijskaJedinicaId, Long racunId, PorezStavka pdvStavka) throws ServiceException {
		LOGGER.info("Inserting PDV!");
		CallableStatement cs = null;

		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(INSERT_PDV_SQL);
			int i = 1;
			OracleUtils.setObjectToCallableStatement(cs, i++, organizacijskaJedinicaId,  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, racunId,  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, pdvStavka.getOsnovica(),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, pdvStavka.getStopa(),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i++, pdvStavka.getPoreznaIsporukaId(),  Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, i, pdvStavka.getPorezIznos(),  Types.NUMERIC);

			cs.execute();

			LOGGER.info("PDV inserted!");
		} catch (Exception e) {
			throw new ServiceException("Greška u RecExportService#insertPdv()\n" + e.getMessage(), e);
		} finally {
			DbUtil.closeSafely(cs);
		}
	}

	private String getOpis2(NaplataRacuna naplata) {
		// Card number detail, sent as header description 2; null when the payment carries no such
		// detail.
		DetaljNaplate detalj = naplata.getDetaljById("BrojKartice");
		return null == detalj ? null : detalj.getVrijednost();
	}

	private String getOpis1(NaplataRacuna naplata) {
		// Name detail, sent as header description 1; null when absent.
		DetaljNaplate detalj = naplata.getDetaljById("ImeIPrezime");
		return null == detalj ? null : detalj.getVrijednost();
	}

	private String getPoslovnaGodina(Racun racun) {
		// The bill's year as text via String.valueOf, used both as a procedure argument and in
		// error messages.
		return String.valueOf(racun.getGodina());
	}

	private Long getAdresaId(NaplataRacuna naplata) {
		// An absent detail gives null; a present but non-numeric value throws
		// NumberFormatException, which the caller's catch wraps.
		DetaljNaplate detalj = naplata.getDetaljById("AdresaID");
		return null == detalj ? null : Long.parseLong(detalj.getVrijednost());
	}

	private Long getAgencijaId(NaplataRacuna naplata) {
		// Same handling as getAdresaId, for the agency detail.
		DetaljNaplate detalj = naplata.getDetaljById("AgencijaID");
		return null == detalj ? null : Long.parseLong(detalj.getVrijednost());
	}

	private Long getAranzmanId(NaplataRacuna naplata) {
		// Same handling as getAdresaId, for the arrangement detail, sent as header parameter 15.
		DetaljNaplate detalj = naplata.getDetaljById("AranzmanID");
		return null == detalj ? null : Long.parseLong(detalj.getVrijednost());
	}

	private Long getPorezniDogadjajId(Racun racun) {
		// Translates the POS tax event id into its PKA gasId; null when the bill has no tax event.
		return (null == racun.getPorezniDogadjajId()) ? null : ((PorezniDogadjaj) porezniDogadjajService
				.findById(racun.getPorezniDogadjajId())).getGasId();
	}

	private Long getGostId(NaplataRacuna naplata) {
		// Same handling as getAdresaId, for the guest detail.
		DetaljNaplate detalj = naplata.getDetaljById("GostID");
		return null == detalj ? null : Long.parseLong(detalj.getVrijednost());
	}

	private Long getVplaId(NaplataRacuna naplata) throws ServiceException {
		// Payment type resolved through NaplataRacunaService; its gasId becomes header parameter
		// 3.
		VrstaNaplate vrstaNaplate = naplataRacunaService.findVrstaNaplate(naplata);
		return vrstaNaplate.getGasId();
	}

	private Long getNacinPotrosnjeGasId(Racun racun) throws ServiceException {
		// The price list's gasId is sent as the consumption-mode id in header parameter 17.
		return cjenikService.findGasId(racun.getCjenikId());
	}

	private Long getOrganizacijskaJedinicaId(NaplataRacuna naplata) throws ServiceException {
		// Required detail: unlike the optional ones there is no null check, so a payment without
		// OrganizacijskaJedinicaID throws NullPointerException.
		return Long.parseLong(naplata.getDetaljById("OrganizacijskaJedinicaID").getVrijednost());
	}

	public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setPorezniDogadjajService(PorezniDogadjajService porezniDogadjajService) {
		this.porezniDogadjajService = porezniDogadjajService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
		this.poreznaIsporukaService = poreznaIsporukaService;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	public void setOsnovicaZaPorezCalculator(OsnovicaZaPorezCalculator osnovicaZaPorezCalculator) {
		this.osnovicaZaPorezCalculator = osnovicaZaPorezCalculator;
	}
	
	/**
	 * Counts "ORA" occurrences once, on the untrimmed message. With at least one, the text is cut
	 * to start at the index UtilitiesText.indexOf reports for argument 1. With two or more, the
	 * trimmed text is then ended at the index reported for argument 2. Messages without "ORA" are
	 * returned unchanged.
	 */
	private static String removeExcessOraText(String message) {
		int oraTags = UtilitiesText.countSubstrings(message, "ORA");
		if (oraTags >= 1) {
			message = message.substring(UtilitiesText.indexOf(message, "ORA", 1));
		}
		if (oraTags >= 2) {
			message = message.substring(0, UtilitiesText.indexOf(message, "ORA", 2));
		}
		return message;
	}
	
}
