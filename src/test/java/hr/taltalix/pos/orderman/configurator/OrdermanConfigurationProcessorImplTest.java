/*
 * Checks that getAvailablePorts offers a port only once when the stored Orderman port is also one
 * the system reports. The test stores the first system port under orderman.port.id, counts it in
 * the processor's list, and then puts the key back as it was.
 */
package hr.taltalix.pos.orderman.configurator;

import static org.junit.Assert.assertEquals;

import gnu.io.CommPortIdentifier;
import hr.taltalix.pos.orderman.OrdermanApplicationServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

/**
 * The wizard's Orderman step offers each serial port once: the saved port joins the system's
 * ports only when the system does not list it.
 */
public class OrdermanConfigurationProcessorImplTest {

    @Test
    public void spremljeniPortSistemaPonudjenJednom() {
        @SuppressWarnings("unchecked")
        List<CommPortIdentifier> portovi = Collections.list(CommPortIdentifier.getPortIdentifiers());
        // Skips rather than fails on a machine with no serial ports, since there is then no system
        // port to store.
        Assume.assumeFalse("the system lists no serial port", portovi.isEmpty());
        String port = portovi.get(0).getName();
        // A null here means the key was unset, and the finally block uses that to choose between
        // removing the key and restoring the old value.
        String prije = OrdermanApplicationServer.PREFERENCES.get("orderman.port.id", null);
        OrdermanApplicationServer.PREFERENCES.put("orderman.port.id", port);
        try {
            List<String> ponudjeni = Arrays.asList(new OrdermanConfigurationProcessorImpl().getAvailablePorts());
            // Collections.frequency would give 2 if the stored port were added on top of the
            // identical system entry.
            assertEquals(ponudjeni.toString(), 1, Collections.frequency(ponudjeni, port));
        } finally {
            if (null == prije) {
                // Removed rather than put back as null, because Preferences.put throws on a null
                // value.
                OrdermanApplicationServer.PREFERENCES.remove("orderman.port.id");
            } else {
                OrdermanApplicationServer.PREFERENCES.put("orderman.port.id", prije);
            }
        }
    }
}
