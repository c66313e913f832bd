package hr.taltalix.pos.remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Obrada zahtjeva prema serveru. RequestHandler handle metoda, dekodira primljeni zahtjev i predaje abstraktnoj contract
 * metodi processRequest(String, Map) koja dalje u liniji izvršava zahtijevanu funkciju i vraća rezultat.
 */
public abstract class HttpRequestHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange httpExchange) {

        try {

            // Only POST is processed, and the method name is compared ignoring case. Any other
            // method gets 404.
            if (httpExchange.getRequestMethod().compareToIgnoreCase("POST") == 0)
                handleRequest(httpExchange);
            else
                httpExchange.sendResponseHeaders(404, 0);
        } catch (IOException ignore) {
        }

        // Runs on both branches, so every exchange is closed.
        httpExchange.close();
    }

    private void handleRequest(HttpExchange httpExchange) throws IOException {

        String charSet = "UTF-8";
        String response = "";
        int status = 200;
        String query = "";

        try {

            String contentType = httpExchange.getRequestHeaders().getFirst("Content-Type");

            if (contentType != null) {

                // The charset comes from Content-Type: "text/xml; charset=ISO-8859-2" gives
                // ISO-8859-2, and without the parameter UTF-8 is kept. Everything after '=' up to
                // the end of the header is taken.
                int charSetPos = contentType.indexOf("charset");

                if (charSetPos >= 0) {

                    // 7 is the length of "charset", so the search for '=' starts right after that
                    // word.
                    int equalsPos = contentType.indexOf("=", charSetPos + 7);

                    if (equalsPos >= 0)
                        charSet = contentType.substring(equalsPos + 1).trim();
                }
            }

            // ono što je poslano u request-u
            BufferedReader br = new BufferedReader(new InputStreamReader(httpExchange.getRequestBody(),
                    Charset.forName(charSet)));

            StringBuilder sb = new StringBuilder();
            String line = null;
            // The body is read as characters, so line breaks are kept.
            char[] buf = new char[4096];
            int n;
            while ((n = br.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }

            query = sb.toString();

            // obrada zahtjeva od strane korisnika Servera
            response = processRequest(query, null);

            if (null == response)
                throw new NullPointerException("Odgovor ne smije biti null!");
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            response = "";
            charSet = "UTF-8";
        }

        // Encoded with the charset the request used.
        byte[] responseBytes = response.getBytes(Charset.forName(charSet));

        // The length is in bytes, not characters.
        httpExchange.sendResponseHeaders(status, responseBytes.length);
        OutputStream os = httpExchange.getResponseBody();
        os.write(responseBytes);
        os.close();
    }

    /**
     * "a=1&b&c=2=3" gives {a=1, b="", c=2}. Values are not URL-decoded, a repeated key keeps its
     * last value, and "" gives {""=""}.
     */
    public static Map<String, String> queryToMap(String query) {
        Map<String, String> result = new HashMap<>();
        for (String param : query.split("&")) {
            String pair[] = param.split("=");
            if (pair.length > 1) {
                result.put(pair[0], pair[1]);
            } else {
                result.put(pair[0], "");
            }
        }
        return result;
    }

    /**
     * Funkcija primljeni String interpretira po vlastitom nahoćenju te ovisno o svo interpretaciji izvrši neku
     * specifičnu radnju i za to generira String odgovor.
     *
     * @param req primljeni zahtjev
     * @param query parametri zahtjeva
     * @return odgovor na zahtjev
     */
    abstract public String processRequest(String req, Map<String, String> query);
}
