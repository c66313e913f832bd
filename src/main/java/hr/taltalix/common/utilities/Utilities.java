package hr.taltalix.common.utilities;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.swing.text.JTextComponent;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opce pomocne metode: oznacavanje teksta pri fokusu, MD5 sazetak lozinke i MAC adresa racunala.
 */
public final class Utilities {

    private static final Log LOG = LogFactory.getLog(Utilities.class);

    /**
     * Pri dobivanju fokusa oznaci cijeli tekst polja, tako da ga prvi upisani znak zamijeni.
     */
    public static final FocusListener SELECT_ON_FOCUS_LISTENER = new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
            if (e.getComponent() instanceof JTextComponent) {
                ((JTextComponent) e.getComponent()).selectAll();
            }
        }
    };

    private Utilities() {
    }

    /**
     * MD5 sazetak teksta (UTF-8) kao 32 heksadecimalna znaka malim slovima; null ostaje null.
     */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        return DigestUtils.md5Hex(text);
    }

    /**
     * MAC adresa mreznog sucelja ovog racunala (najprije sucelja lokalne adrese, inace prvog sucelja
     * koje ima hardversku adresu) u obliku XX-XX-XX-XX-XX-XX; prazan tekst ako je nema.
     */
    public static String getMacAddress() {
        try {
            NetworkInterface ni = null;
            try {
                ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            } catch (UnknownHostException e) {
                LOG.debug("Lokalna adresa nije dostupna", e);
            }
            byte[] mac = ni != null ? ni.getHardwareAddress() : null;
            if (mac == null) {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (mac == null && interfaces != null && interfaces.hasMoreElements()) {
                    NetworkInterface candidate = interfaces.nextElement();
                    if (!candidate.isLoopback()) {
                        mac = candidate.getHardwareAddress();
                    }
                }
            }
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                if (i > 0) {
                    sb.append('-');
                }
                sb.append(String.format("%02X", mac[i]));
            }
            return sb.toString();
        } catch (SocketException e) {
            LOG.warn("MAC adresa nije dostupna", e);
            return "";
        }
    }
}
