/*
 * Implements the rate lookup by calling two stored functions through the JDBC connection of the
 * current Hibernate session. Each method prepares an anonymous PL/SQL block whose first
 * placeholder receives a returned cursor. It executes the block, reads that cursor as a ResultSet
 * and maps each row by column position into a new object. Any exception is wrapped in
 * ServiceException, and the statement and result set are handed to DbUtil.closeSafely in finally.
 */
package hr.taltalix.pos.ui.prijepisTecaja;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.data.Valuta;
import hr.taltalix.pos.model.OracleUtils;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class TecajFinderImpl extends HibernateDaoSupport implements TecajFinder {

        private static final String SQL_FIND_BANKE = "begin ? := PRA_POS_PKA.FIND_BANKE(); end;";

        private static final String SQL_FIND_VALUTE = "begin ? := PRA_POS_PKA.FIND_VALUTE(?,?); end;";

        // Oracle cursor type (OracleTypes.CURSOR)
        private static final int ORACLE_CURSOR = -10;


        @Override
        public Collection<Valuta> findValute(Banka banka, Date date) throws ServiceException {

                ResultSet rs = null;
                CallableStatement call = null;
                
                try {
                        List<Valuta> result = new ArrayList<Valuta>();
                        call = getSession().connection().prepareCall(SQL_FIND_VALUTE);

                        // Parameter 1 must be registered as a cursor before execute so that
                        // getObject(1) can return it as a ResultSet.
                        call.registerOutParameter(1, ORACLE_CURSOR);
                        // The bank id is bound as NUMERIC. A null banka fails inside the try, so
                        // the error surfaces wrapped in ServiceException.
                        OracleUtils.setObjectToCallableStatement(call, 2, banka.getId(),Types.NUMERIC);
                        // The java.util.Date is converted to java.sql.Date through its millisecond
                        // value and bound as DATE.
                        OracleUtils.setObjectToCallableStatement(call, 3, new java.sql.Date(date.getTime()),Types.DATE);
                        call.execute();
                        rs = (ResultSet)call.getObject(1);
                        while (rs.next()) {
                                // Columns 1 and 2 are read as strings and column 3 as a BigDecimal
                                // rate. The passed bank is attached to each entry rather than read
                                // from the row.
                                result.add(new Valuta(banka, rs.getString(1), rs.getString(2), rs.getBigDecimal(3)));
                        }
                        // An empty cursor gives an empty list, not null.
                        return result;

                } catch (Exception ex) {
                        throw new ServiceException("Gre\u0161ka u TecajFinderu#findValuteAll()",ex);

                } finally {
                        DbUtil.closeSafely(call, rs);
                }

        }

        @Override
        public Collection<Banka> findBankeAll() throws ServiceException {
                ResultSet rs = null;
                CallableStatement call = null;
                
                try {
                        List<Banka> result = new ArrayList<Banka>();
                        call = getSession().connection().prepareCall(SQL_FIND_BANKE);

                        call.registerOutParameter(1, ORACLE_CURSOR);
                        call.execute();
                        rs = (ResultSet)call.getObject(1);
                        while (rs.next()) {
                                // Column 1 is the integer id and columns 2 and 3 are strings,
                                // passed in that order.
                                result.add(new Banka(rs.getInt(1), rs.getString(2), rs.getString(3)));
                        }
                        return result;

                } catch (Exception ex) {
                        throw new ServiceException("Gre\u0161ka u TecajFinderu#findBankeAll()",ex);

                } finally {
                        DbUtil.closeSafely(call, rs);
                }
        }

}
