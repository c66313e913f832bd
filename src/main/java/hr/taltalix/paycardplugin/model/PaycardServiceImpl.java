/*
 * Wraps calls to stored procedures in the PRA_POS_PKAKAR database package for pay-card payments:
 * card lookup, PIN checks, booking a payment or a card bill against a card, cancelling those
 * bookings, and voiding a Gantner wristband. Each public method follows the same pattern: it takes
 * a connection from the base class, prepares one callable statement, binds inputs in positional
 * order, registers out parameters after them, executes, and maps the outputs to a PayCard or to
 * DetaljNaplate entries. Bill and till data are looked up through the injected KasaService and
 * RacunService, which must be set before the save and storno methods run. Any failure is wrapped
 * in a ServiceException, and the statement is closed in every case.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.OracleUtils;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.Date;
import java.util.LinkedList;

import oracle.jdbc.OracleTypes;

public class PaycardServiceImpl extends AbstractOracleService implements PaycardService {

    /**
     * Five inputs (till, card number, PIN, timestamp, amount) followed by eight out parameters at
     * positions 6 to 13, which findPayCard reads back by fixed index.
     */
    private static final String PROVJERA_SQL = "{call PRA_POS_PKAKAR.PROVJERI_PKAKAR(?,?,?, ?,?,?, ?,?,?, ?,?,?, ?)}";

	/**
	 * Function call: position 1 receives the function result, positions 2 and 3 take the card id
	 * and node.
	 */
	private static final String TREBA_PIN_SQL = "{call ? := PRA_POS_PKAKAR.PKAKAR_TREBA_PIN(?,?)}";

	/**
	 * Same shape as TREBA_PIN_SQL plus the PIN as a third input at position 4.
	 */
	private static final String PIN_OK_SQL = "{call ? := PRA_POS_PKAKAR.PKAKAR_PIN_OK(?,?)}";

    /**
     * Eight inputs, then two out parameters at positions 9 and 10 (organisational unit id,
     * accommodation object id).
     */
    private static final String PUNI_PKAKARRNK_SQL = "{call PRA_POS_PKAKAR.PUNI_PKAKARRNK(?,?,?, ?,?,?, ?,?,?, ?)}";
    
    /**
     * Nine inputs, then one out parameter at position 10 that stornoRacun registers but never
     * reads.
     */
    private static final String STORNO_PKAKARRNK_SQL = "{call PRA_POS_PKAKAR.PONISTI_PKAKARRNK(?,?,?, ?,?,?, ?,?,?, ?)}";
    
    /**
     * Two inputs (till, card number) and two out parameters at positions 3 and 4, which are
     * registered but not read.
     */
    private static final String PONISTI_GANTNER_NARUKVICU_SQL = "{call PRA_POS_PKAKAR.PONISTI_GANTNER_NARUKVICU(?,?,?,?)}";

    /**
     * Same parameters as PrepaidRacun: 12 inputs (PKAKAR_ID_P .. IZN_POPUSTA_P), then 3 outputs at
     * positions 13 to 15 (PKAKARRNK_ID_P, ZMPOJR_ID_P, SO_ID_P).
     */
    private static final String PUNI_PKAKARRNK_PREPAID_SQL = "{call PRA_POS_PKAKAR.PUNI_PKAKARRNK_PREPAID(?,?,?, ?,?,?, ?,?,?, ?,?,?, ?,?,?)}";

    /**
     * Same fifteen-parameter layout as the prepaid call, so saveRacunKartice can bind either one.
     */
    private static final String PUNI_PKAKARRNK_NP_SQL = "{call PRA_POS_PKAKAR.PUNI_PKAKARRNK_NP(?,?,?, ?,?,?, ?,?,?, ?,?,?, ?,?,?)}";

    /**
     * Same parameters as PrepaidStornoRacun: 13 inputs (PKAKAR_BROJ_P .. IZN_POPUSTA_P), then the
     * storno card-bill id at position 14.
     */
    private static final String PONISTI_PKAKARRNK_PREPAID_SQL = "{call PRA_POS_PKAKAR.PONISTI_PKAKARRNK_PREPAID(?,?,?, ?,?,?, ?,?,?, ?,?,?, ?,?)}";

    /**
     * Same fourteen-parameter layout as the prepaid storno call, so stornoRacunKartice can bind
     * either one.
     */
    private static final String PONISTI_PKAKARRNK_NP_SQL = "{call PRA_POS_PKAKAR.PONISTI_PKAKARRNK_NP(?,?,?, ?,?,?, ?,?,?, ?,?,?, ?,?)}";

	
	
	/**
	 * Used to resolve a bill's till so its gas id can be bound; it must be injected before any
	 * save or storno method is called.
	 */
	private KasaService kasaService;
	
	/**
	 * Used to load the bill behind a payment and the cancelled bill behind a storno.
	 */
	private RacunService racunService;
    
    
    /**
     * Returns null when the procedure leaves the card id (position 6) empty, which callers can
     * treat as "card not found"; otherwise every output column is copied into the PayCard in
     * position order.
     */
    public PayCard findPayCard(Kasa kasa, String brojKartice, char[] pin, BigDecimal iznos) {
        CallableStatement cs = null;
        try {
            Connection conn = getConnection();
            cs = conn.prepareCall(PROVJERA_SQL); /* registered out parameter at the end */
            int index = 1;
            OracleUtils.setObjectToCallableStatement(cs, index++, kasa.getGasId(), OracleTypes.INTEGER);
            OracleUtils.setObjectToCallableStatement(cs, index++, brojKartice, OracleTypes.VARCHAR);
            // The char[] PIN becomes a String only for binding; a null PIN binds SQL NULL.
            OracleUtils.setObjectToCallableStatement(cs, index++, null != pin ? new String(pin) : null, OracleTypes.VARCHAR);
            OracleUtils.setTimestampToCallableStatement(cs, index++, new Date());
            OracleUtils.setObjectToCallableStatement(cs, index++, iznos, OracleTypes.NUMBER);
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            cs.registerOutParameter(index++, OracleTypes.VARCHAR);
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            // The last out parameter stays at index 13 without post-increment, matching the
            // thirteen placeholders.
            cs.registerOutParameter(index, OracleTypes.NUMBER);
            cs.execute();
            
            // Position 6 is the card id and decides whether any card is returned; positions 7 to
            // 13 are only read when it is present.
            Long id = getLong(cs.getBigDecimal(6));
            return null != id ? new PayCard(
                    id,
                    cs.getString(7),
                    getLong(cs.getBigDecimal(8)),
                    cs.getBigDecimal(9),
                    cs.getBigDecimal(10),
                    getLong(cs.getBigDecimal(11)),
                    getLong(cs.getBigDecimal(12)),
                    getLong(cs.getBigDecimal(13))
                    ) : null;
        } catch (Exception e) {
            // Any SQL or mapping error, including a null kasa, surfaces as ServiceException with
            // the cause attached.
            throw new ServiceException("Greška u PaycardServiceImpl#findPayCard()", e);
        } finally {
            zatvoriStatement(cs);
        }
    }    
    
    
    /**
     * Converts a nullable NUMBER to Long by truncating any fraction, so 12.7 becomes 12;
     * BigDecimal.longValue keeps only the low 64 bits for values out of range.
     */
    private Long getLong(BigDecimal bigDecimal) {
        return null != bigDecimal ? Long.valueOf(bigDecimal.longValue()) : null;
    }

    /**
     * Close errors are swallowed so a failing close in a finally block cannot replace the
     * exception already being thrown; only the statement is closed here.
     */
    private void zatvoriStatement(CallableStatement cs) {
        if (null != cs) {
            try {
                cs.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    
    /**
     * The kasa argument is not bound; only the card id and node reach the function.
     */
    public boolean isPotrebanPin(Kasa kasa, Long idKartice, String cvor) {
        CallableStatement cs = null;
        try {
            Connection conn = getConnection();
            cs = conn.prepareCall(TREBA_PIN_SQL); /* function result is the first parameter */
            int index = 1;
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            
            OracleUtils.setObjectToCallableStatement(cs, index++, idKartice, OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index, cvor, OracleTypes.VARCHAR);
            cs.execute();
            // Only a function result of exactly -1 means a PIN is required; 0, 1 or SQL NULL
            // (which getInt reports as 0) all yield false.
            return cs.getInt(1) == -1;
        } catch (Exception e) {
            throw new ServiceException("Greška u PaycardServiceImpl#isPotrebanPin()", e);
        } finally {
            zatvoriStatement(cs);
        }
    }

    
    /**
     * Asks the database to verify the PIN for a card on a given node; the kasa argument is not
     * bound.
     */
    public boolean isPinIspravan(Kasa kasa, Long idKartice, String cvor, char[] pin) {
        CallableStatement cs = null;
        try {
            Connection conn = getConnection();
            cs = conn.prepareCall(PIN_OK_SQL); /* function result is the first parameter */
            int index = 1;
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            
            OracleUtils.setObjectToCallableStatement(cs, index++, idKartice, OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, cvor, OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index, null != pin ? new String(pin) : null, OracleTypes.VARCHAR);
            cs.execute();
            // As with isPotrebanPin, -1 means the PIN matched and every other value means it did
            // not.
            return cs.getInt(1) == -1;
        } catch (Exception e) {
            throw new ServiceException("Greška u PaycardServiceImpl#isPinIspravan()", e);
        } finally {
            zatvoriStatement(cs);
        }
    }
    
    
    /**
     * The bill is loaded first so its till, year, sequence number and date can be bound alongside
     * the payment total; the returned details carry only the ids the procedure sends back.
     */
    public DetaljNaplate[] saveNaplataRacuna(NaplataRacuna naplata, Long idKartice, String cvor, char[] pin) {
        CallableStatement cs = null;
        try {
            Connection conn = getConnection();
            // Both lookups happen before the statement is prepared, so a missing bill or till
            // fails through the ServiceException path without a statement to close.
            Racun racun = racunService.findById(naplata.getRacunId());
            Kasa kasa = kasaService.findById(racun.getKasaId());
            cs = conn.prepareCall(PUNI_PKAKARRNK_SQL); /* registered out parameter at the end */
            int index = 1;
            
            OracleUtils.setObjectToCallableStatement(cs, index++, idKartice, OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, cvor, OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, null != pin ? new String(pin) : null, OracleTypes.VARCHAR);
            
            OracleUtils.setObjectToCallableStatement(cs, index++, kasa.getGasId(), OracleTypes.NUMBER);
            // Year and sequence number are bound as VARCHAR here, while saveRacunKartice binds the
            // same values as NUMBER.
            OracleUtils.setObjectToCallableStatement(cs, index++, racun.getGodina(), OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, racun.getRedniBrojRacuna(), OracleTypes.VARCHAR);
            OracleUtils.setDateToCallableStatement(cs, index++, racun.getDatum());
            OracleUtils.setObjectToCallableStatement(cs, index++, naplata.getTotal(), OracleTypes.NUMBER);
            
            // Positions 9 and 10 receive the organisational unit id and accommodation object id,
            // in that order.
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            cs.registerOutParameter(index, OracleTypes.NUMBER);
            
            cs.execute();
            // Null outputs are dropped by createDetalji, so the array can hold zero, one or two
            // entries.
            return createDetalji(
            		getLong(cs.getBigDecimal(9)),
            		getLong(cs.getBigDecimal(10)));
        } catch (Exception e) {
            throw new ServiceException("Greška u PaycardServiceImpl#saveNaplataRacuna()", e);
        } finally {
            zatvoriStatement(cs);
        }
    }
    
    /**
     * Builds the payment details in a fixed order, organisational unit before accommodation
     * object, skipping null ids; for example (5, null) yields one entry
     * PayCardOrganizacijskaJedinicaId = "5", and (null, null) yields an empty array.
     */
    private DetaljNaplate[] createDetalji(Long organizacijskaJedinicaId, Long smjestajniObjektId) {
    	
    	LinkedList<DetaljNaplate> detalji = new LinkedList<DetaljNaplate>();
    	
    	if (null != organizacijskaJedinicaId)
    		detalji.add(new DetaljNaplate("PayCardOrganizacijskaJedinicaId", Long.toString(organizacijskaJedinicaId)));
    	if (null != smjestajniObjektId)
    		detalji.add(new DetaljNaplate("PayCardSmjestajniObjektId", Long.toString(smjestajniObjektId)));
    	
    	// The typed array of exact size makes toArray fill it in place rather than allocate
    	// another.
    	return detalji.toArray(new DetaljNaplate[detalji.size()]);
    }
    
    /**
     * With an item, only that item's amount and product mark are booked; without one, the whole
     * bill total is booked and the mark is null.
     */
    public DetaljNaplate[] saveRacunPrepaid(Racun racun, Long idKartice, String cvor, char[] pin, Stavka stavka, Long cjenikGasId) {
        return saveRacunKartice(PUNI_PKAKARRNK_PREPAID_SQL, DetaljiNaplateEnum.PKA_KAR_RN_ID, racun, idKartice, cvor, pin,
                null != stavka ? stavka.getIznos() : racun.getTotal(), null != stavka ? stavka.getOznakaProizvoda() : null, cjenikGasId);
    }

    /**
     * Always books the whole bill total with no product mark.
     */
    public DetaljNaplate[] saveRacunNPCard(Racun racun, Long idKartice, String cvor, char[] pin, Long cjenikGasId) {
        return saveRacunKartice(PUNI_PKAKARRNK_NP_SQL, DetaljiNaplateEnum.PKA_KAR_NP_RN_ID, racun, idKartice, cvor, pin,
                racun.getTotal(), null, cjenikGasId);
    }

    /**
     * The till comes from the bill's Kasa. The returned card-bill id is put under rnIdDetalj,
     * ahead of the organisational unit and accommodation object details.
     */
    private DetaljNaplate[] saveRacunKartice(String sql, DetaljiNaplateEnum rnIdDetalj, Racun racun, Long idKartice, String cvor,
            char[] pin, BigDecimal iznos, Integer oznaka, Long cjenikGasId) {
        CallableStatement cs = null;
        try {
            Connection conn = getConnection();
            // Only the till is looked up here; the bill itself is passed in rather than loaded by
            // id.
            Kasa kasa = kasaService.findById(racun.getKasaId());
            cs = conn.prepareCall(sql); /* registered out parameters at the end */
            int index = 1;

            // Twelve inputs are bound in procedure order; after the last one index is 13, where
            // the out parameters start.
            OracleUtils.setObjectToCallableStatement(cs, index++, idKartice, OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, cvor, OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, null != pin ? new String(pin) : null, OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, kasa.getGasId(), OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, racun.getGodina(), OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, racun.getRedniBrojRacuna(), OracleTypes.NUMBER);
            OracleUtils.setDateToCallableStatement(cs, index++, racun.getDatum());
            OracleUtils.setObjectToCallableStatement(cs, index++, iznos, OracleTypes.NUMBER);
            // Oznaka may be null and is then bound as SQL NULL, as saveRacunNPCard and the no-item
            // prepaid case do.
            OracleUtils.setObjectToCallableStatement(cs, index++, oznaka, OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, cjenikGasId, OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, racun.getTotal(), OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, racun.getUkupanIznosPopust(), OracleTypes.NUMBER);

            // Out parameters land at 13 (card bill id), 14 (organisational unit id) and 15
            // (accommodation object id).
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            cs.registerOutParameter(index, OracleTypes.NUMBER);

            cs.execute();
            Long pkaKarRnId = getLong(cs.getBigDecimal(13));
            DetaljNaplate[] kartica = createDetalji(getLong(cs.getBigDecimal(14)), getLong(cs.getBigDecimal(15)));
            // Without a card bill id, only the unit and object details are returned, possibly none
            // at all.
            if (null == pkaKarRnId) {
                return kartica;
            }
            // The card bill id goes first: with outputs 900, 5 and null the result is [rnIdDetalj
            // = "900", PayCardOrganizacijskaJedinicaId = "5"].
            DetaljNaplate[] detalji = new DetaljNaplate[kartica.length + 1];
            detalji[0] = new DetaljNaplate(rnIdDetalj.getName(), Long.toString(pkaKarRnId));
            System.arraycopy(kartica, 0, detalji, 1, kartica.length);
            return detalji;
        } catch (Exception e) {
            throw new ServiceException("Greška u PaycardServiceImpl#saveRacunKartice()", e);
        } finally {
            zatvoriStatement(cs);
        }
    }

    /**
     * The prepaid storno reverses either one item's amount or the whole storno total, and takes
     * the product mark from the caller instead of from the item.
     */
    public DetaljNaplate[] stornoRacunPrepaid(Racun storno, String brojKartice, Long organizacijskaJedinicaId, Stavka stavka,
            Integer oznaka, Long cjenikGasId) {
        return stornoRacunKartice(PONISTI_PKAKARRNK_PREPAID_SQL, DetaljiNaplateEnum.STORNO_PKA_KAR_RN_ID, storno, brojKartice,
                organizacijskaJedinicaId, null != stavka ? stavka.getIznos() : storno.getTotal(), oznaka, cjenikGasId);
    }

    /**
     * Reverses the whole storno total with no product mark.
     */
    public DetaljNaplate[] stornoRacunNPCard(Racun storno, String brojKartice, Long organizacijskaJedinicaId, Long cjenikGasId) {
        return stornoRacunKartice(PONISTI_PKAKARRNK_NP_SQL, DetaljiNaplateEnum.STORNO_PKA_KAR_NP_RN_ID, storno, brojKartice,
                organizacijskaJedinicaId, storno.getTotal(), null, cjenikGasId);
    }

    /**
     * Binds the cancelled bill (through storno.getStornoId()) and the storno bill; the returned
     * storno card-bill id is put under rnIdDetalj.
     */
    private DetaljNaplate[] stornoRacunKartice(String sql, DetaljiNaplateEnum rnIdDetalj, Racun storno, String brojKartice,
            Long organizacijskaJedinicaId, BigDecimal iznos, Integer oznaka, Long cjenikGasId) {
        CallableStatement cs = null;
        try {
            Connection conn = getConnection();
            Kasa kasa = kasaService.findById(storno.getKasaId());
            // The storno bill points to the bill it cancels through getStornoId; that bill's year
            // and number are bound before the storno bill's own.
            Racun original = racunService.findById(storno.getStornoId());
            cs = conn.prepareCall(sql); /* registered out parameter at the end */
            int index = 1;

            OracleUtils.setObjectToCallableStatement(cs, index++, brojKartice, OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, organizacijskaJedinicaId, OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, kasa.getGasId(), OracleTypes.NUMBER);
            // Positions 4 and 5 identify the cancelled bill, 6 and 7 the storno bill; swapping
            // them would cancel against the wrong bill.
            OracleUtils.setObjectToCallableStatement(cs, index++, original.getGodina(), OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, original.getRedniBrojRacuna(), OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, storno.getGodina(), OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, storno.getRedniBrojRacuna(), OracleTypes.VARCHAR);
            OracleUtils.setDateToCallableStatement(cs, index++, storno.getDatum());
            OracleUtils.setObjectToCallableStatement(cs, index++, iznos, OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, oznaka, OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, cjenikGasId, OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, storno.getTotal(), OracleTypes.NUMBER);
            OracleUtils.setObjectToCallableStatement(cs, index++, storno.getUkupanIznosPopust(), OracleTypes.NUMBER);
            cs.registerOutParameter(index, OracleTypes.NUMBER);

            cs.execute();
            // After thirteen inputs index is 14, the single out parameter, so the same variable is
            // reused to read it back.
            Long stornoRnId = getLong(cs.getBigDecimal(index));
            // A null id yields an empty array rather than null, so callers can always iterate the
            // result.
            if (null == stornoRnId) {
                return new DetaljNaplate[0];
            }
            return new DetaljNaplate[] { new DetaljNaplate(rnIdDetalj.getName(), Long.toString(stornoRnId)) };
        } catch (Exception e) {
            throw new ServiceException("Greška u PaycardServiceImpl#stornoRacunKartice()", e);
        } finally {
            zatvoriStatement(cs);
        }
    }

    /**
     * Cancels a pay-card payment for a storno bill; no result is returned, and success means only
     * that the lookups and execute completed without an exception.
     */
    public void stornoRacun(Racun storno, String brojKartice, Long organizacijskaJedinicaId) {
        CallableStatement cs = null;
        try {
            Connection conn = getConnection();
            Kasa kasa = kasaService.findById(storno.getKasaId());
            cs = conn.prepareCall(STORNO_PKAKARRNK_SQL); /* registered out parameter at the end */
            int index = 1;
            
            OracleUtils.setObjectToCallableStatement(cs, index++, brojKartice, OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, organizacijskaJedinicaId, OracleTypes.NUMBER);
            
            OracleUtils.setObjectToCallableStatement(cs, index++, kasa.getGasId(), OracleTypes.NUMBER);
            // The cancelled bill is loaded between binds; if it cannot be found, the partly bound
            // statement is still closed in finally.
            Racun original = racunService.findById(storno.getStornoId());
            OracleUtils.setObjectToCallableStatement(cs, index++, original.getGodina(), OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, original.getRedniBrojRacuna(), OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, storno.getGodina(), OracleTypes.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, index++, storno.getRedniBrojRacuna(), OracleTypes.VARCHAR);
            OracleUtils.setDateToCallableStatement(cs, index++, storno.getDatum());
            OracleUtils.setObjectToCallableStatement(cs, index++, storno.getTotal(), OracleTypes.NUMBER);
            
            // The VARCHAR out parameter at position 10 is registered so the call matches the
            // procedure signature, but its value is not read.
            cs.registerOutParameter(index, OracleTypes.VARCHAR);
            
            cs.execute();
        } catch (Exception e) {
            // The cause's message is appended directly to the text, so it also appears in the
            // ServiceException message itself.
            throw new ServiceException("Greška u PaycardServiceImpl#stornoRacun()" + e.getMessage(), e);
        } finally {
            zatvoriStatement(cs);
        }
    }

    /**
     * Voids a wristband by till and card number; the two numeric outputs are registered for the
     * call but ignored.
     */
    public void ponistiGantnerNarukvicu(Kasa kasa, String brojKartice) {
        CallableStatement cs = null;
        try {
            Connection conn = getConnection();
            cs = conn.prepareCall(PONISTI_GANTNER_NARUKVICU_SQL); /* registered out parameter at the end */
            int index = 1;
            
            OracleUtils.setObjectToCallableStatement(cs, index++, kasa.getGasId(), OracleTypes.INTEGER);
            OracleUtils.setObjectToCallableStatement(cs, index++, brojKartice, OracleTypes.VARCHAR);
            cs.registerOutParameter(index++, OracleTypes.NUMBER);
            cs.registerOutParameter(index, OracleTypes.NUMBER);
            cs.execute();
        } catch (Exception e) {
            throw new ServiceException("Greška u PaycardServiceImpl#PonistiGantnerNarukvicu()", e);
        } finally {
            zatvoriStatement(cs);
        }
    }

    
	/**
	 * Setter injection: kasaService must be set before any save or storno method, all of which
	 * dereference it.
	 */
	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}


	/**
	 * Needed by saveNaplataRacuna, stornoRacunKartice and stornoRacun to load bills by id.
	 */
	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}    
    
    
}
