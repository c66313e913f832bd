/*
 * Reads point-of-sale reference data by calling Oracle PL/SQL functions that return either a ref
 * cursor or a scalar value. The data covers arrangements, loyalty members, billing addresses,
 * customers, guests, organisational units, accommodation units and objects, agencies, banks and
 * currency values. Each method follows the same path: it takes a connection from the base class,
 * prepares a callable statement and registers parameter 1 as the function result. It then binds
 * inputs from index 2 through OracleUtils, executes, copies the cursor rows into model objects,
 * and closes statement and cursor in finally. Any exception is wrapped in a ServiceException whose
 * text comes from the resource bundle, and most methods log it first. Several lookups choose a
 * constructor from the cursor's column count, and verifyKnjizenjeDopusteno throws when the
 * database refuses booking.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.TecajFinderDataService;
import hr.taltalix.pos.data.Aranzman;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.LoyaltyClan;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.model.OracleUtils;
import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.model.data.Valuta;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.jdbc.OracleTypes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every public method opens its own CallableStatement and cursor and releases both before
 * returning; the only instance field is kasaService, which a caller must inject before the guest
 * search is used.
 */
public class PraPosPkaDirectService extends AbstractOracleService implements PraPosPkaService, TecajFinderDataService {

	/**
	 * Source of every ServiceException message here. If a key is missing, getString throws
	 * MissingResourceException from inside the catch block, and that exception escapes instead of
	 * the ServiceException.
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	/**
	 * Each statement string follows one pattern: the first placeholder receives the function
	 * result and is registered as an OUT parameter, and the remaining placeholders are IN
	 * arguments bound from index 2 in the order shown. ARANZMANI takes a single date.
	 */
	private static final String SQL_ARANZMANI_ALL = "begin ? := PRA_POS_PKA.ARANZMANI(?); end;";

	private static final String SQL_LOY_CLAN = "begin ? := PRA_POS_PKA. LOY_CLAN(?); end;";

	private static final Log LOGGER = LogFactory.getLog(PraPosPkaDirectService.class);

	/**
	 * ADRESE takes an organisational unit id, a date and a text filter; both the address search
	 * and the customer search call it and differ only in how rows are mapped.
	 */
	private static final String SQL_ADRESE_ALL = "begin ? := PRA_POS_PKA.ADRESE(?, ?, ?); end;";

	/**
	 * Served from PRA_POS_PKAKAR and keyed by a node string plus an id; SQL_PKA_ADRESA_BY_ID below
	 * asks PRA_POS_PKA with two numeric ids instead.
	 */
	private static final String SQL_ADRESE_BY_ID = "begin ? := PRA_POS_PKAKAR.PKAADR_BY_ID(?,?); end;";

	private static final String SQL_PKA_ADRESA_BY_ID = "begin ? := PRA_POS_PKA.PKAADR_BY_ID(?,?); end;";

	/**
	 * GOSTI receives the accommodation object id, a date, a gas id resolved through kasaService,
	 * and a filter.
	 */
	private static final String SQL_GOST_ALL = "begin ? := PRA_POS_PKA.GOSTI(?, ?, ?, ?); end;";

	private static final String SQL_GOST_BY_ID = "begin ? := PRA_POS_PKAKAR.GOST_BY_ID(?, ?); end;";

	private static final String SQL_PKA_GOST_BY_ID = "begin ? := PRA_POS_PKA.GOST_BY_ID(?, ?); end;";

	/**
	 * Shared by getAll and findAllSifraNaziv, which read the same cursor into a list and into a
	 * code-to-name map respectively.
	 */
	private static final String SQL_ORGANIZACIJSKA_JEDINICA_ALL = "begin ? := PRA_POS_PKA.ZMPOJR(); end;";

	/**
	 * This function returns a scalar id, so findIdBySmjestajniObjekt registers its result as a
	 * number, not a cursor.
	 */
	private static final String SQL_ORGANIZACIJSKA_JEDINICA_ID_BY_SMJESTAJNI_OBJEKT_ID = "begin ? := PRA_POS_PKA.SO_OJR_ID(?); end;";

	private static final String SQL_SMJESTAJNA_JEDINICA_ALL = "begin ? := PRA_POS_PKA.SJ(?, ?, ?); end;";

	private static final String SMJESTAJNA_JEDINICA_BY_SMJESTAJNI_OBJEKT_ID_AND_BROJ_SQL = "begin ? := PRA_POS_PKA.SJ_ZA_BROJ(?, ?); end;";

	/**
	 * Used by findNaplataAgencijaByFilter and findAgencijaKupacByFilter; the call and binding are
	 * identical and only the row mapping differs.
	 */
	private static final String SQL_AGENCIJE_ALL = "begin ? := PRA_POS_PKA.AGENCIJE(?); end;";

	private static final String SQL_AGENCIJA_BY_ID = "begin ? := PRA_POS_PKAKAR.AGE_BY_ID(?); end;";

	/**
	 * Read by findSOAll and by findSOAllSifraNaziv.
	 */
	private static final String SQL_SMJESTAJNI_OBJEKTI_ALL = "begin ? := PRA_POS_PKA.SO(); end;";

	private static final String SQL_FIND_BANKE = "begin ? := PRA_POS_PKA.BANKE(); end;";

	private static final String SQL_FIND_VALUTE = "begin ? := PRA_POS_PKA.VALUTE(?,?); end;";

	/**
	 * Function call: parameter 1 is the answer (VARCHAR), read with OracleUtils.BOOLEAN_TRUE_MARKS.
	 */
	private static final String SQL_KNJIZENJE_DOPUSTENO = "begin ? := PRA_POS_PKA.KNJIZENJE_DOPUSTENO(); end;";

	/**
	 * Set only through setKasaService. findByKasaSmjestajniObjektIdAndDatum dereferences it, so
	 * calling that method before injection ends in a NullPointerException wrapped as
	 * ServiceException.
	 */
	private KasaService kasaService;

	@Override
	public List<Aranzman> findAranzmani() throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			// The connection itself is not closed by any method in this class; only the statement
			// and cursor are released in finally.
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_ARANZMANI_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);

			// The current moment is bound as-is, without the UtilitiesDate.getDate step that the
			// other date-bound calls apply.
			OracleUtils.setDateToCallableStatement(cs, 2, new Date());

			cs.execute();
			// The cursor can be read only after execute, as the value of OUT parameter 1.
			rs = (ResultSet) cs.getObject(1);

			List<Aranzman> list = new LinkedList<Aranzman>();
			while (rs.next()) {
				// Columns map by position: column 1 is the id and columns 2 and 3 are the two
				// strings. A SQL NULL id becomes 0 because getLong returns 0 for NULL.
				list.add(new Aranzman(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3)));
			}

			return list;
		} catch (Exception e) {
			// Any failure, including a failed cursor cast, is wrapped without being logged first,
			// unlike most other methods here.
			throw new ServiceException(BUNDLE.getString("error.findAranzmani"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	@Override
	public LoyaltyClan findClanByLoyaltyCardId(String loyaltyCardId) throws ServiceException {
		// A null card id returns null without a database round trip; an empty string is still sent
		// to LOY_CLAN.
		if (null == loyaltyCardId) {
			return null;
		}
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_LOY_CLAN);
			cs.registerOutParameter(1, OracleTypes.CURSOR);

			OracleUtils.setObjectToCallableStatement(cs, 2, loyaltyCardId, Types.VARCHAR);

			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			LoyaltyClan loyClan = null;

			// Each row replaces the previous member, so with two matching rows the names from the
			// second row are returned; with no rows the method returns null.
			while (rs.next()) {
				loyClan = new LoyaltyClan();
				loyClan.setLoyaltyCardId(loyaltyCardId);
				loyClan.setIme(rs.getString(1));
				loyClan.setPrezime(rs.getString(2));
			}

			return loyClan;
		} catch (Exception e) {
			throw new ServiceException(
					BUNDLE.getString("error.findClanByLoyaltyCardId"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	@Override
	public List<NaplataAdresa> findNaplataAdresaByOrganizacijskaJedinicaId(Long organizacijskaJedinicaId, String filter)
			throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Preuzimanje Adresa / id:" + organizacijskaJedinicaId);
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_ADRESE_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, organizacijskaJedinicaId, Types.NUMERIC);
			OracleUtils.setDateToCallableStatement(cs, 3, UtilitiesDate.getDate(new Date()));
			OracleUtils.setObjectToCallableStatement(cs, 4, filter, Types.VARCHAR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			LinkedList<NaplataAdresa> list = new LinkedList<NaplataAdresa>();
			ResultSetMetaData rsmd = rs.getMetaData();
			// The cursor width selects the constructor. Three columns give id, code and name; four
			// add one more string; seven or more use the first seven and ignore the rest. A width
			// of 5 or 6, or below 3, yields an empty list.
			if (rsmd.getColumnCount() == 3) {
				while (rs.next()) {
					list.add(new NaplataAdresa(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3)));
				}
			}
			// This test is not chained to the one above. After the three-column loop has drained
			// the cursor the width is still 3, so this branch is false and no row is added twice.
			if (rsmd.getColumnCount() == 4){
				while (rs.next()) {
					list.add(new NaplataAdresa(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3),rs.getString(4)));
				}
			}else if (rsmd.getColumnCount() >= 7) {
					while (rs.next()) {
						list.add(new NaplataAdresa(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7)));
					}
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Preuzimanje Adresa Zavrseno / kolicina: " + list.size());
			}
			return list;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findAranzmaniNaplata"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findAranzmaniNaplata"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}
	/**
	 * Fetches one address by node string and id. Only the first cursor row is read, and null comes
	 * back for an empty cursor or for a width the branches do not handle (below 3, or 5 to 6).
	 */
	@Override
	public NaplataAdresa findNaplataAdresaById(String cvor, Long id) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("findNaplataAdresaById: " +cvor+" - "+ id);
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_ADRESE_BY_ID);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, cvor, Types.VARCHAR);
			OracleUtils.setObjectToCallableStatement(cs, 3, id, Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);
			ResultSetMetaData rsmd = rs.getMetaData();
			// Same width rules as the list search, but each branch returns on the first row, so
			// later rows are never read.
			if (rsmd.getColumnCount() == 3) {
				if(rs.next()){
					return new NaplataAdresa(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3));
				}else{
					return null;
				}
			}
			else if (rsmd.getColumnCount() == 4) {				
				if(rs.next()){
					return new NaplataAdresa(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3), rs.getString(4));
				}else{
					return null;
					}
			}else if (rsmd.getColumnCount() >= 7){
				if(rs.next()){
					return new NaplataAdresa(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7));
				}else{
					return null;
				}
			}else{ 
				return null;
			}

			
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findAranzmaniNaplata"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findAranzmaniNaplata"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Same mapping as the node-string overload but against PRA_POS_PKA, with the organisational
	 * unit id bound as a number; failures use the error.findNaplataAdresaById key.
	 */
	@Override
	public NaplataAdresa findNaplataAdresaById(Long organizacijskaJedinicaId, Long id) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("findNaplataAdresaById: " +organizacijskaJedinicaId+" - "+ id);
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_PKA_ADRESA_BY_ID);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, organizacijskaJedinicaId, Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 3, id, Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);
			ResultSetMetaData rsmd = rs.getMetaData();
			if (rsmd.getColumnCount() == 3) {
				if(rs.next()){
					return new NaplataAdresa(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3));
				}else{
					return null;
				}
			}
			else if (rsmd.getColumnCount() == 4) {				
				if(rs.next()){
					return new NaplataAdresa(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3), rs.getString(4));
				}else{
					return null;
					}
			}else if (rsmd.getColumnCount() >= 7){
				if(rs.next()){
					return new NaplataAdresa(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7));
				}else{
					return null;
				}
			}else{ 
				return null;
			}

			
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findNaplataAdresaById"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findNaplataAdresaById"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}
	
	/**
	 * Calls the same ADRESE function with the same three binds as the address search, but turns
	 * rows into Kupac objects.
	 */
	@Override
	public List<Kupac> findKupacByOrganizacijskaJedinicaId(Long organizacijskaJedinicaId, String filter) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Preuzimanje Adresa / id:" + organizacijskaJedinicaId);
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_ADRESE_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, organizacijskaJedinicaId, Types.NUMERIC);
			OracleUtils.setDateToCallableStatement(cs, 3, UtilitiesDate.getDate(new Date()));
			OracleUtils.setObjectToCallableStatement(cs, 4, filter, Types.VARCHAR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			LinkedList<Kupac> list = new LinkedList<Kupac>();
			ResultSetMetaData rsmd = rs.getMetaData();
			// With three columns, id, code and name are filled through setters; with nine, the
			// full constructor is used; any other width returns an empty list.
			if (rsmd.getColumnCount() == 3) {
				
				while (rs.next()) {
					Kupac kupac = new Kupac();
					kupac.setId(rs.getLong(1));
					kupac.setSifra(rs.getString(2));
					kupac.setNaziv(rs.getString(3));
					list.add(kupac);
				}
			} else if (rsmd.getColumnCount() == 9) {
				while (rs.next()) {
					list.add(new Kupac(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs
							.getString(8), rs.getString(9)));
				}
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Preuzimanje Adresa Zavrseno / kolicina: " + list.size());
			}
			return list;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findAranzmaniNaplata"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findAranzmaniNaplata"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Lists guests for an accommodation object on a date. Every call makes an extra kasaService
	 * lookup to turn the cash register into a gas id.
	 */
	@Override
	public List<NaplataGost> findByKasaSmjestajniObjektIdAndDatum(Kasa kasa, Long smjestajniObjektId, Date datum, String filter) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("findByKasaSmjestajniObjektIdAndDatum: filter" + filter);
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_GOST_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, smjestajniObjektId, Types.NUMERIC);
			OracleUtils.setDateToCallableStatement(cs, 3, UtilitiesDate.getDate(datum));
			// Both kasa and kasaService must be non-null here. The gas id is resolved before
			// execute, so a failure in that lookup aborts the call and is wrapped like a database
			// error.
			OracleUtils.setObjectToCallableStatement(cs, 4, kasaService.findGasId(kasa.getId()), Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 5, filter, Types.VARCHAR);

			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			LinkedList<NaplataGost> list = new LinkedList<NaplataGost>();

			while (rs.next()) {
				// Ten columns build a nested object. Columns 1 to 3 are the guest, 4 to 6 the
				// accommodation unit, 7 to 9 that unit's accommodation object, and 10 a value read
				// with full decimal precision through getBigDecimal.
				list.add(new NaplataGost(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getInt(3), new SmjestajnaJedinica(Long.valueOf(rs.getLong(4)), rs
						.getString(5), rs.getString(6), new SmjestajniObjekt(Long.valueOf(rs.getLong(7)), rs.getString(8), rs.getString(9))), rs.getBigDecimal(10)));
			}

			return list;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findBySmjestajniObjektId"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findBySmjestajniObjektId"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}
	/**
	 * Single guest by node string and id through PRA_POS_PKAKAR. Only the first row is used, and
	 * an empty cursor gives null.
	 */
	@Override
	public NaplataGost findById(String cvor, Long id) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("NaplataGost - findById");
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_GOST_BY_ID);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, cvor, Types.VARCHAR);
			OracleUtils.setObjectToCallableStatement(cs, 3, id, Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			LinkedList<NaplataGost> list = new LinkedList<NaplataGost>();
			if (rs.next()) {
				return new NaplataGost(rs.getLong(1), rs.getString(2), rs.getInt(3), new SmjestajnaJedinica(rs
						.getLong(4), rs.getString(5), rs.getString(6), new SmjestajniObjekt(rs.getLong(7), rs.getString(8), rs.getString(9))), rs.getBigDecimal(10));
			}
			return null;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findBySmjestajniObjektId"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findBySmjestajniObjektId"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}
	
	/**
	 * Only smjestajniObjektId and id are bound to GOST_BY_ID; kasa and datum do not reach the
	 * call. The row layout matches the guest list above.
	 */
	@Override
	public NaplataGost findById(Kasa kasa,Long smjestajniObjektId, Long id, Date datum) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("NaplataGost - findById");
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_PKA_GOST_BY_ID);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, smjestajniObjektId, Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 3, id, Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			if (rs.next()) {
				return new NaplataGost(rs.getLong(1), rs.getString(2), rs.getInt(3), new SmjestajnaJedinica(rs
						.getLong(4), rs.getString(5), rs.getString(6), new SmjestajniObjekt(rs.getLong(7), rs.getString(8), rs.getString(9))), rs.getBigDecimal(10));
			}
			return null;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findById"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findById"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * The code argument has no effect; both overloads return the full list built by getAll.
	 */
	@Override
	public List<OrganizacijskaJedinica> findAll(String code) throws ServiceException {
		return findAll();
	}

	@Override
	public List<OrganizacijskaJedinica> findAll() throws ServiceException {
		return getAll();
	}

	/**
	 * Each call queries the database again; nothing is cached between calls.
	 */
	private List<OrganizacijskaJedinica> getAll() throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Preuzimanje Organizacijskih Jedinica");
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_ORGANIZACIJSKA_JEDINICA_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			LinkedList<OrganizacijskaJedinica> list = new LinkedList<OrganizacijskaJedinica>();
			while (rs.next()) {
				list.add(new OrganizacijskaJedinica(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3)));
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Preuzimanje Organizacijskih Jedinica Zavrseno ...");
			}
			return list;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findSOAll"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findSOAll"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	@Override
	public Long findIdBySmjestajniObjekt(SmjestajniObjekt smjestajniObjekt) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("findIdBySmjestajniObjekt");
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_ORGANIZACIJSKA_JEDINICA_ID_BY_SMJESTAJNI_OBJEKT_ID);
			// The result is a scalar. If the function returns NULL, getLong yields 0, not null.
			cs.registerOutParameter(1, Types.INTEGER);
			// A null smjestajniObjekt throws NullPointerException before anything is bound, and
			// the catch block wraps it.
			OracleUtils.setObjectToCallableStatement(cs, 2, (smjestajniObjekt).getId(), Types.NUMERIC);
			cs.execute();
			return cs.getLong(1);
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findAranzmaniNaplata"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findAranzmaniNaplata"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	@Override
	public Map<String, String> findAllSifraNaziv() throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("findAllSifraNaziv");
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_ORGANIZACIJSKA_JEDINICA_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			// Keys come from column 2 and values from column 3.
			Map<String, String> list = new HashMap<String, String>();
			while (rs.next()) {
				// A repeated code overwrites the earlier name, and the HashMap keeps no row order.
				list.put(rs.getString(2), rs.getString(3));
			}

			return list;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findSOAllSmjestajniObjekt"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findSOAllSmjestajniObjekt"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Takes the gas id straight from kasa.getGasId(), whereas the guest search asks kasaService
	 * for it.
	 */
	@Override
	public List<SmjestajnaJedinica> findByKasaAndSmjestajniObjektIdAndDatum(Kasa kasa, Long smjestajniObjektId, Date datum) throws ServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("findByKasaAndSmjestajniObjektIdAndDatum");
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_SMJESTAJNA_JEDINICA_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, smjestajniObjektId, Types.NUMERIC);
			OracleUtils.setDateToCallableStatement(cs, 3, UtilitiesDate.getDate(datum));
			OracleUtils.setObjectToCallableStatement(cs, 4, kasa.getGasId(), Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			LinkedList<SmjestajnaJedinica> list = new LinkedList<SmjestajnaJedinica>();
			while (rs.next()) {
				list.add(new SmjestajnaJedinica(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3), new SmjestajniObjekt(Long.valueOf(rs.getLong(1)), rs
						.getString(2), rs.getString(3))));
			}

			return list;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findBySmjestajniObjektIdSmjestajnaJedinica"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findBySmjestajniObjektIdSmjestajnaJedinica"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	@Override
	public Long findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(Long smjestajniObjektId, String brojSmjestajneJedinice)
			throws ServiceException {
		// A null object id returns null with no database call.
		if (null == smjestajniObjektId) {
			return null;
		}

		// A number that is null, empty or only whitespace also returns null early; a non-blank
		// number is sent untrimmed, so surrounding spaces reach SJ_ZA_BROJ.
		if (null == brojSmjestajneJedinice || brojSmjestajneJedinice.trim().length() == 0) {
			return null;
		}

		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SMJESTAJNA_JEDINICA_BY_SMJESTAJNI_OBJEKT_ID_AND_BROJ_SQL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);

			OracleUtils.setObjectToCallableStatement(cs, 2, smjestajniObjektId, Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 3, brojSmjestajneJedinice, Types.VARCHAR);

			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			Long sjId = null;

			// The last row wins; with no rows the result stays null. For example, rows with ids 5
			// and 9 return 9.
			while (rs.next()) {
				sjId = rs.getLong(1);
			}

			return sjId;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	@Override
	public NaplataAgencija findAgencijaById(Long agencijaId) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_AGENCIJA_BY_ID);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, agencijaId, Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			LinkedList<NaplataAgencija> list = new LinkedList<NaplataAgencija>();
			if (rs.next()) {
				// The mapper reads the current row, so next must already have returned true.
				return naplataAgencijaFromRS(rs);
			}
			return null;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findAranzmaniAgencija"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findAranzmaniAgencija"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	@Override
	public List<NaplataAgencija> findNaplataAgencijaByFilter(String filter) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_AGENCIJE_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, filter, Types.VARCHAR);

			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			LinkedList<NaplataAgencija> list = new LinkedList<NaplataAgencija>();
			while (rs.next()) {
				list.add(naplataAgencijaFromRS(rs));
			}
			return list;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findNaplataAgencijaByFilter"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findNaplataAgencijaByFilter"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Expects at least nine columns: a numeric id followed by eight strings in constructor order.
	 * A narrower cursor makes getString throw SQLException, which the callers wrap.
	 */
	private NaplataAgencija naplataAgencijaFromRS(ResultSet rs) throws SQLException {
		return new NaplataAgencija(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8),
				rs.getString(9));
	}
	
	@Override
	public List<Kupac> findAgencijaKupacByFilter(String filter) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_AGENCIJE_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, filter, Types.VARCHAR);

			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			LinkedList<Kupac> list = new LinkedList<Kupac>();
			// The width is tested for every row. With any width other than 3 or 9, every row is
			// skipped and the list comes back empty.
			ResultSetMetaData rsmd = rs.getMetaData();
			while (rs.next()) {
				if (rsmd.getColumnCount() == 3) {
					Kupac kupac = new Kupac();
					kupac.setId(rs.getLong(1));
					kupac.setSifra(rs.getString(2));
					kupac.setNaziv(rs.getString(3));
					list.add(kupac);
				} else if (rsmd.getColumnCount() == 9) {
					list.add(new Kupac(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs
							.getString(8), rs.getString(9)));
				}
			}
			return list;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findAranzmaniAgencija"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findAranzmaniAgencija"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}
	@Override
	public List<SmjestajniObjekt> findSOAll() throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_SMJESTAJNI_OBJEKTI_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);
			LinkedList<SmjestajniObjekt> list = new LinkedList<SmjestajniObjekt>();
			while (rs.next()) {
				// Three columns per row: numeric id, then two strings in constructor order.
				list.add(new SmjestajniObjekt(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3)));
			}
			return list;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findSOAllSmjestajniObjekt"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findSOAllSmjestajniObjekt"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	@Override
	public Map<String, String> findSOAllSifraNaziv() throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_SMJESTAJNI_OBJEKTI_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			Map<String, String> list = new HashMap<String, String>();
			while (rs.next()) {
				// Code-to-name map over the same cursor as findSOAll; a duplicate code keeps the
				// last name seen.
				list.put(rs.getString(2), rs.getString(3));
			}

			return list;
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(BUNDLE.getString("error.findSOAllSmjestajniObjekt"), e);
			}
			throw new ServiceException(BUNDLE.getString("error.findSOAllSmjestajniObjekt"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}
	/**
	 * Currency values for a bank on a date. Both banka and datum must be non-null, since each is
	 * dereferenced while binding.
	 */
	public Collection<Valuta> findValute(Banka banka, Date datum) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			List<Valuta> rsList = new ArrayList<Valuta>();
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_VALUTE);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, banka.getId(), Types.NUMERIC);
			// The java.util.Date is turned into a java.sql.Date from its milliseconds and bound as
			// DATE, not through OracleUtils.setDateToCallableStatement.
			OracleUtils.setObjectToCallableStatement(cs, 3, new java.sql.Date(datum.getTime()), Types.DATE);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);
			while (rs.next()) {
				// Every Valuta shares the passed banka instance. Columns 1 and 2 are strings and
				// column 3 a BigDecimal.
				Valuta valuta = new Valuta(banka, rs.getString(1), rs.getString(2), rs.getBigDecimal(3));
				rsList.add(valuta);
			}
			return rsList;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findValuteAll"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	public Collection<Banka> findBankeAll() throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			List<Banka> rsList = new ArrayList<Banka>();
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_BANKE);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);
			while (rs.next()) {
				// Column 1 is the numeric id; columns 2 and 3 are strings passed in constructor
				// order.
				Banka banka = new Banka(rs.getLong(1), rs.getString(2), rs.getString(3));
				rsList.add(banka);
			}
			return rsList;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findBankeAll"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}
	/**
	 * Must run before findByKasaSmjestajniObjektIdAndDatum is first called, since that method
	 * reads this field without a null check.
	 */
	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}


	/**
	 * Asks PKA whether booking is allowed now; any answer outside OracleUtils.BOOLEAN_TRUE_MARKS
	 * (null included) refuses it.
	 */
	@Override
	public void verifyKnjizenjeDopusteno() throws ServiceException {
		// Declared before the try so the answer can be tested after the statement has been closed.
		String dopusteno;
		CallableStatement cs = null;
		try {
			Connection conn = getConnection();
			cs = conn.prepareCall(SQL_KNJIZENJE_DOPUSTENO);
			// The function answers with text, so the out parameter is VARCHAR, and its value is
			// compared against the true marks after the call.
			cs.registerOutParameter(1, Types.VARCHAR);
			cs.execute();
			dopusteno = cs.getString(1);
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.getMessage(), e);
			}
			throw new ServiceException(BUNDLE.getString("error.knjizenjeUPkaNijeDopusteno"), e);
		} finally {
			// Only the statement is closed, since this call opens no cursor.
			DbUtil.closeSafely(cs);
		}
		// The check runs after finally so that a refusal is not caught by the catch block above,
		// which would log it and wrap it again. The reply is upper-cased before the lookup, so a
		// reply of y is tested as Y.
		if (null == dopusteno || !OracleUtils.BOOLEAN_TRUE_MARKS.contains(dopusteno.toUpperCase())) {
			throw new ServiceException(BUNDLE.getString("error.knjizenjeUPkaNijeDopusteno"));
		}
	}

}
