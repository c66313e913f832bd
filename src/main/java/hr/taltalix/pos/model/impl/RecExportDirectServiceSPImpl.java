/*
 * Implements PraPosPkaUpdateService by calling PRA_POS_PKA stored procedures on the JDBC
 * connection from getConnection(), for the NOVA_VEZA and POSTOJECA_VEZA connection types and
 * MISH_REC records. insertRacun runs INSERT_RACUN with a call string generated from the RecRacun
 * class and reads the new id from the PKARNK_ID_P out parameter. It then writes each porez item
 * through insertPdv and each porezna isporuka item through insertStavkaZaRacun, stamping that id
 * on every child record first. The lookups bind positional parameters and read one out value, and
 * both update methods share executeUpdate. Every database method logs a failure, rethrows it as
 * ServiceException and closes its statement in finally.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.RecNapojnica;
import hr.taltalix.pos.data.persistence.RecPorezStavka;
import hr.taltalix.pos.data.persistence.RecPoreznaIsporukaStavka;
import hr.taltalix.pos.data.persistence.RecRacun;
import hr.taltalix.pos.data.persistence.RecVrstaPlacanjaRacunUpdate;
import hr.taltalix.pos.model.OracleUtils;
import hr.taltalix.pos.model.PraPosPkaUpdateService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecExportDirectServiceSPImpl extends AbstractOracleService implements PraPosPkaUpdateService {

    /**
     * Supplies the message prefixes, looked up by key, that start each ServiceException text built
     * here.
     */
    private final static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private static final Log LOGGER = LogFactory.getLog(RecExportDirectServiceSPImpl.class);
    
    /**
     * insertRacun registers and reads an out parameter named PKARNK_ID_P, so the call generated
     * from RecRacun has to expose one under that name.
     */
    private final static String INSERT_RACUN_SQL = "PRA_POS_PKA.INSERT_RACUN";

    /**
     * Procedure names only: the parameters come from the annotated fields of the record sent.
     */
    private final static String UPDATE_RACUN_SQL = "PRA_POS_PKA.UPDATE_RACUN";

    private final static String UPDATE_NAPOJNICA_SQL = "PRA_POS_PKA.UPDATE_NAPOJNICA";

    /**
     * Two inputs (organizacijska jedinica, racun id) and then two INTEGER out parameters;
     * postojiRacun reads only the first of the outs.
     */
    private final static String VRATI_RACUN_SQL = "begin PRA_POS_PKA.VRATI_PKARNK(?,?,?,?); end;";

    /**
     * The six positions are filled by OracleUtils.createStatement from a RecPorezStavka, so that
     * record's bound values have to match them.
     */
    private final static String INSERT_PDV_SQL = "begin PRA_POS_PKA.INSERT_POREZ(?,?,?,?,?,?); end;";
    
    /**
     * Function call: position 1 receives the return value, and positions 2 to 5 take the org
     * jedinica, redni broj, kasa gasId and poslovna godina.
     */
    private final static String PKARNK_ID_SQL = "begin ? := PRA_POS_PKA.PKARNK_ID(?,?,?,?); end;";
    
    /**
     * The twelve positions are filled from a RecPoreznaIsporukaStavka by
     * OracleUtils.createStatement.
     */
    private final static String INSERT_STAVKA_SQL = "begin PRA_POS_PKA.INSERT_PKARNKISP(?,?,?,?,?,?,?,?,?,?,?,?); end;";
    
    /**
     * Position 1 receives the function's VARCHAR result, and position 2 takes the vrsta naplate
     * gasId.
     */
    private final static String VRSTA_NAPLATE_NAZIV_SQL = "begin  ? := PRA_POS_PKA.VPPLA_NAZIV(?); end;";
    

    /**
     * The remote implementation serves MULTITENANT instead, so callers can choose an
     * implementation by connection type.
     */
    public Collection<ConnectionType> getConnectionType() {
        return Arrays.asList(ConnectionType.NOVA_VEZA, ConnectionType.POSTOJECA_VEZA);
    }

    public Collection<RecType> getRecType() {
        return Collections.singletonList(RecType.MISH_REC);
    }
    

    @Deprecated
    public boolean racunExists(Long organizacijskaJedinicaId, Kasa kasa, Racun racun) throws ServiceException {
    	if (LOGGER.isDebugEnabled()) 
    		LOGGER.debug("Checking racun: " + racun.getRedniBrojRacuna());
    	
    	ResultSet rs = null;
    	CallableStatement cs = null;
    	Long callableResult = null;
    	// Evaluated before the try block, so an exception here reaches the caller unwrapped rather
    	// than as ServiceException.
    	String redniBroj = racun.getRedniBrojRacuna().toString();
    	String poslovnaGodina = getPoslovnaGodina(racun);

    	try {
    	    Connection conn = getConnection();    
    		cs = conn.prepareCall(PKARNK_ID_SQL);
    		int i = 1;
    	    // The function result takes position 1, so the inputs start at 2; i advances once per
    	    // bind, keeping the positions in order.
    	    cs.registerOutParameter(i++, Types.INTEGER);
    	    
    	    OracleUtils.setObjectToCallableStatement(cs, i++, organizacijskaJedinicaId, Types.NUMERIC);
    	    OracleUtils.setObjectToCallableStatement(cs, i++, redniBroj, Types.VARCHAR);
    	    OracleUtils.setObjectToCallableStatement(cs, i++, kasa.getGasId(), Types.NUMERIC);
    	    OracleUtils.setObjectToCallableStatement(cs, i++, poslovnaGodina, Types.VARCHAR);

    	    cs.execute();

    	    callableResult = cs.getLong(1);
    	    if (0L != callableResult) {
    	    	return true;
    	    }
    	    return false;
    	} catch (Exception e) {
    		if (LOGGER.isErrorEnabled()) 
    			LOGGER.error(e.getMessage(), e);
    		// The message names kasa sifra, gasId, poslovna godina and redni broj, so the failing
    		// lookup can be identified from the log.
    		throw new ServiceException(BUNDLE.getString("error.provjeraPka") + kasa.getSifra() + 
    				"(" + kasa.getGasId() + "), " +
    				poslovnaGodina + ", " +
    				redniBroj + "'\n", e);
    	} finally {
    		DbUtil.closeSafely(cs, rs);
    	}
    }
    
    
    public String getVrstaPoreznihPlacanjaNazivForVPId(VrstaNaplate vrstaNaplate) 
    	throws ServiceException {
    	
    	if (LOGGER.isDebugEnabled()) 
    		LOGGER.debug("Checking vrsta naplate naziv: " + vrstaNaplate.getNaziv());
    	
    	ResultSet rs = null;
    	CallableStatement cs = null;
    	String naziv = null;
    	
    	try {
    		Connection conn = getConnection();    
    	    cs = conn.prepareCall(VRSTA_NAPLATE_NAZIV_SQL);

    	    cs.registerOutParameter(1, Types.VARCHAR);
    	    OracleUtils.setObjectToCallableStatement(cs, 2, vrstaNaplate.getGasId(), Types.NUMERIC);

    	    cs.execute();
    	    // Returned as read, so a NULL from VPPLA_NAZIV reaches the caller as null rather than
    	    // as an error.
    	    naziv = cs.getString(1);
    	    
    	    if (LOGGER.isDebugEnabled()) 
    	    	LOGGER.debug("Checking vrsta naplate naziv result: Naziv = " + naziv + "!");
    	    
    	    return naziv;
    	} catch (Exception e) {
    		if (LOGGER.isErrorEnabled()) 
    			LOGGER.error(e.getMessage(), e);
    		throw new ServiceException(BUNDLE.getString("error.nazivVrstePlacanja") + 
    				vrstaNaplate.getNaziv() +
    				"' \nGasID: " + vrstaNaplate.getGasId(), e);
    	} finally {
    		DbUtil.closeSafely(cs, rs);
    	}
    }
  
public boolean postojiRacun(Long org_jedinica, Long pka_racun_id) throws ServiceException{
	if (LOGGER.isDebugEnabled()) 
		LOGGER.debug("Checking racun");
	ResultSet rs = null;
	CallableStatement cs = null;
	Long callableResult = null;

	try {
		Connection conn = getConnection();
		cs = conn.prepareCall(VRATI_RACUN_SQL);
		int i = 1;

		// The inputs come first here, unlike PKARNK_ID_SQL, so the two out parameters sit at
		// positions 3 and 4.
		OracleUtils.setObjectToCallableStatement(cs, i++, org_jedinica, Types.NUMERIC);
		OracleUtils.setObjectToCallableStatement(cs, i++, pka_racun_id, Types.NUMERIC);

		cs.registerOutParameter(i++, Types.INTEGER);
		cs.registerOutParameter(i, Types.INTEGER);	    

		cs.execute();

		// Only out parameter 3 decides: nonzero gives true, while 0 or NULL (read as 0) gives
		// false; parameter 4 is registered but never read.
		callableResult = cs.getLong(3);
		if (0L != callableResult) {
			return true;
		}
		return false;
	} catch (Exception e) {
		if (LOGGER.isErrorEnabled()) 
			LOGGER.error(e.getMessage(), e);
		throw new ServiceException(BUNDLE.getString("error.racunNijeSnimljenUPka")
				, e);
	} finally {
		DbUtil.closeSafely(cs, rs);
	}
}
    
    
    public Long delete(String rnId) throws ServiceException {
    	// NE RADI
        return null;
    }
    
    
    public long insertRacun(RecRacun recRacun) throws ServiceException, SQLException, IllegalAccessException {
    	if (LOGGER.isDebugEnabled()) 
    		LOGGER.debug("Inserting racun: " + recRacun.getRbr());
    	
    	ResultSet rs = null;
    	CallableStatement cs = null;
    	Long racunId = -1L;

    	try {
    		Connection conn = getConnection();
    		// The call string is generated from the RecRacun class on every invocation and then
    		// bound from the given record.
    		String statement = OracleUtils.generateProcedureCall(INSERT_RACUN_SQL, RecRacun.class);
    		cs = conn.prepareCall(statement);
    		OracleUtils.createStatement(cs, recRacun);

    		// The id comes back through this named out parameter and is read with getLong once the
    		// call has executed; both loops below need it.
    		OracleUtils.registerOutParameters(cs, "PKARNK_ID_P", Types.VARCHAR);
    		cs.execute();
    		racunId = cs.getLong("PKARNK_ID_P");
        
    		if (LOGGER.isDebugEnabled()) 
    			LOGGER.debug("Racun inserted id = " + racunId + "!");
        
    		// The child rows are written only after the racun exists, each through its own
    		// statement. A ServiceException from insertPdv or insertStavkaZaRacun falls into the
    		// generic catch below and is wrapped again with the same message. An empty list skips
    		// its loop.
    		for (RecPorezStavka poreznaStavka : recRacun.getPorezi()) {
    			insertPdv(racunId, poreznaStavka);
    		}

    		for (RecPoreznaIsporukaStavka stavka : recRacun.getPorezneIsporuke()) {
    			insertStavkaZaRacun(stavka, racunId);
    		}
    	} catch (SQLException e) {
    		// A SQLException here comes only from the racun insert itself, and its vendor error
    		// code is copied onto the ServiceException for callers to inspect.
    		if (LOGGER.isErrorEnabled()) 
    			LOGGER.error(e.getMessage(), e);
    		ServiceException serviceException = new ServiceException(e.getMessage(), e);
    		serviceException.setSqlErrorCode(e.getErrorCode());
    		throw serviceException;
    	} catch (Exception e) {
    		if (LOGGER.isErrorEnabled()) 
    			LOGGER.error(e.getMessage(), e);
    		ServiceException serviceException = new ServiceException(e.getMessage(), e);
    		throw serviceException;
    	} finally {
    		DbUtil.closeSafely(cs, rs);
    	}
    	return racunId;
    }
    
    public long insertRacun(Kasa kasa, Racun racun, List<NaplataDataHolder> naplataDataHolders) throws ServiceException {
        return -1L;
    }

   
    /**
     * Upisuje stavku porezne isporuke za zadani racun u PKA.
     * @param stavka stavka porezne isporuke
     * @param racunId ID racuna u PKA
     * @throws ServiceException
     */
    private void insertStavkaZaRacun(RecPoreznaIsporukaStavka stavka, Long racunId) throws ServiceException {
    	if (LOGGER.isDebugEnabled()) 
    		LOGGER.debug("Inserting stavka:  " + stavka.getSifra() + "-" + stavka.getNaziv() + " za racun:" + stavka.getRacunId());
    	
    	ResultSet rs = null;
    	CallableStatement cs = null;

    	// Overwrites the racun id on the caller's record before binding, so the inserted row
    	// carries the id that insertRacun just obtained.
    	stavka.setRacunId(racunId);
    	
		try {
	    	Connection conn = getConnection();
	    	cs = conn.prepareCall(INSERT_STAVKA_SQL);
	    	OracleUtils.createStatement(cs, stavka);
	    	cs.execute();

	    	if (LOGGER.isDebugEnabled()) 
	    		LOGGER.debug("Stavka inserted, za ra\u010dun" + stavka.getRacunId() + "!");
    		
    	} catch (Exception e) {
    		if (LOGGER.isErrorEnabled()) 
    			LOGGER.error(e.getMessage(), e);
    		// The Oracle message is trimmed by UtilitiesText.removeExcessOraText before it is
    		// appended after the stavka naziv and the racun id.
    		throw new ServiceException(BUNDLE.getString("error.nijeMoguceUpisatiStavkuUPka") + 
    				stavka.getNaziv() + 
    				", za ra\u010dun ID:" +
    				stavka.getRacunId() + "'\n" + 
    				UtilitiesText.removeExcessOraText(e.getMessage()), e);
    	} finally {
    		DbUtil.closeSafely(cs, rs);
    	}
    }

    /**
     * Upisuje PDV stavku za zadani racun u PKA.
     * @param racunId ID racuna u PKA
     * @param pdvStavka PDV stavka
     * @throws ServiceException
     */
    private void insertPdv(Long racunId, RecPorezStavka pdvStavka) throws ServiceException {
    	LOGGER.info("Inserting PDV!");
    	CallableStatement cs = null;
  
    	// Sets the racun id on the record before createStatement binds it, as insertStavkaZaRacun
    	// does.
    	pdvStavka.setRacunId(racunId);
    	
		try {
	    	Connection conn = getConnection();
	    	cs = conn.prepareCall(INSERT_PDV_SQL);
	    	OracleUtils.createStatement(cs, pdvStavka);
	    	cs.execute();
	    	
	    	LOGGER.info("PDV inserted!");
    		
    	} catch (Exception e) {
    		if (LOGGER.isErrorEnabled()) 
    			LOGGER.error(e.getMessage(), e);
    		throw new ServiceException(BUNDLE.getString("error.insertPDV") + 
    				e.getMessage(), e);
    	} finally {
    		DbUtil.closeSafely(cs);
    	}
    }

    /**
     * Konvertira poslovnu godinu u String.
     * (sluzi za PKA)
     * @param racun sadrzi informaciju o poslovnoj godini
     * @return String predstavljanje poslovne godine
     */
    private String getPoslovnaGodina(Racun racun){
    	// Converted to text because PKARNK_ID takes the poslovna godina as a VARCHAR parameter.
    	return String.valueOf(racun.getGodina());
    }
    
    /**
     * Mijenja vrste placanja racuna vec upisanog u PKA.
     * @return broj azuriranih redaka
     */
    public long updateRacun(RecVrstaPlacanjaRacunUpdate recVrstaPlacanjaRacunUpdate) throws ServiceException {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Updating racun: " + recVrstaPlacanjaRacunUpdate);
        // The call string is generated from the RecVrstaPlacanjaRacunUpdate class, and
        // executeUpdate binds it from this record.
        return executeUpdate(OracleUtils.generateProcedureCall(UPDATE_RACUN_SQL, RecVrstaPlacanjaRacunUpdate.class), recVrstaPlacanjaRacunUpdate);
    }

    /**
     * Upisuje napojnicu racuna vec upisanog u PKA.
     * @return broj azuriranih redaka
     */
    public long updateNapojnica(RecNapojnica recNapojnica) throws ServiceException {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Updating napojnica: " + recNapojnica);
        // Same path as updateRacun, with the call string generated from the RecNapojnica class.
        return executeUpdate(OracleUtils.generateProcedureCall(UPDATE_NAPOJNICA_SQL, RecNapojnica.class), recNapojnica);
    }

    /**
     * Binds the record's annotated fields to the call and runs it; the count is what the driver
     * reports for the call.
     */
    private long executeUpdate(String statement, Object record) throws ServiceException {
        CallableStatement cs = null;
        try {
            Connection conn = getConnection();
            cs = conn.prepareCall(statement);
            // Binding relies on the record's class matching the class the statement was generated
            // from, which both callers ensure by passing matching pairs.
            OracleUtils.createStatement(cs, record);
            return cs.executeUpdate();
        } catch (SQLException e) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(e.getMessage(), e);
            ServiceException serviceException = new ServiceException(e.getMessage(), e);
            // The SQL error code is kept on the ServiceException, as in insertRacun; any other
            // exception is wrapped without a code.
            serviceException.setSqlErrorCode(e.getErrorCode());
            throw serviceException;
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(e.getMessage(), e);
            throw new ServiceException(e.getMessage(), e);
        } finally {
            DbUtil.closeSafely(cs);
        }
    }

}
