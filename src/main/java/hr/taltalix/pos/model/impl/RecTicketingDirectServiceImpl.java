/*
 * Opens, and in one case suspends, guest internet accounts by calling the PRA_POS_IP stored
 * procedures over JDBC callable statements on the connection from the inherited getConnection. The
 * four create methods share one thirteen-slot CREATE_ACCOUNT call: ten inputs bound in fixed
 * order, then three VARCHAR outputs read back at positions 11 to 13 and handed to an
 * InternetTicket factory method. The methods differ only in which inputs they fill (gratis flag 0
 * or -1, expiry date, duration, accommodation and guest ids) and in which factory they call. Any
 * failure is logged and rethrown as ServiceException, and the statement is closed in finally while
 * the connection is left open. The service also reports the connection types and rec type it
 * serves.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.model.data.persistence.ConnectionChooser;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.InternetTicket;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.model.OracleUtils;
import hr.taltalix.pos.model.RecTicketingService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Talks to the database directly through stored procedures, building InternetTicket objects from
 * the procedure outputs rather than from queried rows.
 */
public class RecTicketingDirectServiceImpl extends AbstractOracleService implements RecTicketingService, MishTypedDataService {
    /**
     * Supplies only the message prefix used by suspendAccount's error; the create methods build
     * their error text inline.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private static final Log LOGGER = LogFactory.getLog(RecTicketingDirectServiceImpl.class);
    
    /**
     * Thirteen placeholders: positions 1 to 10 are inputs bound in order by the create methods,
     * and 11 to 13 are outputs whose values feed the ticket factories.
     */
    private static final String CREATE_ACCOUNT_SQL = "begin PRA_POS_IP.CREATE_ACCOUNT(?,?,?,?,?,?,?,?,?,?,?,?,?); end;";
    /**
     * Eight placeholders: seven inputs followed by one NUMERIC output that suspendAccount returns.
     */
    private static final String SUSPEND_ACCOUNT_SQL = "begin PRA_POS_IP.SUSPEND_ACCOUNT(?,?,?,?,?,?,?,?); end;";
    
    private ConnectionChooser connectionChooser;
    private ArtikalCjenikaService artikalCjenikaService;
    private NaplataRacunaService naplataRacunaService;
    private RacunService racunService;
    
    /**
     * Binds the cash register's gas id and six ticket fields in the procedure's positional order,
     * runs the call and returns the numeric output; getInt yields 0 if the procedure leaves that
     * output as SQL NULL.
     */
    @Override
    public Integer suspendAccount(InternetTicket internetTicket, Long gasIdKase) throws ServiceException {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Suspending internet account: RBR:" + internetTicket.getRbrNarudzbe() + "Username:" +
                            internetTicket.getUsername());
        }
        ResultSet rs = null;
        CallableStatement cs = null;
        try {
            Connection conn = getConnection();          
            cs = conn.prepareCall(SUSPEND_ACCOUNT_SQL);
            // The counter advances after each bind, so the order of these calls must match the
            // procedure's parameter list exactly.
            int i = 1;
        	OracleUtils.setObjectToCallableStatement(cs, i++, gasIdKase, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, internetTicket.getGodina(), Types.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, i++, internetTicket.getRbrNarudzbe(), Types.VARCHAR);
            // The request date is converted to java.sql.Date via its millisecond value; a null
            // date throws here and ends up wrapped in ServiceException.
            OracleUtils.setTimestampToCallableStatement(cs, i++, new java.sql.Date(internetTicket.getDatumZahtjeva().getTime()));
            OracleUtils.setObjectToCallableStatement(cs, i++, internetTicket.getIdSmjestajnogObjekta(), Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, internetTicket.getKonobar(), Types.VARCHAR);
            OracleUtils.setObjectToCallableStatement(cs, i++, internetTicket.getUsername(), Types.VARCHAR);
            // i is not incremented here, so after seven inputs it stays 8 and the same index is
            // used for both registration and the read below.
            cs.registerOutParameter(i, Types.NUMERIC);
            cs.execute();           
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("Internet account suspended" + internetTicket.getUsername() + "!");
            }
            return cs.getInt(i);
        } catch (final Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            // The message reports the ticket's own idKase, which is a separate value from the
            // gasIdKase bound to the call.
            throw new ServiceException(BUNDLE.getString("error.internetTicketRBR") + internetTicket.getRbrNarudzbe() +
                    " Username: " + internetTicket.getUsername() + "("+internetTicket.getIdKase()+")", e);
        } finally {
            DbUtil.closeSafely(cs, rs);
        }
    }
    
    /**
     * Creates a postpaid account tied to an accommodation object and a guest: no order number, no
     * expiry and no duration are sent, gratis is 0, and the procedure's outputs complete the
     * ticket.
     */
    @Override
    public InternetTicket createGuestInternetAccount(Kasa kasa, Long gostId, Long smjestajniObjektId, String konobarPodaci) {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Creating internet account: SO id:" + smjestajniObjektId + "Gost Id:" + gostId);
        }
        ResultSet rs = null;
        CallableStatement cs = null;
        int gratis = 0;
        InternetTicket internetTicket = null;
        // One Date instance is both sent as the request time and stored in the ticket, so the
        // database row and the returned object carry the same instant.
        java.util.Date datumZahtjeva = new java.util.Date();
        // The year is sent and stored as text produced by String.valueOf.
        String godina = String.valueOf(kasa.getGodina());
        try {
            Connection conn = getConnection();          
            cs = conn.prepareCall(CREATE_ACCOUNT_SQL);
            int i = 1;
        	OracleUtils.setObjectToCallableStatement(cs, i++, kasa.getGasId(), Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, godina, Types.VARCHAR);
            // Order number slot is left null because this account is not linked to a receipt.
            OracleUtils.setObjectToCallableStatement(cs, i++, null, Types.VARCHAR);
            OracleUtils.setTimestampToCallableStatement(cs, i++, new java.sql.Date(datumZahtjeva.getTime()));
            OracleUtils.setObjectToCallableStatement(cs, i++, gratis, Types.NUMERIC);
            // Expiry and duration (slots 6 and 7) are null; slots 8 and 9 carry the accommodation
            // and guest ids instead.
            OracleUtils.setTimestampToCallableStatement(cs, i++, null);
            OracleUtils.setObjectToCallableStatement(cs, i++, null, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, smjestajniObjektId, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, gostId, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, konobarPodaci, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.execute();
            // Output indices 11 to 13 are hard-coded and match the three registrations above,
            // which follow the ten inputs.
            internetTicket = InternetTicket.createPostpaidInternetTicket(kasa.getId(),smjestajniObjektId, gostId, konobarPodaci,
            		godina, datumZahtjeva, cs.getString(11), cs.getString(12), cs.getString(13));
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("Internet account created" + internetTicket.getUsername() + "!");
            }
        } catch (final Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            // Unlike suspendAccount, this message is hard-coded Croatian text rather than a bundle
            // entry.
            throw new ServiceException("\nGreška kod kreiranja internet ticketa SO id: '" + smjestajniObjektId +
                    " Gost: " + gostId + "("+kasa.getSifra()+")", e);
        } finally {
            DbUtil.closeSafely(cs, rs);
        }
        // The catch always rethrows, so this return is reached only after the procedure ran and
        // the ticket was built.
        return internetTicket;
    }

    /**
     * Creates a free account for a receipt: gratis is -1, the receipt's order number and the given
     * expiry date are sent, and duration, accommodation and guest slots stay null.
     */
    @Override
    public InternetTicket createFreeRacunInternetAccount(Kasa kasa, Racun racun, java.util.Date datumIstekaTicketa, String konobarPodaci) {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Creating internet account: RBR:" + racun.getRedniBrojNarudzbe() + "Racun Id:" + racun.getId() );
        }
        ResultSet rs = null;
        CallableStatement cs = null;
        int gratis = -1;
        InternetTicket internetTicket = null;
        String godina = String.valueOf(kasa.getGodina());
        java.util.Date datumZahtjeva = new java.util.Date();
        try {
            Connection conn = getConnection();          
            cs = conn.prepareCall(CREATE_ACCOUNT_SQL);
            int i = 1;
        	OracleUtils.setObjectToCallableStatement(cs, i++, kasa.getGasId(), Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, godina, Types.VARCHAR);
            // The order number is converted with toString, so a receipt without one fails here
            // with a NullPointerException that the catch wraps.
            OracleUtils.setObjectToCallableStatement(cs, i++, racun.getRedniBrojNarudzbe().toString(), Types.VARCHAR);
            OracleUtils.setTimestampToCallableStatement(cs, i++, new java.sql.Date(datumZahtjeva.getTime()));
            OracleUtils.setObjectToCallableStatement(cs, i++, gratis, Types.NUMERIC);
            // A null expiry date fails on getTime and is wrapped like any other error.
            OracleUtils.setTimestampToCallableStatement(cs, i++, new java.sql.Date(datumIstekaTicketa.getTime()));
            OracleUtils.setObjectToCallableStatement(cs, i++, null, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, null, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, null, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, konobarPodaci, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.execute();
            // The returned ticket records the receipt id and order number alongside the three
            // procedure outputs.
            internetTicket = InternetTicket.createFreeInternetTicket(kasa.getId(),racun.getId(), godina, racun.getRedniBrojNarudzbe(),datumIstekaTicketa, datumZahtjeva, konobarPodaci, cs.getString(11), cs.getString(12), cs.getString(13));
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("Internet account created" + internetTicket.getUsername() + "!");
            }
        } catch (final Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            throw new ServiceException("\nGreška kod kreiranja internet ticketa RBR: '" + racun.getRedniBrojNarudzbe() +
                    " Racun: " + racun.getId() + "("+kasa.getSifra()+")", e);
        } finally {
            DbUtil.closeSafely(cs, rs);
        }
        return internetTicket;
    }

    /**
     * Creates a free account not tied to any receipt: the order number slot gets 0, gratis is -1,
     * and the ticket is built with a null receipt id and order number 0.
     */
    @Override
    public InternetTicket createFreeInternetAccount(Kasa kasa, java.util.Date datumIstekaTicketa, String konobarPodaci) {
        // This timestamp is used only in the log and error text; the request time sent to the
        // database is taken separately below and can differ by a few milliseconds.
        java.util.Date date = new java.util.Date();
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Creating free internet account: RBR:" + date );
        }
        ResultSet rs = null;
        CallableStatement cs = null;
        int gratis = -1;
        InternetTicket internetTicket = null;
        String godina = String.valueOf(kasa.getGodina());
        java.util.Date datumZahtjeva = new java.util.Date();
        try {
            Connection conn = getConnection();          
            cs = conn.prepareCall(CREATE_ACCOUNT_SQL);
            int i = 1;
        	OracleUtils.setObjectToCallableStatement(cs, i++, kasa.getGasId(), Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, godina, Types.VARCHAR);
            // The integer 0 is bound with the VARCHAR type code, as the procedure expects text in
            // this slot.
            OracleUtils.setObjectToCallableStatement(cs, i++, 0, Types.VARCHAR);
            OracleUtils.setTimestampToCallableStatement(cs, i++, new java.sql.Date(datumZahtjeva.getTime()));
            OracleUtils.setObjectToCallableStatement(cs, i++, gratis, Types.NUMERIC);
            OracleUtils.setTimestampToCallableStatement(cs, i++, new java.sql.Date(datumIstekaTicketa.getTime()));
            OracleUtils.setObjectToCallableStatement(cs, i++, null, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, null, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, null, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, konobarPodaci, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.execute();
            // Passing null as the receipt id and 0 as the order number keeps this ticket
            // distinguishable from receipt-linked free tickets.
            internetTicket = InternetTicket.createFreeInternetTicket(kasa.getId(), null, godina, 0, datumIstekaTicketa, datumZahtjeva, konobarPodaci, cs.getString(11), cs.getString(12), cs.getString(13));
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("Internet account created" + internetTicket.getUsername() + "!");
            }
        } catch (final Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            // The receipt part of the message is always 0, since there is no receipt here.
            throw new ServiceException("\nGreška kod kreiranja free internet ticketa '" + date +
                    " Racun: " + 0 + "("+kasa.getSifra()+")", e);
        } finally {
            DbUtil.closeSafely(cs, rs);
        }
        return internetTicket;
    }

    /**
     * Creates a prepaid account for a receipt line: gratis is 0, the duration goes into slot 7,
     * and expiry, accommodation and guest slots stay null.
     */
    @Override
    public InternetTicket createPrepaidInternetAccount(Kasa kasa, Racun racun, Stavka stavka, Integer trajanje, String konobarPodaci) {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Creating internet account: RBR:" + racun.getRedniBrojNarudzbe() + "Racun Id:" + racun.getId() );
        }
        ResultSet rs = null;
        CallableStatement cs = null;
        int gratis = 0;
        InternetTicket internetTicket = null;
        String godina = String.valueOf(kasa.getGodina());
        java.util.Date datumZahtjeva = new java.util.Date();
        try {
            Connection conn = getConnection();          
            cs = conn.prepareCall(CREATE_ACCOUNT_SQL);
            int i = 1;
        	OracleUtils.setObjectToCallableStatement(cs, i++, kasa.getGasId(), Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, godina, Types.VARCHAR);
            // The order number is passed as an object with the VARCHAR type code, without the
            // toString used in createFreeRacunInternetAccount.
            OracleUtils.setObjectToCallableStatement(cs, i++, racun.getRedniBrojNarudzbe(), Types.VARCHAR);
            OracleUtils.setTimestampToCallableStatement(cs, i++, new java.sql.Date(datumZahtjeva.getTime()));
            OracleUtils.setObjectToCallableStatement(cs, i++, gratis, Types.NUMERIC);
            OracleUtils.setTimestampToCallableStatement(cs, i++, null);
            // The duration is bound as NUMERIC; a null value is passed on to the procedure rather
            // than rejected here.
            OracleUtils.setObjectToCallableStatement(cs, i++, trajanje, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, null, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, null, Types.NUMERIC);
            OracleUtils.setObjectToCallableStatement(cs, i++, konobarPodaci, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.registerOutParameter(i++, Types.VARCHAR);
            cs.execute();
            // The receipt line id is not sent to the procedure; it is used only here, in the
            // ticket, and in the error message.
            internetTicket = InternetTicket.createPrepaidInternetTicket(kasa.getId(), racun.getId(), stavka.getId(), godina, racun.getRedniBrojNarudzbe(), trajanje, datumZahtjeva, konobarPodaci, cs.getString(11), cs.getString(12), cs.getString(13));
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("Internet account created" + internetTicket.getUsername() + "!");
            }
        } catch (final Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            throw new ServiceException("\nGreška kod kreiranja internet ticketa RBR: '" + racun.getRedniBrojNarudzbe() +
                    " Stavka: " + stavka.getId() + "("+kasa.getSifra()+")" , e);
        } finally {
            DbUtil.closeSafely(cs, rs);
        }
        return internetTicket;
    }


    /**
     * Returns a fixed-size list of the four connection types this implementation accepts; callers
     * cannot add or remove entries.
     */
    @Override
    public Collection<ConnectionType> getConnectionType() {
        return Arrays.asList(new ConnectionType[] {
                ConnectionType.FILE,
                ConnectionType.NOVA_VEZA,
                ConnectionType.POSTOJECA_VEZA,
                ConnectionType.UNDEFINED});
    }
    
    /**
     * Declares MISH_REC as the only rec type this service handles.
     */
    @Override
    public Collection<RecType> getRecType() {
        return Arrays.asList(new RecType[] {
                RecType.MISH_REC });
    }
    
    /**
     * Returns the card number payment detail's value, or null when the payment has no such detail.
     */
    private String getOpis2(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.BROJ_KARTICE.getName());
        return null == detalj ? null : detalj.getVrijednost();
    }
    
    /**
     * Returns the guest id parsed from the payment detail, or null when the detail is absent; a
     * non-numeric value throws NumberFormatException.
     */
    private Long getGostId(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.GOST_ID.getName());
        return null == detalj ? null : Long.parseLong(detalj.getVrijednost());
    }
    
    /**
     * Requires the organisational unit detail to exist: there is no null check as in the two
     * helpers above, so a missing detail surfaces as a NullPointerException and a bad value as
     * NumberFormatException.
     */
    private Long getOrganizacijskaJedinicaId(NaplataRacuna naplata) throws ServiceException {
        return Long.parseLong(naplata.getDetaljById(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName()).getVrijednost());
    }
}
