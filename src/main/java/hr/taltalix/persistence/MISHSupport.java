package hr.taltalix.persistence;

import com.javaunderground.jdbc.JdbcConnectionProvider;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.DesEncrypter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.model.ContextSubjectProvider;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;

/**
 * Utility klasa za rad s MISH vezom, od konfiguracije do safe dohva^anja konekcije.
 */
public final class MISHSupport
{
    /** Kolekcija parametara MISH konekcije iz JVM konfiguracije. */
    public static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(MISHSupport.class);
    /**
     * Kljuc odluke o "nasoj vezi" ili "od klijenta".
     * @deprecated Zastarjeli kljuc.
     * @see {@link #CONNECTION_TYPE}
     */
    @Deprecated
    public static final String OBSOLETE_CONNECTION = "connection.use.current";
    /** Kljuc odluke o "nasoj vezi" ili "od klijenta". */
    public static final String CONNECTION_TYPE = "connection.type";
    /** Kljuc tipa rec-a. */
    public static final String REC_TYPE = "rec.type";
    /** Kljuc za adresu MISH poslu}itelja. */
    public static final String CONNECTION_SERVER = "connection.server";
    /** Kljuc za vrata MISH poslu}itelja. */
    public static final String CONNECTION_PORT = "connection.port";
    /** Kljuc za SID MISH poslu}itelja. */
    public static final String CONNECTION_SID = "connection.SID";
    /** Kljuc za korisnicko ime spajanja na MISH bazu. */
    public static final String CONNECTION_USERNAME = "connection.username";
    /** Kljuc za lozinku za spajanje na MISH bazu. */
    public static final String CONNECTION_PASSWORD = "connection.password";
    /** Kljuc za puno ime datoteke s maticnim podacima (URL). */
    public static final String CONNECTION_MATICNI_FILE = "connection.file.maticni";
    /** Kljuc za puno ime datoteke s prometnim podacima (URL). */
    public static final String CONNECTION_PROMETNI_FILE = "connection.file.prometni";
    /** Kljuc za valjani broj maticne datoteke. */
    public static final String CONNECTION_MATICNI_FILE_VALID_NUMBER = "connection.file.maticni.valid_number";
    /** Kljuc za eject skriptu. */
    public static final String EJECT_SCRIPT = "eject.script";
    /** Kljuc koji odre|uje üli se spajati sa service name ili sid.*/
    public static final String USE_SERVICE_NAME = "hibernate.connection.useServiceName";
    /** Prefiks kljuca za upit. */
    private static final String ASK = "ask";
    /** Zadnja otvorena MISH konekcija. */
    private static Connection connection = null;
    /** Lozinka kojom je otvorena zadnja MISH konekcija. */
    private static String connectionPassword = null;

    /**
     * Entitet dohva^anja konfiguracijske vrijednosti o tipu MISH konekcije.
     * @return Trenutna konfiguracija konekcije.
     */
    public static ConnectionType getCurrentConnectionType()
    {
        if (hasOldConnectionResolving())
        {
            upgradeToConnectionTypes();
        }
        return ConnectionType.valueOf(PREFERENCES.get(CONNECTION_TYPE, ConnectionType.POSTOJECA_VEZA.toString()));
    }

    /**
     * Entitet dohva^anja konfiguracijske vrijednosti o tipu rec-a.
     * @return Trenutni tip rec-a u konfiguraciji.
     */
    public static RecType getCurrentRecType()
    {
        return RecType.valueOf(PREFERENCES.get(REC_TYPE, RecType.MISH_REC.toString()));
    }

    /**
     * Entitet provjere obsoletne konfiguracije konekcije.
     * @return {@code true} ako postoji stara konfiguracija, {@code false} inace.
     */
    private static boolean hasOldConnectionResolving()
    {
        return PREFERENCES.get(OBSOLETE_CONNECTION, null) != null;
    }

    /**
     * Entitet nadogradnje stare konfiguracije na novi tip uporabe konekcije.
     */
    private static void upgradeToConnectionTypes()
    {
        boolean choice = PREFERENCES.getBoolean(OBSOLETE_CONNECTION, true);
        PREFERENCES.remove(OBSOLETE_CONNECTION);
        ConnectionType returnable;
        if (choice)
        {
            returnable = ConnectionType.POSTOJECA_VEZA;
        }
        else
        {
            returnable = ConnectionType.NOVA_VEZA;
        }
        PREFERENCES.put(CONNECTION_TYPE, returnable.toString());
    }

    /**
     * Entitet postava konekcije.
     * @param connectionType Nova vrijednost tipa konekcije.
     */
    public static void setConnectionType(final ConnectionType connectionType)
    {
        PREFERENCES.put(CONNECTION_TYPE, connectionType.toString());
    }

    /**
     * Entitet postave parametra tipa rec-a.
     * @param recType Vrijednost signalizacije tipa rec-a.
     */
    public static void setRecType(final RecType recType)
    {
        PREFERENCES.put(REC_TYPE, recType.toString());
    }

    /**
     * Entitet dohva^anja navedenog MISH poslu}itelja.
     * @return Adresa ili jednoznaèno ime poslu{itelja.
     */
    public static String getServer()
    {
        return PREFERENCES.get(CONNECTION_SERVER, "server");
    }

    /**
     * Entitet postave parametra adrese poslu~itelja.
     * @param server Ime ili ip adresa servera.
     */
    public static void setServer(final String server)
    {
        PREFERENCES.put(CONNECTION_SERVER, server);
    }

    /**
     * Entitet dohva^anja vrata porta na kojem se nalazi MISH baza na na{em poslu{itelju.
     * @return Vrata alocirana za MISH bazu.
     */
    public static String getPort()
    {
        return PREFERENCES.get(CONNECTION_PORT, "1521");
    }

    /**
     * Entitet postave parametra porta poslu~itelja.
     * @param port Vrata poslu~itelja.
     */
    public static void setPort(int port)
    {
        PREFERENCES.put(CONNECTION_PORT, String.valueOf(port));
    }

    /**
     * Entitet dohva^anja sid-a MISH sheme na na{em poslu{itelju.
     * @return SID sheme za MISH bazu.
     */
    public static String getSID()
    {
        return PREFERENCES.get(CONNECTION_SID, "ORCL");
    }

    /**
     * Entitet postave parametra SID-a za MISH connection.
     * @param sid Vrijednost SID-a za konekciju.
     */
    public static void setSID(final String sid)
    {
        PREFERENCES.put(CONNECTION_SID, sid);
    }

    /**
     * Entitet dohva^anja korisni~kog imena za spajanje na MISH bazu.
     * @return Korisni~ko ime.
     */
    public static String getUsername()
    {
        return PREFERENCES.get(CONNECTION_USERNAME, "");
    }

    /**
     * Entitet postave parametra username-a za MISH connection.
     * @param username Korisni~ko ime za konekciju.
     */
    public static void setUsername(final String username)
    {
        PREFERENCES.put(CONNECTION_USERNAME, username);
    }

    /**
     * Entitet dohva^anja okriptirane lozinke.
     * @return Dekriptirana lozinka za konekciju.
     */
    public static String getDecryptedPassword()
    {
        DesEncrypter crypter = new DesEncrypter();
        return crypter.decrypt(getPassword());
    }

    /**
     * Entitet dohva^anja enkriptirane lozinke putem PREFERENCES-a.
     * @return Enkriptirana lozinka.
     */
    public static String getPassword()
    {
        return PREFERENCES.get(CONNECTION_PASSWORD, "");
    }

    /**
     * Entitet postave parametra lozinke za MISH connection.
     * @param password Lozinka za konekciju koja se sprema enkriptirana.
     */
    public static void setPassword(final String password)
    {
        PREFERENCES.put(CONNECTION_PASSWORD, (new DesEncrypter()).encrypt(password));
    }

    /**
     * Koristi li se za MISH konekciju service name umjesto SID-a.
     */
    public static Boolean getUseServiceName()
    {
        return PREFERENCES.getBoolean(USE_SERVICE_NAME, false);
    }

    /**
     * Nova (nedijeljena) konekcija prema zadanoj MISH bazi; pozivatelj je sam zatvara.
     */
    public static Connection getNewConnection(final String server, final String port, final String sid,
                                              final String username, final String password, final Boolean useServiceName)
            throws SQLException
    {
        Connection newConnection = JdbcConnectionProvider.getConnection(getUrl(server, port, sid, useServiceName), username, password);
        newConnection.setAutoCommit(false);
        return newConnection;
    }

    /**
     * Stati~ki siguran dohva~ konekcije prema introspektiranoj bazi.
     * @return Konekcija ka MISH bazi.
     * @throws ProcessorException
     * @throws SQLException
     */
    public static Connection getConnection() throws ProcessorException, SQLException
    {
        return getConnection(getServer(), getPort(), getSID(), getUsername(), getDecryptedPassword());
    }

    /**
     * Stati~ki siguran dohva~ konekcije prema parametriziranoj bazi.
     * @param server Ime ili IP adresa poslu~itelja na kojem se nalazi MISH baza.
     * @param port Vrata na kojima je otvoren port za dohva~ konekcije ka MISH bazi.
     * @param sid Sid baze na koju se spajamo.
     * @param username Korisni~ko ime za MISH konekciju.
     * @param password Lozinka za MISH konekciju.
     * @return Konekcija ka MISH bazi.
     * @throws ProcessorException
     * @throws SQLException
     */
    public static Connection getConnection(final String server, final String port, final String sid,
                                           final String username, final String password)
            throws ProcessorException, SQLException
    {
        if (null == connection || connection.isClosed()
            || !connection.getMetaData().getURL().equalsIgnoreCase(getUrl(server, port, sid))
            || !connection.getMetaData().getUserName().equalsIgnoreCase(username)
            || !Objects.equals(password, connectionPassword))
        {
            DbUtil.closeSafely(connection);
            connection = JdbcConnectionProvider.getConnection(getUrl(server, port, sid), username, password);
            connectionPassword = password;
            connection.setAutoCommit(false);
        }
        return connection;
    }

    /**
     * Entitet dohva^anja hibernate URL-a za spajanje na konkretnu bazu putem servera, porta i SID-a.
     * @param server Ime ili IP adresa poslu~itelja.
     * @param port Port preko kojeg se spajamo na bazu s podacima MISH-a.
     * @param sid SID baze s podacima MISH-a.
     * @return URL koji je put do baze na poslu^itelju.
     */
    public static String getUrl(final String server, final String port, final String sid)
    {
        return getUrl(server, port, sid, getUseServiceName());
    }

    /**
     * Kao {@link #getUrl(String, String, String)}, ali s izricito zadanim nacinom spajanja (service name ili SID).
     */
    public static String getUrl(final String server, final String port, final String sid, final Boolean useServiceName)
    {
        String oldUrl = DbUtil.getProperty(Database.ORACLE, "hibernate.connection.url");
        String urlRegexp = DbUtil.getProperty(Database.ORACLE, "hibernate.connection.url.regexp");
        // ako je ukljucen service name, koriste se postavke URL-a za service name
        if (Boolean.TRUE.equals(useServiceName))
        {
            oldUrl = DbUtil.getProperty(Database.ORACLE, "hibernate.connection.service.url");
            urlRegexp = DbUtil.getProperty(Database.ORACLE, "hibernate.connection.service.url.regexp");
        }

        return collectUrl(oldUrl, urlRegexp, new String[]{server, port, sid});
    }

    /**
     * Stati~ki siguran upit provjere validacije konekcije.
     * @return {@code true} ako validni parametri za bazu daju uspje{nu provjeru, {@code false} inace.
     * @deprecated Zastarjela provjera konekcije.
     */
    @Deprecated
    public static boolean testConnection()
    {
        String server = PREFERENCES.get(CONNECTION_SERVER, null);
        String port = PREFERENCES.get(CONNECTION_PORT, null);
        String sid = PREFERENCES.get(CONNECTION_SID, null);
        String username = PREFERENCES.get(CONNECTION_USERNAME, null);
        try
        {
            testConnection(server, port, sid, username, getDecryptedPassword());
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Stati~ki siguran upit provjere validacije konekcije kojom se zna spajati korisnik.
     * @return {@code true} ako validni parametri za bazu daju uspje{nu provjeru, {@code false} inace.
     */
    public static boolean testMishConnection()
    {
        try
        {
            testConnection(getServer(), getPort(), getSID(), getUsername(), getDecryptedPassword());
            return true;
        }
        catch (SQLException | ProcessorException e)
        {
            return false;
        }
    }

    /**
     * Stati~ki siguran upit provjere validacije konekcije.
     * @param mishConnectionData mish konekcija u kojoj su postavljene nove vrijednosti, a koje nisu još sigurne da funkcioniraju
     * @return {@code true} ako validni parametri za bazu daju uspje{nu provjeru, {@code false} inace.
     */
    public static boolean testConnection(final MishConnectionData mishConnectionData)
    {

        try
        {
            String server = mishConnectionData.getServer();
            String port = mishConnectionData.getPort();
            String serviceName = mishConnectionData.getServiceName();
            String username = mishConnectionData.getUsername();
            String pass = mishConnectionData.getDecryptedPassword();

            testConnection(server, port, serviceName, username, pass);
            return true;
        }
        catch (SQLException | ProcessorException e)
        {
            return false;
        }
    }


    /**
     * Stati~ki siguran upit provjere validacije konekcije na parametrizirani pristup.
     * @param server Adresa poslu~itelja.
     * @param port Vrata na poslu~itelju kroz koja mu se pristupa.
     * @param sid Podloga na koju se spajamo i želimo provjeriti jesu li parametri valjani.
     * @param username Korisni~ko ime.
     * @param password Lozinka za provjeru.
     * @throws ProcessorException Ako upit ne vrati rezultat.
     * @throws SQLException Greãke pri spajanju ili izvr{avanju upita.
     */
    public static void testConnection(final String server, final String port, final String sid,
                                      final String username, final String password)
            throws ProcessorException, SQLException
    {
        Connection connection = getNewConnection(server, port, sid, username, password, getUseServiceName());
        PreparedStatement testStatement = null;
        ResultSet rs = null;
        try
        {
            // jednostavan dohvat podatka s podloge
            String testSQL = "select 1 from dual";
            testStatement = connection.prepareStatement(testSQL);
            rs = testStatement.executeQuery();
            if (!rs.next())
            {
                throw new ProcessorException("Pogre\u0161an upit");
            }
        }
        finally
        {
            DbUtil.closeSafely(connection, testStatement, rs);
        }
    }

    /**
     * Sklapa URL za pristup bazi zamjenom {@code i+1}-te grupe uzorka {@code i}-tim elementom liste.
     * @param url Izvorni URL u kojem se vr{e zamjene.
     * @param urlRegexp Uzorak cije se grupe u {@code url}-u zamjenjuju vrijednostima iz liste.
     * @param urlPartsList Lista parametara za uvrstiti u URL.
     * @return Izmijenjeni URL gotov za pristup bazi, ili {@code null} ako se uzorak ne podudara.
     */
    private static String collectUrl(String url, String urlRegexp, String[] urlPartsList)
    {
        Matcher matcher = Pattern.compile(urlRegexp).matcher(url);
        if (!matcher.find())
        {
            return null;
        }
        for (int i = 0; i < urlPartsList.length; i++)
        {
            int index = (i + 1);
            matcher = Pattern.compile(urlRegexp).matcher(url);
            if (matcher.find())
            {
                String text = urlPartsList[i];
                int start = matcher.start(index);
                int end = matcher.end(index);
                if (start > -1 && end > start)
                {
                    url = url.substring(0, start) + text + url.substring(end);
                }
            }
        }
        return url;
    }

    /**
     * Entitet dohva^anja punog imena datoteke s maticnim podacima iz konfiguracije.
     * @return Ime datoteke s maticnim podacima.
     */
    public static String getMaticniFilename()
    {
        return PREFERENCES.get(CONNECTION_MATICNI_FILE, null);
    }

    /**
     * Entitet dohva^anja punog imena datoteke s prometnim podacima iz konfiguracije.
     * @return Ime datoteke s prometnim podacima.
     */
    public static String getPrometniFilename()
    {
        return PREFERENCES.get(CONNECTION_PROMETNI_FILE, null);
    }

    /**
     * Entitet dohva^anja trenutnog imena korisnika za {@link #getAsk}.
     * @return Trenutni korisnik.
     */
    public static String getUser()
    {
        Subject subj = ContextSubjectProvider.getSubject();
        Set<Principal> principals = subj.getPrincipals();
        return (null != principals && !principals.isEmpty()) ? principals.iterator().next().getName() : null;
    }

    /**
     * Zaštitna postava parametra za upit.
     * @return Kljuc {@link #ASK} s dodanim imenom korisnika ako je dostupno, ili samo {@link #ASK} inace.
     */
    public static String getAsk()
    {
        String user = getUser();
        return ASK + ((null != user) ? ("." + user) : "");
    }

    /**
     * Provjerava je li trenutni tip konekcije postojeca veza.
     * @return {@code true} ako je, {@code false} inace.
     */
    public static boolean isCurrentConnection()
    {
        return getCurrentConnectionType().equals(ConnectionType.POSTOJECA_VEZA);
    }

    /**
     * Valjani broj maticne datoteke iz konfiguracije, zadano 1.
     * @return Valjani broj maticne datoteke.
     */
    public static Integer getMaticniFileValidNumber()
    {
        return PREFERENCES.getInt(CONNECTION_MATICNI_FILE_VALID_NUMBER, 1);
    }
}
