package hr.taltalix.pos;

import hr.taltalix.common.ui.SplashScreen;
import hr.taltalix.orderman.framework.BaseStationFactory;
import hr.taltalix.pos.orderman.OrdermanApplicationServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Runs the program as PosMain does (database update, the whole context, KagApplication.run, where
 * the ORDERMAN licence is refused), then serves the handhelds from behind that check, the way
 * OrdermanApplicationServer.start does once the licence has passed: the base station on the port of
 * the Orderman settings. A tool for trying the Orderman jobs by hand; the licence stays refused.
 * <pre>
 * java -Dgnu.io.rxtx.SerialPorts=PORT ... hr.taltalix.pos.OrdermanIzaProvjereLicence [sifraKase]
 * </pre>
 */
public final class OrdermanIzaProvjereLicence {

    private OrdermanIzaProvjereLicence() {
    }

    public static void main(String[] args) throws Exception {
        String sifraKase = args.length > 0 ? args[0] : KagApplication.PREFERENCES.get(KagApplication.KEY_SIFRA_KASE, null);
        SplashScreen splashScreen = new SplashScreen("images/splash.png");
        splashScreen.splash();
        PosMain.updateDatabase();
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(PosMain.getConfigurationFiles());
        KagApplication application = (KagApplication) context.getBean("kagApplication");
        application.setSplashScreen(splashScreen);
        application.run(sifraKase, false);

        OrdermanApplicationServer server = (OrdermanApplicationServer) context.getBean("ordermanApplicationServer");
        if (server.isInitFinishedOK() || !OrdermanApplicationServer.isOrdermanOn(application.getKasa())) {
            System.out.println("Orderman is not set up for till " + sifraKase + " (or already runs)");
            return;
        }
        posluziIzaProvjere(server);
        System.out.println("Orderman served behind the licence check on " + OrdermanApplicationServer.PREFERENCES.get(OrdermanApplicationServer.ORDERMAN_PORT, null));
    }

    /**
     * What start() does past the licence check: the base station on the Orderman port with the
     * settings' speed and timeout, then serveApplication. The server must hold its KasaController.
     */
    public static void posluziIzaProvjere(OrdermanApplicationServer server) throws Exception {
        Preferences prefs = OrdermanApplicationServer.PREFERENCES;
        BaseStationFactory.setFinished(false);
        BaseStationFactory factory = BaseStationFactory.getInstance();
        factory.setCommPort(prefs.get(OrdermanApplicationServer.ORDERMAN_PORT, null));
        factory.setDefaultPortSpeedProvider(server);
        factory.setCommPortInitTimeout(5000);
        factory.setTimeouting(prefs.getBoolean(OrdermanApplicationServer.ORDERMAN_TIMEOUT_ENABLED, true),
                prefs.getInt(OrdermanApplicationServer.ORDERMAN_TIMEUT_VALUE, 25));
        Field baseStation = OrdermanApplicationServer.class.getDeclaredField("baseStation");
        baseStation.setAccessible(true);
        baseStation.set(server, factory.createBaseStation());
        Method serve = OrdermanApplicationServer.class.getDeclaredMethod("serveApplication");
        serve.setAccessible(true);
        serve.invoke(server);
    }
}
