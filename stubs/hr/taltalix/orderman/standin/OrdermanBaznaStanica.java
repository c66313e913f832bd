package hr.taltalix.orderman.standin;

import hr.taltalix.orderman.driver.AcknowledgerClient;
import hr.taltalix.orderman.driver.DLEAppendStream;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.driver.TelegramReceiver;
import hr.taltalix.orderman.driver.TelegramSender;
import hr.taltalix.orderman.framework.MenuCardIntrospector;
import hr.taltalix.orderman.framework.SpecialScancodes;
import hr.taltalix.orderman.framework.TouchIntrospector;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.orderman.framework.gui.OmanToolbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Orderman base station (the radio router on the till's serial line) with one
 * handheld behind it, for trying the Orderman jobs without the devices.
 * <p>
 * It starts socat, which makes a pseudo-terminal pair: the program opens the first end as its
 * Orderman port (the wizard's Orderman step), the stand-in the second. Both sides speak the
 * project's own telegrams through the driver classes (TelegramReceiver, AcknowledgerClient,
 * TelegramSender over DLEAppendStream): the router probe is answered with the station's serial,
 * the reset with a host login (repeated until the till acknowledges it), every telegram with an
 * acknowledgement from its addressee. The handheld's screen telegrams are decoded into what the
 * screen shows (window, buttons, text, lists, message box, numeric pad); the belt printer's text
 * goes to a file.
 * </p>
 * The tester makes the handheld act with one command a line, typed on stdin or sent to the
 * control port on localhost: on, off, key SCAN KEY, type TEXT, press CAPTION, drag CAPTION
 * right|left|up|down, wedel CAPTION right|left (a swipe), menu SCANCODE (a menu-card key), numpad DIGITS, list N[xQTY] ..., listx,
 * ok|yes|no|cancel, x (the toolbar's X), card DATA, screen.
 * <pre>
 * OrdermanBaznaStanica PORT CONTROL_PORT [BELT_FILE]
 * </pre>
 */
public class OrdermanBaznaStanica extends AcknowledgerClient {

    public static final int SERIJSKI_BROJ_STANICE = 0x0101;
    public static final int SERIJSKI_BROJ_UREDJAJA = 0x0203;

    private final TelegramSender sender = new TelegramSender();
    private final TelegramReceiver receiver = new TelegramReceiver();
    private final Ekran ekran = new Ekran();
    private final File belt;
    private Process socat;
    private int brojTelegrama;
    private volatile int hostLogin = -1;

    public OrdermanBaznaStanica(File belt) {
        this.belt = belt;
        setSender(sender);
    }

    /** Makes the pair PORT / PORT-stanica with socat and starts answering on the second end. */
    public void start(String port) throws IOException, InterruptedException {
        File kraj = new File(port + "-stanica");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + kraj)
                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        for (int i = 0; i < 50 && !(new File(port).exists() && kraj.exists()); i++) {
            Thread.sleep(100);
        }
        sender.setOutputStream(new DLEAppendStream(new FileOutputStream(kraj)));
        receiver.setInputStream(new FileInputStream(kraj));
        receiver.setReceiverClient(this);
        Thread thread = new Thread(receiver, "OrdermanBaznaStanica");
        thread.setDaemon(true);
        thread.start();
        ispis("stanica " + Integer.toHexString(SERIJSKI_BROJ_STANICE) + " na " + port);
    }

    public void stop() {
        receiver.stop();
        if (null != socat) {
            socat.destroy();
        }
    }

    @Override
    public void telegramReceived(Telegram telegram) {
        super.telegramReceived(telegram);
        OmanInstruction instr = telegram.getInstruction();
        int[] data = telegram.getInstructionData();
        if (OmanInstruction.ROUTER_CMD_INSTR == instr && data.length > 0 && data[0] == 0x81) {
            posalji(SERIJSKI_BROJ_STANICE, OmanInstruction.XMT_ROUTER_INSTR, new int[]{0x81});
        } else if (OmanInstruction.ROUTER_CMD_INSTR == instr && data.length > 0 && data[0] == 0x00) {
            prijavaNaKasu();
        } else if (OmanInstruction.ACK_INSTR == instr) {
            if (telegram.getTelegramNumber() == hostLogin && telegram.getSerialNumber() == SERIJSKI_BROJ_STANICE) {
                hostLogin = -1;
                ispis("kasa je potvrdila prijavu stanice");
            }
        } else if (OmanInstruction.ASCII_SCREEN_INSTR == instr && telegram.getSerialNumber() == SERIJSKI_BROJ_UREDJAJA) {
            synchronized (ekran) {
                ekran.obradi(data);
                ekran.notifyAll();
            }
        } else if (OmanInstruction.NAK_INSTR != instr) {
            ispis("telegram " + instr + " za " + Integer.toHexString(telegram.getSerialNumber()));
        }
    }

    /** After a reset the station logs in to the host, again every second until acknowledged. */
    private void prijavaNaKasu() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                hostLogin = 0;
                while (hostLogin != -1) {
                    hostLogin = posalji(SERIJSKI_BROJ_STANICE, OmanInstruction.HOST_LOGIN_INSTR, new int[0]);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "HostLogin");
        thread.setDaemon(true);
        thread.start();
    }

    private int posalji(int serial, OmanInstruction instr, int[] data) {
        sender.lock();
        try {
            int broj = brojTelegrama;
            brojTelegrama = (brojTelegrama + 1) % 250;
            sender.reset();
            sender.setSerial(serial);
            sender.setInstruction(instr);
            sender.setInstructionData(data);
            sender.setTelegramNumber(broj);
            sender.transmit();
            return broj;
        } finally {
            sender.unlock();
        }
    }

    private void tipke(OmanInstruction instr, int... parovi) {
        int[] data = new int[parovi.length + 1];
        System.arraycopy(parovi, 0, data, 1, parovi.length);
        posalji(SERIJSKI_BROJ_UREDJAJA, instr, data);
    }

    /** Runs one tester command and returns what it answers. */
    public String izvrsi(String linija) {
        String[] r = linija.trim().split("\\s+", 2);
        String naredba = r[0].toLowerCase();
        String arg = r.length > 1 ? r[1] : "";
        if ("on".equals(naredba)) {
            // MAX handheld (option bit 6) with bluetooth (bit 3), card reader in the second option byte
            int[] data = new int[21];
            data[0] = 0x02;
            data[1] = 0x01;
            data[2] = 0x48;
            data[20] = 0x01;
            posalji(SERIJSKI_BROJ_UREDJAJA, OmanInstruction.ORDERMAN_POWER_ON_INSTR, data);
        } else if ("off".equals(naredba)) {
            posalji(SERIJSKI_BROJ_UREDJAJA, OmanInstruction.ORDERMAN_POWER_OFF_INSTR, new int[0]);
        } else if ("key".equals(naredba)) {
            String[] k = arg.split("\\s+");
            tipke(OmanInstruction.KEYB_INSTR, Integer.decode(k[0]), Integer.decode(k[1]));
        } else if ("type".equals(naredba)) {
            for (char c : arg.toCharArray()) {
                tipke(OmanInstruction.KEYB_INSTR, 0, c);
            }
        } else if ("press".equals(naredba) || "drag".equals(naredba) || "wedel".equals(naredba)) {
            String smjer = "";
            if (!"press".equals(naredba)) {
                smjer = arg.substring(arg.lastIndexOf(' ') + 1);
                arg = arg.substring(0, arg.lastIndexOf(' '));
            }
            Integer key;
            synchronized (ekran) {
                key = ekran.tipka(arg);
            }
            if (null == key) {
                return "nema na ekranu: " + arg;
            }
            int tip = "right".equals(smjer) ? TouchIntrospector.DRAG_RIGHT : "left".equals(smjer) ? TouchIntrospector.DRAG_LEFT
                    : "down".equals(smjer) ? TouchIntrospector.DRAG_DOWN : "up".equals(smjer) ? TouchIntrospector.DRAG_UP : TouchIntrospector.NORMAL;
            if (tip == TouchIntrospector.NORMAL) {
                tipke(OmanInstruction.KEYB_INSTR, SpecialScancodes.SCAN_BUTTON.scancode, key);
            } else {
                // a swipe is a drag with a wedel count (first hex digit), here one
                tipke(OmanInstruction.KEYB_INSTR, SpecialScancodes.SCAN_EXT.scancode, "wedel".equals(naredba) ? 0x10 + tip : tip,
                        SpecialScancodes.SCAN_BUTTON.scancode, key);
            }
        } else if ("menu".equals(naredba)) {
            tipke(OmanInstruction.KEYB_INSTR, Integer.parseInt(arg), MenuCardIntrospector.MENU_KEYCODE);
        } else if ("numpad".equals(naredba)) {
            List<Integer> parovi = new ArrayList<Integer>();
            for (char c : arg.toCharArray()) {
                parovi.add(SpecialScancodes.SCAN_NUMPAD.scancode);
                parovi.add((int) c);
            }
            parovi.add(SpecialScancodes.SCAN_ENTER.scancode);
            parovi.add(OmanNumpad.CLOSE_REASON_OK);
            tipke(OmanInstruction.KEYB_STRING_INSTR, niz(parovi));
        } else if ("list".equals(naredba) || "listx".equals(naredba)) {
            List<Integer> parovi = new ArrayList<Integer>();
            if ("listx".equals(naredba)) {
                parovi.add(SpecialScancodes.SCAN_LIST.scancode);
                parovi.add(255);
            }
            for (String stavka : arg.isEmpty() ? new String[0] : arg.split("\\s+")) {
                String[] s = stavka.split("x");
                if (s.length > 1) {
                    for (char c : s[1].toCharArray()) {
                        parovi.add(SpecialScancodes.SCAN_NUMPAD.scancode);
                        parovi.add((int) c);
                    }
                }
                parovi.add(SpecialScancodes.SCAN_LIST.scancode);
                parovi.add(Integer.parseInt(s[0]));
            }
            tipke(OmanInstruction.KEYB_STRING_INSTR, niz(parovi));
        } else if ("ok".equals(naredba) || "yes".equals(naredba) || "no".equals(naredba) || "cancel".equals(naredba)) {
            int tipka = "ok".equals(naredba) ? 3 : "yes".equals(naredba) ? 1 : "no".equals(naredba) ? 2 : 4;
            tipke(OmanInstruction.KEYB_INSTR, SpecialScancodes.SCAN_MSGBOX.scancode, tipka);
        } else if ("x".equals(naredba)) {
            tipke(OmanInstruction.KEYB_INSTR, OmanToolbar.X_SCANCODE, 0);
        } else if ("card".equals(naredba)) {
            // card data as the reader sends it: status "two tracks", key, data scrambled with the key
            byte[] kartica = arg.getBytes(StandardCharsets.ISO_8859_1);
            int kljuc = 0x5a;
            int[] data = new int[kartica.length + 2];
            data[0] = 0xff;
            data[1] = kljuc;
            for (int i = 0; i < kartica.length; i++) {
                data[i + 2] = (kartica[i] & 0xff) ^ kljuc;
                kljuc = (kljuc + 0x11) & 0xff;
            }
            posalji(SERIJSKI_BROJ_UREDJAJA, OmanInstruction.TAG_DATA_INSTR, data);
        } else if ("screen".equals(naredba)) {
            synchronized (ekran) {
                return ekran.toString();
            }
        } else if (!naredba.isEmpty()) {
            return "nepoznata naredba: " + naredba;
        }
        return "ok";
    }

    /** What the handheld's screen shows now. */
    public String ekran() {
        synchronized (ekran) {
            return ekran.toString();
        }
    }

    /** Waits up to the given time until the screen shows the text; the screen at the end. */
    public String cekaj(String tekst, long millis) throws InterruptedException {
        long kraj = System.currentTimeMillis() + millis;
        synchronized (ekran) {
            while (!ekran.toString().contains(tekst) && System.currentTimeMillis() < kraj) {
                ekran.wait(Math.max(1, kraj - System.currentTimeMillis()));
            }
            return ekran.toString();
        }
    }

    private static int[] niz(List<Integer> lista) {
        int[] niz = new int[lista.size()];
        for (int i = 0; i < niz.length; i++) {
            niz[i] = lista.get(i);
        }
        return niz;
    }

    private static void ispis(String s) {
        System.out.println("[stanica] " + s);
    }

    private void pisac(String tekst) {
        ispis("pisac:\n" + tekst);
        if (null != belt) {
            try (PrintWriter out = new PrintWriter(new FileWriter(belt, true))) {
                out.println(tekst);
                out.println("================================");
            } catch (IOException e) {
                ispis("pisac: " + e.getMessage());
            }
        }
    }

    /** The handheld's screen, rebuilt from its ASCII-screen telegrams (byte stream of ESC commands and text). */
    private class Ekran {
        private final List<Integer> buf = new ArrayList<Integer>();
        private String prozor = "";
        private String poruka;
        private String numpad;
        private String lista;
        private final Map<String, List<String>> liste = new LinkedHashMap<String, List<String>>();
        private List<String> punjenje;
        private StringBuilder redak;
        private final List<int[]> tipke = new ArrayList<int[]>();
        private final Map<Integer, String> nazivi = new LinkedHashMap<Integer, String>();
        private final Map<String, String> tekstovi = new LinkedHashMap<String, String>();
        private int izlazX, izlazY, x, y;
        private final StringBuilder pisac = new StringBuilder();

        void obradi(int[] data) {
            for (int b : data) {
                buf.add(b);
            }
            int i = 0;
            while (i < buf.size()) {
                int n = naredba(i);
                if (n < 0) {
                    break;
                }
                i += n;
            }
            buf.subList(0, i).clear();
        }

        private int b(int i) {
            return buf.get(i);
        }

        /** End of the 0-terminated string from index i, or -1 while it has not all come yet. */
        private int kraj(int i) {
            for (int j = i; j < buf.size(); j++) {
                if (buf.get(j) == 0) {
                    return j;
                }
            }
            return -1;
        }

        private String tekst(int od, int doo) {
            byte[] b = new byte[doo - od];
            for (int j = od; j < doo; j++) {
                b[j - od] = (byte) (int) buf.get(j);
            }
            return new String(b, StandardCharsets.ISO_8859_1);
        }

        /** Length of the command at i once it is all there, else -1. */
        private int naredba(int i) {
            if (b(i) != 27) {
                int j = i;
                while (j < buf.size() && b(j) != 27 && b(j) != 13) {
                    j++;
                }
                String t = tekst(i, j);
                if (null != punjenje) {
                    redak.append(t);
                    if (j < buf.size() && b(j) == 13) {
                        punjenje.add(redak.toString());
                        redak = new StringBuilder();
                    }
                } else if (!t.isEmpty()) {
                    tekstovi.put((izlazX + x) + "," + (izlazY + y), t);
                    for (int[] tipka : tipke) {
                        if (tipka[1] <= izlazX + x && izlazX + x < tipka[3] && tipka[2] <= izlazY + y && izlazY + y < tipka[4]) {
                            nazivi.put(tipka[0], t.trim());
                        }
                    }
                }
                if (j < buf.size() && b(j) == 13) {
                    y += 14;
                    x = 0;
                    j++;
                }
                return j - i;
            }
            if (i + 1 >= buf.size()) {
                return -1;
            }
            int k = b(i + 1);
            int n;
            switch (k) {
                case 0x28: case 0x52: case 0x53: case 0x94: case 0xf9:
                    n = 2;
                    break;
                case 0x51:
                    n = 78;
                    break;
                case 0x9d:
                    n = i + 2 < buf.size() ? 3 + b(i + 2) : -1;
                    break;
                case 0x97: case 0x8c: case 0x9e: case 0x30: case 0x6c:
                    n = 3;
                    break;
                case 0xa0:
                    n = 11;
                    if (i + n <= buf.size() && b(i + 2) == 0) {
                        izlazX = b(i + 3) + 256 * b(i + 4);
                        izlazY = b(i + 5) + 256 * b(i + 6);
                    }
                    break;
                case 0x42:
                    n = 4;
                    if (i + n <= buf.size()) {
                        x = b(i + 2);
                        y = b(i + 3);
                    }
                    break;
                case 0x80:
                    n = 2;
                    tipke.clear();
                    nazivi.clear();
                    break;
                case 0x43:
                    n = 2;
                    tekstovi.clear();
                    x = 0;
                    y = 0;
                    break;
                case 0x55: case 0xae:
                    n = k == 0x55 ? 5 : 6;
                    break;
                case 0x88:
                    n = 2;
                    liste.clear();
                    break;
                case 0x85: case 0x8d:
                    n = 6;
                    if (i + n <= buf.size()) {
                        punjenje = new ArrayList<String>();
                        redak = new StringBuilder();
                        liste.put(tekst(i + 2, i + 6), punjenje);
                    }
                    break;
                case 0x86:
                    n = 2;
                    punjenje = null;
                    break;
                case 0xa2:
                    n = 6;
                    break;
                case 0x87:
                    n = 7;
                    if (i + n <= buf.size()) {
                        lista = tekst(i + 2, i + 6);
                        poruka = null;
                        numpad = null;
                        ispis(lista());
                    }
                    break;
                case 0x93: {
                    int e = kraj(i + 3);
                    n = e < 0 ? -1 : e + 1 - i;
                    if (n > 0) {
                        prozor = tekst(i + 3, e);
                        lista = null;
                        poruka = null;
                        numpad = null;
                        tekstovi.clear();
                        ispis("prozor '" + prozor + "'");
                    }
                    break;
                }
                case 0x8e: {
                    if (i + 5 > buf.size()) {
                        return -1;
                    }
                    int mode = b(i + 4);
                    int od = i + 5 + (mode == 4 ? 4 : mode == 2 ? 1 : 0);
                    int e = kraj(od);
                    n = e < 0 ? -1 : e + 1 - i;
                    if (n > 0) {
                        tipke.add(new int[]{b(i + 3), izlazX + x, izlazY + y, izlazX + x + 1, izlazY + y + 1});
                        nazivi.put(b(i + 3), tekst(od, e));
                    }
                    break;
                }
                case 0x81:
                    n = 8;
                    if (i + n <= buf.size()) {
                        tipke.add(new int[]{b(i + 2), izlazX + b(i + 3), izlazY + b(i + 4), izlazX + b(i + 5), izlazY + b(i + 6)});
                    }
                    break;
                case 0x92: {
                    int e1 = i + 3 < buf.size() ? kraj(i + 3) : -1;
                    int e2 = e1 < 0 ? -1 : kraj(e1 + 1);
                    n = e2 < 0 ? -1 : e2 + 1 - i;
                    if (n > 0) {
                        poruka = tekst(i + 3, e1) + ": " + tekst(e1 + 1, e2);
                        ispis("poruka " + poruka);
                    }
                    break;
                }
                case 0x95: {
                    int e = i + 3 < buf.size() ? kraj(i + 3) : -1;
                    n = e < 0 ? -1 : e + 1 - i;
                    if (n > 0) {
                        numpad = tekst(i + 3, e);
                        poruka = null;
                        lista = null;
                        ispis("numpad '" + numpad + "'");
                    }
                    break;
                }
                case 0xaf:
                    n = belt(i);
                    break;
                default:
                    ispis("nepoznato ESC " + Integer.toHexString(k));
                    n = 2;
            }
            return n < 0 || i + n > buf.size() ? -1 : n;
        }

        /** Belt printer commands: clear the buffer, text, print out the job. */
        private int belt(int i) {
            if (i + 3 > buf.size()) {
                return -1;
            }
            int pod = b(i + 2);
            switch (pod) {
                case 0x01: case 0x02:
                    if (pod == 0x01) {
                        pisac.setLength(0);
                    } else if (i + 4 <= buf.size()) {
                        pisac(pisac.toString().replace('\r', '\n'));
                        pisac.setLength(0);
                    }
                    return 4;
                case 0x03:
                    if (i + 4 > buf.size() || i + 4 + b(i + 3) > buf.size()) {
                        return -1;
                    }
                    pisac.append(tekst(i + 4, i + 4 + b(i + 3)));
                    return 4 + b(i + 3);
                case 0x05:
                    return 14;
                case 0x09:
                    return 12;
                case 0x1b:
                    return 6;
                default:
                    return 3;
            }
        }

        /** The shown list: its caption, then the entries numbered as "list N" picks them. */
        private String lista() {
            List<String> redovi = liste.get(lista);
            StringBuilder s = new StringBuilder("lista ").append(lista);
            for (int i = 0; null != redovi && i < redovi.size(); i++) {
                s.append(i == 0 ? " '" + redovi.get(0) + "':" : " " + i + ") " + redovi.get(i));
            }
            return s.toString();
        }

        Integer tipka(String naziv) {
            if (naziv.startsWith("#")) {
                return Integer.valueOf(naziv.substring(1));
            }
            for (Map.Entry<Integer, String> e : nazivi.entrySet()) {
                if (e.getValue().trim().equalsIgnoreCase(naziv.trim())) {
                    return e.getKey();
                }
            }
            for (Map.Entry<Integer, String> e : nazivi.entrySet()) {
                if (e.getValue().toLowerCase().contains(naziv.trim().toLowerCase())) {
                    return e.getKey();
                }
            }
            return null;
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder("prozor: ").append(prozor).append('\n');
            if (null != poruka) {
                s.append("poruka: ").append(poruka).append('\n');
            }
            if (null != numpad) {
                s.append("numpad: ").append(numpad).append('\n');
            }
            if (null != lista) {
                s.append(lista()).append('\n');
            }
            for (Map.Entry<Integer, String> e : nazivi.entrySet()) {
                s.append("[#").append(e.getKey()).append(' ').append(e.getValue()).append("] ");
            }
            s.append('\n');
            for (String t : tekstovi.values()) {
                s.append(t).append('\n');
            }
            return s.toString();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("OrdermanBaznaStanica PORT CONTROL_PORT [BELT_FILE]");
            System.exit(1);
        }
        final OrdermanBaznaStanica stanica = new OrdermanBaznaStanica(args.length > 2 ? new File(args[2]) : null);
        stanica.start(args[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                stanica.stop();
            }
        }));
        final ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 5, InetAddress.getLoopbackAddress());
        Thread upravljanje = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                        for (String linija; null != (linija = in.readLine());) {
                            out.println(stanica.izvrsi(linija));
                        }
                    } catch (IOException e) {
                        ispis(e.getMessage());
                    }
                }
            }
        }, "Upravljanje");
        upravljanje.setDaemon(true);
        upravljanje.start();
        ispis("naredbe na stdin ili na localhost:" + args[1]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String linija; null != (linija = in.readLine());) {
            System.out.println(stanica.izvrsi(linija));
        }
        // stdin closed (started in the background): keep serving the control port
        upravljanje.join();
    }
}
