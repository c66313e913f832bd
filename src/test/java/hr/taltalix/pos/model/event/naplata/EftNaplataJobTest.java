/*
 * Runs the real consumeEvent of NaplataKreditnaKarticaListener on card payment events while the
 * listener's detail saver and the static EftPosConfiguration are mocked. Each test opens the
 * static mock in try-with-resources and builds a fresh listener per event. All listeners share the
 * one saveDetalj mock. After each successful event, stored() reads back the saved DetaljNaplate
 * values by name and clears the mock. The final verifyNoInteractions can therefore only fail
 * through saves made after the last read.
 */
package hr.taltalix.pos.model.event.naplata;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.eftpos.EftPosConfiguration;
import hr.taltalix.eftpos.EftPosProprety;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.SaveDetaljNaplateProcessor;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

/**
 * Card payment through NaplataKreditnaKarticaListener and the project's EftPos, over the
 * terminal stand-in (stubs EftTerminalDevice); the terminal settings (Preferences) are stubbed.
 */
public class EftNaplataJobTest {

    /**
     * Expected error texts are built from the same bundle keys the listener uses, so the
     * assertions follow the bundle's wording.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    /**
     * One saver for every listener the test creates; stored() resets its recorded calls between
     * events.
     */
    private final SaveDetaljNaplateProcessor saveDetalj = mock(SaveDetaljNaplateProcessor.class);

    private NaplataKreditnaKarticaListener listener() {
        // CALLS_REAL_METHODS keeps consumeEvent real, and only the processor factory is replaced
        // below.
        NaplataKreditnaKarticaListener listener = mock(NaplataKreditnaKarticaListener.class, CALLS_REAL_METHODS);
        // doReturn is needed because when(listener.createSaveDetaljNaplateProcessor()) would first
        // run the real factory method on this mock.
        doReturn(saveDetalj).when(listener).createSaveDetaljNaplateProcessor();
        return listener;
    }

    /**
     * A null stornoId with an empty transaction gives a purchase. Stornoid 7 with the purchase's
     * transaction id gives its void. Stornoid 7 with an empty transaction id gives a void with
     * nothing to send.
     */
    private static NaplataPluginEvent event(String terminal, Long stornoId, String stornoTransakcija) {
        Racun racun = new Racun();
        racun.setStornoId(stornoId);
        // The 25.00 here is the amount the details must report as EftAutorisedAmount.
        NaplataRacuna naplata = new NaplataRacuna(1L, "Kartica", "K", new BigDecimal("25.00"), 1, 1);
        naplata.setEftPosNaziv(terminal);
        naplata.setStornoEftTransactionId(stornoTransakcija);
        return new NaplataPluginEvent(new Kasa(1L), racun, naplata, null, "naplata");
    }

    /**
     * The caller must close the returned static mock, which try-with-resources does. Every device
     * name gets the same properties, and aktivan decides whether EFT is active.
     */
    private static MockedStatic<EftPosConfiguration> terminals(boolean aktivan) {
        MockedStatic<EftPosConfiguration> conf = mockStatic(EftPosConfiguration.class);
        conf.when(EftPosConfiguration::isEftPosAktivan).thenReturn(aktivan);
        conf.when(() -> EftPosConfiguration.getDevicePropreties(anyString())).thenReturn(new EftPosProprety("IWL250"));
        return conf;
    }

    /** The payment details the listener stored, by name. */
    private Map<String, String> stored() {
        ArgumentCaptor<DetaljNaplate> detalji = ArgumentCaptor.forClass(DetaljNaplate.class);
        // atLeastOnce makes the read fail when nothing was saved. If a name repeats, the later
        // value overwrites the earlier one in the map.
        verify(saveDetalj, atLeastOnce()).setDetaljNaplate(detalji.capture());
        Map<String, String> detaljiPoNazivu = new HashMap<String, String>();
        for (DetaljNaplate detalj : detalji.getAllValues()) {
            detaljiPoNazivu.put(detalj.getNaziv(), detalj.getVrijednost());
        }
        // Clearing lets the next stored() see only the next event's details, and lets
        // verifyNoInteractions at the end pass.
        clearInvocations(saveDetalj);
        return detaljiPoNazivu;
    }

    @Test
    public void cardPaymentIsApprovedWithItsTerminalDataAndItsVoidOnlyOnce() {
        try (MockedStatic<EftPosConfiguration> conf = terminals(true)) {
            assertTrue(listener().consumeEvent(event("ZABA", null, "")));
            Map<String, String> kupnja = stored();
            // The purchase is stored with type "1"; the void below must carry "9".
            assertEquals("1", kupnja.get("EftTransactionType"));
            assertEquals("25.00", kupnja.get("EftAutorisedAmount"));
            // The card number is stored masked: one or more asterisks, then the last four digits.
            assertTrue(kupnja.toString(), kupnja.get("EftPan").matches("\\*+\\d{4}"));
            assertTrue(kupnja.toString(), kupnja.get("EftAuthCode").matches("[0-9A-F]{6}"));
            // The purchase's transaction id is what the void and the second void refer to.
            String transakcija = kupnja.get("EftTransId");

            assertTrue(listener().consumeEvent(event("ZABA", 7L, transakcija)));
            Map<String, String> storno = stored();
            assertEquals("9", storno.get("EftTransactionType"));
            assertEquals("25.00", storno.get("EftAutorisedAmount"));
            // The void reports the same masked card as the purchase it cancels.
            assertEquals(kupnja.get("EftPan"), storno.get("EftPan"));

            // A second void of the same transaction is refused. The message is "EFT - " plus the
            // bundle cause plus the terminal's own text naming the transaction.
            ServiceException e = assertThrows(ServiceException.class, () -> listener().consumeEvent(event("ZABA", 7L, transakcija)));
            assertEquals("EFT - " + BUNDLE.getString("error.neuspjelaNaplataUzrok") + "TRANSAKCIJA " + transakcija + " JE VEC STORNIRANA",
                    e.getMessage());
        }
        // Holds because stored() cleared the purchase and void saves, so this proves the refused
        // void saved no details.
        verifyNoInteractions(saveDetalj);
    }

    @Test
    public void unconfiguredTerminalIsNamedAndCancelledBillWithoutATransactionToVoidSendsNothing() {
        try (MockedStatic<EftPosConfiguration> conf = terminals(false)) {
            // With EFT inactive, the error names the terminal through MessageFormat applied to the
            // configuration message.
            ServiceException e = assertThrows(ServiceException.class, () -> listener().consumeEvent(event("PBZ", null, "")));
            assertEquals("EFT - " + MessageFormat.format(BUNDLE.getString("error.uredaj.konfiguracijaKasePostavkeNaplate"), "PBZ"),
                    e.getMessage());
        }
        try (MockedStatic<EftPosConfiguration> conf = terminals(true)) {
            // A void without a transaction id still returns true.
            assertTrue(listener().consumeEvent(event("PBZ", 7L, "")));
            // It never touches the configuration, so no terminal is contacted.
            conf.verifyNoInteractions();
        }
        verifyNoInteractions(saveDetalj);
    }
}
