/*
 * Writes receipts, their line items and JIR values into the GAS Oracle schema through stored
 * procedure calls over JDBC. Each record is sent with its own CallableStatement, closed in a
 * finally block. The call strings are built by OracleUtils from the data classes at the start of
 * each batch method and kept in instance fields. The private per-record methods therefore work
 * only after insertGasRacun(Collection) or prijepisJIR has set them. The old save and
 * onlinePrijepisRacuna entry points do nothing.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.GasRacunJIR;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.OracleUtils;
import hr.taltalix.posgas.model.data.GasRacun;
import hr.taltalix.posgas.model.data.GasStavka;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

public class GastroUpdaterDirectImpl extends AbstractOracleService implements GastroUpdater {

	/**
	 * Source of the user-facing error texts used in the ServiceException messages below.
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	private static final String SQL_RACUN_JIR = "PRA_POS_GAS.UCITAJ_JIR";

	private static final String SQL_RACUN = "PRA_POS_GAS.UCITAJ_RNKASE";
	
	private static final String SQL_STAVKA = "PRA_POS_GAS.UCITAJ_RNKASE_PRO";
	
	/**
	 * A complete anonymous block with two bind parameters, used as is. The other three constants
	 * are procedure names turned into call strings by OracleUtils.
	 */
	private static final String SQL_DELETE = "begin PRA_POS_GAS.BRISI_PROMET(?,?); end;";
	
	/**
	 * Call strings shared by all calls on this instance. They hold null until the matching batch
	 * method runs, and each batch overwrites them.
	 */
	private String ucitajRacuneSqlStatement;
	
	private String ucitajStavkeSqlStatement;
	
	private String ucitajRacunJirSqlStatement;
	
	/**
	 * Accepts the arguments and does nothing.
	 */
	@Override
	@Deprecated
	public void save(Kasa kasa, Collection<Racun> racuni) throws ServiceException {
	}
	
	@Override
	public void prijepisJIR(Kasa kasa, Collection<GasRacunJIR> racuni) throws ServiceException {
		// Regenerated on every call, so the per-receipt method below always has a call string.
		ucitajRacunJirSqlStatement = OracleUtils.generateProcedureCall(SQL_RACUN_JIR, GasRacunJIR.class);

		for (GasRacunJIR gasRacunJIR : racuni) {
			prijepisGasRacunJIR(gasRacunJIR);
		}
	}
	
	@Override
	public void save(Collection<GasRacun> gasRacuni) throws ServiceException {
		insertGasRacun(gasRacuni);
	}

	/**
	 * Sends the receipt header first and then each item in list order. The order matters because
	 * every item is linked back to its header. ServiceException is unchecked, since this method
	 * declares no throws. A failure on one receipt ends the loop in the caller, and later receipts
	 * are not sent.
	 */
	private void insertGasRacun(GasRacun gasRacun) {
		CallableStatement cs = null;
		logger.info("Racun u GAS: " + gasRacun.getRbr());
		try {
			Connection connection = getConnection();
			cs = connection.prepareCall(ucitajRacuneSqlStatement);
			
			OracleUtils.createStatement(cs, gasRacun);	
			
			cs.executeUpdate();
			// Item numbers restart at 1 for each receipt: three items get rbr 1, 2 and 3,
			// replacing any value they held.
			long rbrStavke = 0;
			for (GasStavka gasStavka : gasRacun.getStavke()) {
				gasStavka.setRbr(++rbrStavke);
				gasStavka.setZaglavlje(gasRacun);
				saveStavka(gasStavka);
			}
		} catch (SQLException e) {
			ServiceException serviceException = new ServiceException(e.getMessage(), e);
			serviceException.setSqlErrorCode(e.getErrorCode());
			throw serviceException;
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.prijepisRacunaNepoznato") + gasRacun.getRbr(), e);
		} finally {
			DbUtil.closeSafely(cs);
		}		
	}
	
	/**
	 * Both failure branches build the message from the bundle texts, the receipt rbr and the JIR
	 * only. The thrown exception carries neither the original cause nor the SQL error code.
	 */
	private void prijepisGasRacunJIR(GasRacunJIR gasRacunJIR) {
		CallableStatement cs = null;
		logger.info("Racun u GAS: " + gasRacunJIR.getRbr() + ", JIR: " + gasRacunJIR.getJir());
		try {
			Connection connection = getConnection();
			cs = connection.prepareCall(ucitajRacunJirSqlStatement);
			
			OracleUtils.createStatement(cs, gasRacunJIR);
			
			cs.executeUpdate();
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prijepisJIRRacuna") + gasRacunJIR.getRbr() + BUNDLE.getString("error.jir") + gasRacunJIR.getJir());
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.prijepisJIRRacunaNepoznato") + gasRacunJIR.getRbr() + BUNDLE.getString("error.jir") + gasRacunJIR.getJir());
		} finally {
			DbUtil.closeSafely(cs);
		}
	}

	private boolean isRacunZaPrijenos(Racun racun) {
		return true;
	}
	
	@Override
	public void delete(Kasa kasa, Date datum) throws ServiceException {
		CallableStatement cs = null;
		try {
			Connection connection = getConnection();
			cs = connection.prepareCall(SQL_DELETE);
			cs.setLong(1, kasa.getGasId());
			// The date is converted by its millisecond value. The register is identified by its
			// GAS id.
			cs.setDate(2, new java.sql.Date(datum.getTime()));
			cs.executeUpdate();
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			DbUtil.closeSafely(cs);
		}
	}
	
	@Override
	@Deprecated
	public long onlinePrijepisRacuna(Kasa kasa, Racun racun) throws ServiceException {
		return -1;
	}
	
	@Override
	public void insertGasRacun(Collection<GasRacun> gasRacuni) throws ServiceException {
		// Both call strings are built before the loop because each receipt also saves its items
		// with the item statement.
		ucitajRacuneSqlStatement = OracleUtils.generateProcedureCall(SQL_RACUN, GasRacun.class);

		ucitajStavkeSqlStatement = OracleUtils.generateProcedureCall(SQL_STAVKA, GasStavka.class);
		
		for (GasRacun gasRacun : gasRacuni) {
			insertGasRacun(gasRacun);
		}
	}
	
	/**
	 * Uses ucitajStavkeSqlStatement, so it depends on insertGasRacun(Collection) having run first.
	 * SQL failures keep their error code. Other failures report the receipt number and article
	 * sifra together with the original message.
	 */
	private void saveStavka(GasStavka gasStavka) throws ServiceException {
		CallableStatement cs = null;
		try {	
			Connection connection = getConnection();
			cs = connection.prepareCall(ucitajStavkeSqlStatement);
			
			OracleUtils.createStatement(cs, gasStavka);	
			
			cs.executeUpdate();
		} catch (SQLException e) {
			ServiceException serviceException = new ServiceException(e.getMessage(), e);
			serviceException.setSqlErrorCode(e.getErrorCode());
			throw serviceException;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.prijepisStavkeRBRNepoznato") + gasStavka.getRbrRacuna() + BUNDLE.getString("error.sifraArtikla") + gasStavka.getProizvodSifra() + ") \n" + e.getMessage(), e);
		} finally {
			DbUtil.closeSafely(cs);
		}
	}

	@Override
	public Long delete(String id) throws ServiceException {
		return null;
	}

	/**
	 * Does nothing and always returns null.
	 */
	public Long resend(Kasa kasa, Racun selectedRacun, List<NaplataDataHolder> selectedRacunNaplate) throws ServiceException {
		return null;
	}
}
