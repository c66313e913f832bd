/*
 * Calls functions and procedures of the PRA_POS_GAS database package for guest orders (PSO). Three
 * reads return ref cursors that OracleUtils maps into NarudzbaGosta and StavkaNarudzbeGosta
 * objects. Four writes block or unblock ordering for a kasa, confirm an order's payment and stamp
 * its pickup date. Each method takes a connection from getConnection, prepares a CallableStatement
 * on one of the block strings, binds by position, executes, and hands the statement (and cursor)
 * to DbUtil.closeSafely in finally. Errors come back as ServiceException: the reads and the
 * disable call use a bundle message, the other writes use the caught exception's own message.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.StavkaNarudzbeGosta;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.OracleUtils;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import oracle.jdbc.OracleTypes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacija za pristup Pos-GAS bazi na PSO naplate.
 */
public class PsoServiceDirectImpl extends AbstractOracleService implements PsoService {

    private static final Log LOGGER = LogFactory.getLog(PsoServiceDirectImpl.class);
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Function block: out parameter 1 receives the numeric result, and positions 2 and 3 take the
     * order id and the confirmation text bound in posaljiPotvrduNaplate.
     */
    private static final String SQL_RACUN_PSO = 
        "begin ? := PRA_POS_GAS.POSSO_POTVRDA_NAPLATE(?,?); end;";

    private static final String SQL_UPDATE_DATUM_PREUZIMANJA_PSO =
        "begin PRA_POS_GAS.UPDATE_DATUM_PREUZIMANJA(?); end;";

    private static final String SQL_OMOGUCI_NARUCIVANJE_PSO_NARUDZBI =
        "begin PRA_POS_GAS.BRISI_DATUM_ZABRANE(?); end;";
    
    private static final String SQL_FIND_ALL_NARUDZBE_GOSTA =
    	    "begin ? := PRA_POS_GAS.R_POSSO_DOHVATI_ZAGLAVLJA(?,?); end;";
    
    private static final String SQL_FIND_NARUDZBU_GOSTA_BY_ID =
    	    "begin ? := PRA_POS_GAS.R_POSSO_DOHVATI_PO_ID(?); end;";
    
    private static final String SQL_FIND_STAVKE_NARUDZBE_GOSTA =
    	    "begin ? := PRA_POS_GAS.R_POSSO_DOHVATI_STAVKE(?); end;";
    
    /**
     * Returns a date and takes the kasa id and a length in minutes, bound in that order by
     * saveVrijemeOnemogucavanjaPSO.
     */
    private static final String SQL_ONEMOGUCI_PSO =
    	    "begin ? := PRA_POS_GAS.UPISI_DATUM_ZABRANE(?,?); end;";
        
    /** Injected guest ordering service */
    private PosGuestOrderingService posGuestOrderingService;
    
	/** {@inheritDoc} */
	public List<NarudzbaGosta> findAllNarudzbeGosta(Long kasaGasId, Date datum) {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
		    Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_ALL_NARUDZBE_GOSTA);
			// The out cursor must be registered before execute; after execute, getObject(1) yields
			// it as a ResultSet.
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, kasaGasId, Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 3, datum, Types.DATE);
			cs.execute();
			rs = (ResultSet)cs.getObject(1);
			// Reads every row while the cursor is still open; the return value is computed before
			// the finally block closes cs and rs.
			return OracleUtils.populateListData(rs, NarudzbaGosta.class);
		} catch (Exception e) {
			// Any failure, including a row that cannot be mapped, becomes a ServiceException with
			// the bundle text error.findAllNarudzbeGosta and the original exception as its cause.
			throw new ServiceException(BUNDLE.getString("error.findAllNarudzbeGosta"),e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
    }

	/** {@inheritDoc} */
	public NarudzbaGosta findNarudzbaGostaById(long gasId) {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
		    Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_NARUDZBU_GOSTA_BY_ID);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, gasId, Types.NUMERIC);
			cs.execute();
			rs = (ResultSet)cs.getObject(1);
			// An empty cursor gives null; otherwise only the first row is mapped and any further
			// rows are ignored.
			if (!rs.next()) {
				return null;
			} else {
				return OracleUtils.fetchData(rs, NarudzbaGosta.class);
			}
			
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findNarudzbaGostaById"),e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
    }
	
	 /** {@inheritDoc} */
    public List<StavkaNarudzbeGosta> findStavkeNarudzbeGosta(long gasIdNarudzbeGosta) {
    	ResultSet rs = null;
		CallableStatement cs = null;
		try {
			// The inner try wraps failures in ServiceException, and the outer finally still closes
			// the statement and cursor, whether the list is returned or an exception leaves.
			try {
			    Connection conn = getConnection();
				cs = conn.prepareCall(SQL_FIND_STAVKE_NARUDZBE_GOSTA);
				cs.registerOutParameter(1, OracleTypes.CURSOR);
				OracleUtils.setObjectToCallableStatement(cs, 2, gasIdNarudzbeGosta, Types.NUMERIC);
				cs.execute();
				rs = (ResultSet)cs.getObject(1);
				List<StavkaNarudzbeGosta> stavke = new LinkedList<StavkaNarudzbeGosta>();
				// Rows keep the cursor's order in the LinkedList; a cursor with no rows gives an
				// empty list, not null.
				while (rs.next()) {
					StavkaNarudzbeGosta stavkaNarudzbeGosta = OracleUtils.fetchData(rs, StavkaNarudzbeGosta.class);
					// stavka se veze na narudzbu po kojoj je dohvacena
					stavkaNarudzbeGosta.setIdNarudzbeGosta(gasIdNarudzbeGosta);
					stavke.add(stavkaNarudzbeGosta);
				}
				return stavke;
			} catch (Exception e) {
				throw new ServiceException(BUNDLE.getString("error.findStavkeNarudzbeGosta"),e);
			}
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
    }
    
	/** {@inheritDoc} */
	public Date saveVrijemeOnemogucavanjaPSO( long gasIdKase, int vrijeme ){
		logger.info("Onemoguci PSO na "+ vrijeme +" minuta");
		CallableStatement cs = null;
		try{			
		    Connection conn = getConnection();
			cs = conn.prepareCall(SQL_ONEMOGUCI_PSO);
			// The function returns a DATE, read back as java.sql.Timestamp to keep the time of day.
			// vrijeme is the length in minutes, as the log line states.
			cs.registerOutParameter(1, Types.TIMESTAMP);
			cs.setLong(2, gasIdKase);
			cs.setInt(3, vrijeme);
			cs.execute();		
			// java.sql.Timestamp extends java.util.Date, so the value read back is returned as it
			// is.
			return cs.getTimestamp(1);
		}catch( SQLException e){
			throw new ServiceException( BUNDLE.getString("error.onemoguciPSO"), e);
		}finally{
			DbUtil.closeSafely(cs);
		}
    }
	
	/** {@inheritDoc} */
	public long posaljiPotvrduNaplate(final Long idNarudzbeGosta, final String potvrdaPsoNarudzbe) {
		CallableStatement cs = null;
		logger.info("PSO potvrda naplate u GAS: " + idNarudzbeGosta);
		
		try {
		    final Connection connection = getConnection();
			
			cs = connection.prepareCall(SQL_RACUN_PSO);
			cs.registerOutParameter(1, Types.NUMERIC);
			// idNarudzbeGosta is unboxed here, so a null id raises NullPointerException, which the
			// catch below turns into a ServiceException.
			cs.setLong(2, idNarudzbeGosta);
			cs.setString(3, potvrdaPsoNarudzbe);
			cs.executeUpdate();
			// Per JDBC, getLong returns 0 when the function result is SQL NULL.
			return cs.getLong(1);

		} catch (Exception e) {
			// The new ServiceException takes the message and the cause of the caught exception,
			// not the caught exception itself.
			throw new ServiceException(e.getMessage(), e.getCause());
		} finally {    		
			DbUtil.closeSafely(cs);
		}
	}
	
	/** {@inheritDoc} */
	public void updateDatumPreuzimanja(final Long idNarudzbeGosta) {
		CallableStatement cs = null;
		logger.info("Update datum preuzimanja narudzbe gosta: " + idNarudzbeGosta);
		try {
		    final Connection connection = getConnection();

			cs = connection.prepareCall(SQL_UPDATE_DATUM_PREUZIMANJA_PSO);
			// Unboxed like the id in posaljiPotvrduNaplate; the procedure has no out parameter, so
			// nothing is read back.
			cs.setLong(1, idNarudzbeGosta);
			cs.executeUpdate();

		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e.getCause());
		} finally {    		
	  		DbUtil.closeSafely(cs);
		}
	}

    /** {@inheritDoc} */
	public void deleteZabranuNarucivanjaPSONarudzbi(long gasId) {
		CallableStatement cs = null;
		logger.info("Omoguci PSO narudžbe za kasu: " + gasId);
		try {
		    final Connection connection = getConnection();

			cs = connection.prepareCall(SQL_OMOGUCI_NARUCIVANJE_PSO_NARUDZBI);
			cs.setLong(1, gasId);
			cs.executeUpdate();

		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e.getCause());
		} finally {
			DbUtil.closeSafely(cs);
		}
	}

    public PosGuestOrderingService getPosGuestOrderingService() {
        return posGuestOrderingService;
    }

    public void setPosGuestOrderingService(
    		PosGuestOrderingService posGuestOrderingService) {
        this.posGuestOrderingService = posGuestOrderingService;
    }

	public Collection<ConnectionType> getConnectionType() {
		// Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
		return Arrays.asList(new ConnectionType[] {ConnectionType.POSTOJECA_VEZA, ConnectionType.NOVA_VEZA });
	}

	public Collection<RecType> getRecType() {
		return Arrays.asList(new RecType[] {RecType.MISH_REC});
	}
}
