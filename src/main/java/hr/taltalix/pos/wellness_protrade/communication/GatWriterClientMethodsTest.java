/*
 * A console driver that runs one card scenario against the wristband writer through a single
 * shared GatWriterClient. main only constructs the object, and the constructor runs
 * postupakNaplateiStornaUGat. The other private procedures run only when called from there. Each
 * procedure first reads the card currently on the writer through getCardNumber, then writes
 * article maps and reads them back with that card number, either directly on the client or through
 * a GatDataStorageServiceImpl that wraps the same client. Results go to standard output.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.pos.communication.CommunicationException;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.wellness_protrade.model.ArtikalDecoder;
import hr.taltalix.pos.wellness_protrade.model.ExcessListArtikalDecoder;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.DataStorageService;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.GatDataStorageServiceImpl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class GatWriterClientMethodsTest {

    /**
     * One client serves every procedure and every storage service built here, so all calls go
     * through the same connection settings.
     */
    GatWriterClient gatWriterClient = new GatWriterClient();

    ArtikalDecoder excessListStavkaDecoder = new ExcessListArtikalDecoder();


    /**
     * The whole run happens inside the constructor, so creating the object is enough.
     */
    public static void main(String[] args) {
        new GatWriterClientMethodsTest();
    }

    public GatWriterClientMethodsTest() {

        // A CommunicationException and a GatException are reported here and the run ends. The
        // GatException message is also framed by out before its stack trace is printed.
        try {
            postupakNaplateiStornaUGat();
        } catch (CommunicationException e) {
            e.printStackTrace();
        } catch (GatException e) {
            out(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes the same one-item map (article 234, quantity 1) to the card twice. It then reads back
     * the plain and the trosak article maps through the storage service. The two read results stay
     * in locals and are not printed.
     */
    private void postupakNaplateiStornaUGat() throws CommunicationException, GatException {
        String cardNumber = getCardNumber();

        DataStorageService dataStorageService = new GatDataStorageServiceImpl(gatWriterClient);

        Map<Artikal, Integer> storageArtikliMap = new HashMap<>();
        storageArtikliMap.put(new Artikal("234", "POS TEST ARTIKAL"),
                1);
        // The second identical write follows directly, so the read-back shows how the writer
        // handles a repeated write of the same map.
        gatWriterClient.writeArtikliMap(cardNumber, storageArtikliMap);
        gatWriterClient.writeArtikliMap(cardNumber, storageArtikliMap);

        Map<String, Integer> storageArtikliMapFromGat = dataStorageService.findArikliMap(cardNumber);

        Map<String, Integer> storageArtikliMapFromGatTrosak =dataStorageService.findArikliMapTrosak(cardNumber);

        System.out.println("lala");


    }

    /**
     * Writes a quantity of 4 both directly on the client and through saveArtikli. It then prints
     * the excess list and the stored articles for the same card.
     */
    private void postupakKodStornaInterneNaplate() throws CommunicationException, GatException {

        String cardNumber = getCardNumber();

        DataStorageService dataStorageService = new GatDataStorageServiceImpl(gatWriterClient);

        Map<Artikal, Integer> storageArtikliMap = new HashMap<>();
        storageArtikliMap.put(new Artikal("234", "POS TEST ARTIKAL"),
                4);
        gatWriterClient.writeArtikliMap(cardNumber, storageArtikliMap);

        dataStorageService.saveArtikli(cardNumber, storageArtikliMap);
        System.out.println(gatWriterClient.getExcessList(cardNumber));


        System.out.println(gatWriterClient.getArtikliFromStorage(cardNumber));

    }

    /**
     * The order matters: the excess list and both stored article lists are read before the clear
     * calls remove them and the debt. Reversing the steps would read empty data.
     */
    private void postupakKodIzlazaIzWelnessa() throws CommunicationException, GatException {

        String cardNumber = getCardNumber();

        gatWriterClient.getExcessList(cardNumber);

        //dohvati na gata spremljene i bez trosak artikle
        gatWriterClient.getArtikliFromStorage(cardNumber);
        gatWriterClient.getArtikliFromStorageTrosak(cardNumber);

        //oslobodi artikle iz gata-a
        gatWriterClient.clearArtikliFromStorage(cardNumber);
        // Both storages are cleared before clearDebt, so all three clears run for the same card
        // number in one pass.
        gatWriterClient.clearArtikliFromStorageTrosak(cardNumber);
        gatWriterClient.clearDebt(cardNumber);

    }

    /**
     * Writes a single article with quantity 1 and reads nothing back.
     */
    private void postupakKodUalazaWelness() throws CommunicationException, GatException {
        String cardNumber = getCardNumber();


        Map<Artikal, Integer> storageArtikliMap = new HashMap<>();
        storageArtikliMap.put(new Artikal("234", "gat wellnes"),
                1);
        gatWriterClient.writeArtikliMap(cardNumber, storageArtikliMap);

    }


    /**
     * Builds a storage service but writes quantity 2 directly on the client. The service is not
     * used afterwards.
     */
    private void postupakKodNaplatePrekoGAT() throws CommunicationException, GatException {

        String cardNumber = getCardNumber();

        DataStorageService dataStorageService = new GatDataStorageServiceImpl(gatWriterClient);

        Map<Artikal, Integer> storageArtikliMap = new HashMap<>();
        storageArtikliMap.put(new Artikal("234", "POS TEST ARTIKAL"),
                2);
        gatWriterClient.writeArtikliMap(cardNumber, storageArtikliMap);

    }

    /**
     * Every procedure goes through this method, so a missing card stops the scenario before any
     * write happens.
     */
    private String getCardNumber() throws CommunicationException, GatException {
        String cardNumber = gatWriterClient.getCardNumber();
        // A null from the client means no card could be read, and the run ends with a
        // PluginException carrying a user-facing message.
        if (null == cardNumber) {
            throw new PluginException("Greška pri čitanju kartice!");
        }
        out(cardNumber);

        return cardNumber;
    }

    /**
     * Frames the message between two dashed lines so it stands out in the console.
     */
    private void out(String message) {
        System.out.println("----------------------------------------------");
        System.out.println(message);
        System.out.println("----------------------------------------------");

    }

    /**
     * Plays the success tone and then the error tone on the writer. No card is needed.
     */
    private void testBeep() throws CommunicationException, GatException {
        gatWriterClient.beepOk();
        gatWriterClient.beepError();
    }

    /**
     * Fetches the raw excess list for the current card, prints it, then prints each key and amount
     * decoded by ExcessListArtikalDecoder.
     */
    private void testExcessList() throws CommunicationException, GatException {
        String cardNumber = getCardNumber();
        String excessList = gatWriterClient.getExcessList(cardNumber);

        System.out.println("DATA: " + excessList);

        // The decoder turns the raw string into a map of key to BigDecimal amount. The map order
        // depends on the decoder's map type.
        Map<String, BigDecimal> map = excessListStavkaDecoder.parse(excessList);

        for (Map.Entry<String, BigDecimal> entry : map.entrySet()) {
            System.out.println(entry.getKey() + " - " + entry.getValue());
        }

    }

}
