package hr.taltalix.pos.model.event.naplata;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.EftPosConfiguration;
import hr.taltalix.eftpos.EftPosProprety;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.SaveDetaljNaplateProcessor;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import org.junit.Test;
import org.mockito.MockedStatic;

/**
 * J22 card payment through NaplataKreditnaKarticaListener and the project's EftPos, over the
 * terminal stand-in that is never connected; the terminal settings (Preferences) are stubbed.
 */
public class EftNaplataJobTest {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private final SaveDetaljNaplateProcessor saveDetalj = mock(SaveDetaljNaplateProcessor.class);

    private NaplataKreditnaKarticaListener listener() {
        NaplataKreditnaKarticaListener listener = mock(NaplataKreditnaKarticaListener.class, CALLS_REAL_METHODS);
        doReturn(saveDetalj).when(listener).createSaveDetaljNaplateProcessor();
        return listener;
    }

    private static NaplataPluginEvent event(String terminal, Long stornoId, String stornoTransakcija) {
        Racun racun = new Racun();
        racun.setStornoId(stornoId);
        NaplataRacuna naplata = new NaplataRacuna(1L, "Kartica", "K", new BigDecimal("25.00"), 1, 1);
        naplata.setEftPosNaziv(terminal);
        naplata.setStornoEftTransactionId(stornoTransakcija);
        return new NaplataPluginEvent(new Kasa(1L), racun, naplata, null, "naplata");
    }

    private static MockedStatic<EftPosConfiguration> terminals(boolean aktivan) {
        MockedStatic<EftPosConfiguration> conf = mockStatic(EftPosConfiguration.class);
        conf.when(EftPosConfiguration::isEftPosAktivan).thenReturn(aktivan);
        conf.when(() -> EftPosConfiguration.getDevicePropreties(anyString())).thenReturn(new EftPosProprety("IWL250"));
        return conf;
    }

    @Test
    public void cardPaymentOnAnUnreachableTerminalFailsAndRecordsNothing() {
        try (MockedStatic<EftPosConfiguration> conf = terminals(true)) {
            ServiceException e = assertThrows(ServiceException.class, () -> listener().consumeEvent(event("ZABA", null, "")));
            assertEquals("EFT - " + BUNDLE.getString("error.eftPosPrekidKomunikacije"), e.getMessage());
        }
        verifyNoInteractions(saveDetalj);
    }

    @Test
    public void unconfiguredTerminalIsNamedAndCancelledBillWithoutATransactionToVoidSendsNothing() {
        try (MockedStatic<EftPosConfiguration> conf = terminals(false)) {
            ServiceException e = assertThrows(ServiceException.class, () -> listener().consumeEvent(event("PBZ", null, "")));
            assertEquals("EFT - " + MessageFormat.format(BUNDLE.getString("error.uredaj.konfiguracijaKasePostavkeNaplate"), "PBZ"),
                    e.getMessage());
        }
        try (MockedStatic<EftPosConfiguration> conf = terminals(true)) {
            assertTrue(listener().consumeEvent(event("PBZ", 7L, "")));
            conf.verifyNoInteractions();
        }
        verifyNoInteractions(saveDetalj);
    }
}
