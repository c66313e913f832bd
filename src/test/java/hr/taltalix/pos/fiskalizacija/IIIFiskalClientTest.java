/*
 * Exercises IIIFiskalClient against a live fiscalization service. setUp reads server and port from
 * the same preference node the client uses and builds a client with them. Each test then calls the
 * status or submission methods and checks the reply. The tests need a reachable service at that
 * address; connection failures surface as IIIFiskalException.
 */
package hr.taltalix.pos.fiskalizacija;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalPorez;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalniRacun;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.prefs.Preferences;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class IIIFiskalClientTest {

    IIIFiskalClient fiskalClient;

    private final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(IIIFiskalClient.class);
    private String server;
    private int port;

    @Before
    public void setUp() {
        server = PREFERENCES.get("server", "");
        // Defaults to port 8080, unlike the client's own fallback of 0.
        port = PREFERENCES.getInt("port", 8080);
        fiskalClient = new IIIFiskalClient(server, port);
    }

    @Test
    public void testIsOnlineI3FiskalSuccess() {
        Assert.assertTrue(fiskalClient.isIIIFiskalOnline());
    }

    @Test
    public void testIsOnlinePoreznaFiskalSuccess() {
        Assert.assertTrue(fiskalClient.isPoreznaFiskalOnline());
    }

    /**
     * Passes only if the call throws IIIFiskalException, as execute does when the host is unknown
     * or refuses the connection. The fail line runs only if no exception occurred.
     */
    @Test(expected = IIIFiskalException.class)
    public void testWrongPort() {
        fiskalClient = new IIIFiskalClient("devserver.example", 9081);

        fiskalClient.isIIIFiskalOnline();
        Assert.fail("mora javiti gresku!");
    }

    @Test
    public void testSlanjeFiskalnogRacunaSuccess() {
        IIIFiskalniRacun fiskalniRacun = createFiskalniRacun();
        // Each submission test sends the receipt from createFiskalniRacun, so the tests differ
        // only in what they assert about the reply.
        IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacun(fiskalniRacun);
        // Success means isErrorResponse is false, so a reply carrying I090 would still pass.
        Assert.assertFalse(response.isErrorResponse());
        junit.framework.Assert.assertNotNull(response.getJir());
        junit.framework.Assert.assertNotNull(response.getIdPoruke());
        junit.framework.Assert.assertNotNull(response.getZastitniKod());
    }

    @Test
    public void testSlanjeParagonFiskalnogRacunaSuccess() {
        IIIFiskalniRacun fiskalniRacun = createFiskalniRacun();
        IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacun(fiskalniRacun);
        Assert.assertFalse(response.isErrorResponse());
        junit.framework.Assert.assertNotNull(response.getJir());
        junit.framework.Assert.assertNotNull(response.getIdPoruke());
        junit.framework.Assert.assertNotNull(response.getZastitniKod());

    }


    @Test
    public void testSlanjeFiskalnogRacunaFail() {
        IIIFiskalniRacun fiskalniRacun = createFiskalniRacun();

        IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacun(fiskalniRacun);
        System.out.println(response);
        // Passes for any error code other than I090, since isErrorResponse decides.
        junit.framework.Assert.assertTrue("Mora javiti gresku da je krivi Oib!", response.isErrorResponse());
        junit.framework.Assert.assertNotNull(response.getSifraGreske());
        junit.framework.Assert.assertNotNull(response.getPoruka());
    }

    @Test
    public void testSlanjeNaknadnaDostava() {
        IIIFiskalniRacun fiskalniRacun = createFiskalniRacun();
        final String zki = "6d64e01c15db9c61efa706787caebc43";

        final IIIFiskalResponse response = fiskalClient.posaljiFiskalniRacun(fiskalniRacun);
        junit.framework.Assert.assertTrue("Mora javiti gresku da mora biti isti ZKI!", response.isErrorResponse());
        junit.framework.Assert.assertNotNull(response.getJir());
        // The protective code in the reply must equal the expected code for the deferred delivery.
        junit.framework.Assert.assertEquals("Zki mora biti isti", "6d64e01c15db9c61efa706787caebc43", response.getZastitniKod());

    }
    
    public IIIFiskalniRacun createFiskalniRacun() {
        return new IIIFiskalniRacun();
    }
    
    private Racun createRacun() {
        Racun racun = new Racun();
        racun.setDatumVrijeme(new Date());
        racun.setRedniBrojRacuna(12345);
        racun.setKonobarOib("01234567890");
        // Scales 30 to 30.00; DOWN never changes an integer value.
        racun.setTotal(new BigDecimal(30).setScale(2, RoundingMode.DOWN));
        return racun;
    }

    private Kasa createKasa() {
        Kasa kasa = new Kasa();
        kasa.setSifra("12");
        kasa.setOibObveznika("12345678901");
        // Stores the enum constant name, HR, as text.
        kasa.setOznakaFiskalnogSustava(OznakaFiskalnogSustava.HR.toString());
        kasa.setOznakaPoslovnogProstora("POSL1");
        kasa.setFiskalizacijaEnabled(new Date());
        kasa.setDatum(new Date());
        kasa.setUSustavuPdv(true);
        return kasa;

    }
    /**
     * Fixture amounts are rate times base: 25% of 10.00 is 2.50, 10% is 1.00 and 0% is 0.00.
     */
    private Collection<FiskalniPorez> getPdv() {
        Collection<FiskalniPorez> pdv = new ArrayList<FiskalniPorez>();
        pdv.add(new IIIFiskalPorez("25.00", "10.00", "2.50"));
        pdv.add(new IIIFiskalPorez("10.00", "10.00", "1.00"));
        pdv.add(new IIIFiskalPorez("0.00", "10.00", "0.00"));

        return pdv;
    }

    private Collection<FiskalniPorez> getPnp() {
        Collection<FiskalniPorez> pnp = new ArrayList<FiskalniPorez>();
        // 3% of a 10.00 base gives 0.30.
        pnp.add(new IIIFiskalPorez("3.00", "10.00", "0.30"));
        return pnp;
    }


}
