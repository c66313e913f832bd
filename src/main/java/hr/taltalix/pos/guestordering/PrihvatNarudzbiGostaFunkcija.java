/*
 * Loads the guest orders that the service returns for the register's gasId and date into a
 * two-pane dialog. The user moves orders to the accepted pane and can view their items, and on
 * commit each accepted order becomes a bill on the RacuniController. execute checks isEnabled,
 * builds the row mapper, renderer and date comparator, then opens the dialog, and onCommit hands
 * the right-pane orders to prihvatFiltriranihNarudzbi. Each order passes a delivery-time check and
 * then kreirajNarudzbuFromNarudzbaGosta, which configures a processor bean, installs its bill,
 * optionally prints and publishes an event. A price-difference failure may lead to a confirmed
 * retry, and per-order failures collect in the shared errors list and a map keyed by rbr, which
 * feed the messages shown after commit.
 */
package hr.taltalix.pos.guestordering;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.IgnoreException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.NarudzbaGostaException;
import hr.taltalix.pos.data.NarudzbeGostaService;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.StavkaNarudzbeGosta;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.BrojGostijuFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.IspisNarudzbiFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.PrihvatNarudzbiGostaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.IspisNarudzbiFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.PrihvatNarudzbiGostaFunkcijaArguments;
import hr.taltalix.pos.ui.LeftRightNarudzbaGosta;
import hr.taltalix.pos.ui.PopisStavakaNarudzbeGosta;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring wires the instance: setApplicationContext supplies application and the setters supply the
 * services and both actions. isEnabled, execute and the helpers dereference these without null
 * checks, so all must be set before use.
 */
public class PrihvatNarudzbiGostaFunkcija extends Funkcija<PrihvatNarudzbiGostaFunkcijaArguments, PrihvatNarudzbiGostaFunkcijaArgumentsBuilder> implements ApplicationContextAware
{
    private final static Log LOGGER = LogFactory.getLog(PrihvatNarudzbiGostaFunkcija.class);

    /**
     * Column headers of the order table. Their order must match the column indexes mapped in
     * kreirajRacunToRow, and the renderer finds the amount column by comparing headers with the
     * same label.iznos text.
     */
    private final String[] columnNamesNarudzba =
            new String[]
                    {
                            BUNDLE.getString("label.narudzba"), BUNDLE.getString("label.stol"), BUNDLE.getString("label.vrijemeDostave"), BUNDLE.getString("label.iznos") };

    /**
     * Prefix of each per-order line built in getFormattedNarudzbaGostaError.
     */
    private final String NARUDZBA_GOSTA = BUNDLE.getString("label.narudzbaGosta");
    private final String ARTIKAL_NARUDZBE = BUNDLE.getString("label.artikal");

    protected KagApplication application;
    /**
     * Quantities are formatted with three decimals and amounts with two, both through the currency
     * format helper.
     */
    private final DecimalFormat kolicinaFormat = TextFormatter.getCurrencyFormat(3);
    private final DecimalFormat currencyFormat = TextFormatter.getCurrencyFormat(2);
    private ArtikalService artikalService;
    private CjenikService cjenikService;

    private AkcijaKase radNaKasiAkcija;
    private AkcijaKase izradaRacunaAkcija;

    /**
     * Failures recorded by logirajErrorDataNarudzbi. The list is cleared at the start of each
     * prihvatFiltriranihNarudzbi run and read by getFormattedNarudzbaGostaError when a commit
     * fails.
     */
    protected final List<ErrorDataNarudzbi> errors = new LinkedList<>();
    protected NarudzbeGostaService narudzbeGostaService;

    /**
     * Name and parameter service go to Funkcija; the parametriKaseService field read throughout
     * this class is inherited from it.
     */
    protected PrihvatNarudzbiGostaFunkcija(final String naziv, final ParametriKaseService parametriKaseService)
    {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(final RacuniController controller)
    {
        // execute repeats this same check before opening the dialog, so whatever it returns also
        // guards execution.
        return _isEnabled(controller);
    }

    protected boolean _isEnabled(final RacuniController controller)
    {
        if (null == controller)
        {
            // A missing controller disables the function instead of failing.
            return false;
        }
        final Kasa kasa = controller.getKasa();
        // Every condition must hold: hasMishConnection, input allowed on the register, work
        // allowed, open-bills mode, both action names accepted by findCanDo, the waiter allowed
        // another order, and the NARUDZBE_GOSTA parameter enabled. The && chain stops at the first
        // false, so later lookups run only when earlier checks pass.
        return (application.hasMishConnection() && kasa.isDozvoljenUnos() && controller.isDozvoljenRad() && controller.isOtvoreniRacuniMode()
                && controller.findCanDo(radNaKasiAkcija.getName()) && controller.findCanDo(izradaRacunaAkcija.getName()) && canKonobarOpenNewNarudzba(controller.getKasaController(), controller.getKonobar()) && parametriKaseService.isParametarKaseEnabled(ParametarKaseType.NARUDZBE_GOSTA));
    }

    private boolean canKonobarOpenNewNarudzba(final KasaController controller, final Konobar konobar)
    {
        // Without the register's ban on working with open bills, any waiter may take orders.
        if (!controller.getKasa().isZabranjenRadSOtvorenimRacunima())
        {
            return true;
        }

        // With the ban in force, a waiter with no open bills may still take orders.
        if (controller.countOtvoreniRacuni(konobar) == 0)
        {
            return true;
        }

        final boolean isOgraniceneNarudzbeEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.OGRANICENE_NARUDZBE);

        // A waiter who already has open bills may continue only when multi-take is enabled and
        // OGRANICENE_NARUDZBE is off. For example, multi-take on with that parameter also on gives
        // false.
        if (application.isOmogucenoPreuzimanjeViseNarudzbiOdjednomPSO() && !isOgraniceneNarudzbeEnabled)
        {
            return true;
        }

        return false;
    }

    @Override
    public void execute(final RacuniController controller) throws UserException
    {
        if (null == controller)
        {
            // Here a null controller is an illegal state, whereas _isEnabled only reports it as
            // disabled.
            throw new IllegalStateException();
        }
        if (!isEnabled(controller))
        {
            // Checking again here means execute cannot proceed while isEnabled is false, whoever
            // calls it.
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        final Kasa kasa = controller.getKasa();

        final DynamicTableModel.ObjectToRow racunToRow = kreirajRacunToRow();

        final TableCellRenderer tableCellRenderer = kreirajTableCellRenderer();

        final Comparator<NarudzbaGosta> narudzbeComparator = kreirajNarudzbeComparator();

        // The dialog is built from the collection as fetched at this moment for the register's
        // gasId and date.
        final Collection<NarudzbaGosta> allNarudzbeGosta = narudzbeGostaService.findAllNarudzbeGosta(kasa.getGasId(), kasa.getDatum());

        postaviLeftRightNarudzbuGostaPanel(controller, racunToRow, tableCellRenderer, narudzbeComparator, allNarudzbeGosta);
    }

    @SuppressWarnings("VariableUsedInInnerClassNotFinal")
    private void postaviLeftRightNarudzbuGostaPanel(final RacuniController controller, final DynamicTableModel.ObjectToRow racunToRow, final TableCellRenderer tableCellRenderer, final Comparator<NarudzbaGosta> narudzbeComparator, final Collection<NarudzbaGosta> allNarudzbeGosta)
    {
        // The two application flags passed last are also re-read inside canAdd, which decides what
        // may move to the accepted pane.
        final LeftRightNarudzbaGosta leftRight = new LeftRightNarudzbaGosta(racunToRow, columnNamesNarudzba, allNarudzbeGosta, narudzbeComparator, tableCellRenderer, BUNDLE.getString("title.narudzbeGosta"), BUNDLE.getString("title.prihvaceneNarudzbe"), BUNDLE.getString("label.stavke"), application.isOmogucenoPreuzimanjeViseNarudzbiOdjednomPSO(), application.isOgraniceneNarudzbeMode())
        {

            @Override
            protected boolean canAdd(final Object object)
            {
                final NarudzbaGosta narudzbaGosta = (NarudzbaGosta) object;

                // The first order may always move into an empty accepted pane. A further one needs
                // multi-take on, restricted mode off and a delivery time that passes
                // isDozvoljenoVrijemeZaPreuzimanje; for example, one order already accepted with
                // multi-take off gives false.
                return getRightObjects().isEmpty() || ((application.isOmogucenoPreuzimanjeViseNarudzbiOdjednomPSO()) && !application.isOgraniceneNarudzbeMode() && isDozvoljenoVrijemeZaPreuzimanje(narudzbaGosta.getDatumIVrijeme(), narudzbaGosta.getVrijemeDostave()));
            }

            @Override
            protected void izvuciStavkeRacuna(final Object o)
            {
                final NarudzbaGosta narudzbaGosta = (NarudzbaGosta) o;
                // The price list is looked up by register and the order's price list code, so item
                // names come from that list.
                prikaziStavkeNarudzbeGosta(narudzbaGosta, cjenikService.findByKasaSifra(controller.getKasa(), narudzbaGosta.getSifraCjenika()));

            }

            @Override
            protected boolean canCommit()
            {
                // Commit is always allowed; with an empty accepted pane the loop processes
                // nothing, no exception arises and the dialog simply closes.
                return true;
            }

            @Override
            protected boolean canCancel()
            {
                return true;
            }
        };

        final JDialog dialog = leftRight.getDialog(BUNDLE.getString("title.prihvatNarudzbiGosta"), true);
        leftRight.addCommitCancelListener(new CommitCancelListener()
        {
            @Override
            public void onCommit(final CommitEvent e)
            {
                // If an IgnoreException reaches this handler, the dialog stays open without
                // another message, because the non-price error has already been shown. Any other
                // exception closes the dialog and shows the combined message.
                try
                {
                    // Only right-pane orders are processed, and the dialog is disposed only if
                    // prihvatFiltriranihNarudzbi returns without an exception.
                    final Collection<NarudzbaGosta> selectedNarudzbeGosta = leftRight.getRightObjects();
                    prihvatFiltriranihNarudzbi(selectedNarudzbeGosta, controller);
                    dialog.dispose();
                }
                catch (IgnoreException ignore)
                {
                    // ignoriraj
                }
                catch (Exception e1)
                {

                    // The message combines the exception text with one line per entry in errors.
                    // The dialog is disposed before the message box appears.
                    final String error = getFormattedNarudzbaGostaError(e1);
                    dialog.dispose();
                    TouchscreenOptionDialog.showMessageDialog(true, error);
                }
            }

            @Override
            public void onCancel(final CancelEvent e)
            {
                // Cancel only closes the dialog; no order is touched.
                dialog.dispose();
            }
        });

        showDialog(dialog);
    }

    private void unosBrojaGostiju(final Kasa kasa, final RacuniController controller)
    {
        // BROJ_GOSTIJU runs only when the register requires a guest count; it is invoked per
        // accepted order from prihvatFiltriranihNarudzbi.
        if (kasa.isObavezanUnosBrojaGostiju())
        {
            controller.executeFunkcija("BROJ_GOSTIJU", "FUNKCIJA", BrojGostijuFunkcijaArgumentsBuilder.getInstance().createArguments());
        }
    }

    protected void prihvatFiltriranihNarudzbi(final Collection<NarudzbaGosta> allNarudzbeGosta, final RacuniController racuniController)
    {

        // Maps rbr to failure message. A repeated rbr keeps only the last message, and HashMap
        // gives no fixed order when they are listed.
        final Map<String, String> narudzbeGostaKojeNijeMogucePreuzeti = new HashMap<>();

        // Clearing here means errors describes only the current commit.
        errors.clear();

        // With more than one order, a price-difference failure is not confirmed interactively but
        // reported for that order; see createNarudzbaOnIgnorePrice.
        final boolean viseNarudzbi = allNarudzbeGosta.size() > 1;

        for (final NarudzbaGosta narudzbaGosta : allNarudzbeGosta)
        {

            try
            {
                // An order outside the allowed delivery window is rejected before any bill is
                // created. An unparsable delivery time also throws NarudzbaGostaException from
                // this check.
                if (!isDozvoljenoVrijemeZaPreuzimanje(narudzbaGosta.getDatumIVrijeme(), narudzbaGosta.getVrijemeDostave()))
                {
                    throw new NarudzbaGostaException(BUNDLE, "error.vrijemeDostave");
                }

                prihvatiNarudzbe(narudzbaGosta, racuniController, viseNarudzbi);

                // The guest count is asked after each order only when multi-take is off; with it
                // on, no guest-count function runs here.
                if (!application.isOmogucenoPreuzimanjeViseNarudzbiOdjednomPSO())
                {
                    unosBrojaGostiju(racuniController.getKasa(), racuniController);
                }
            }
            catch (NarudzbaGostaException e)
            {
                // A NarudzbaGostaException is recorded and the loop moves on to the next order.
                // Any other exception, such as the plain UserException from prihvatiNarudzbe,
                // leaves the loop and stops the remaining orders.
                narudzbeGostaKojeNijeMogucePreuzeti.put(narudzbaGosta.getRbr(), e.getMessage());
                continue;
            }

        }

        if (!narudzbeGostaKojeNijeMogucePreuzeti.isEmpty())
        {
            // One exception lists every rejected order, for example "12 - message" per line.
            // Orders accepted earlier in the loop are not undone here.
            throw new NarudzbaGostaException(BUNDLE, "message.PSO.nijeMogucePreuzetNarudzbe", getNarudzbeKojeNijeMogucePreuzeti(narudzbeGostaKojeNijeMogucePreuzeti));
        }
    }

    private String getNarudzbeKojeNijeMogucePreuzeti(final Map<String, String> narudzbeGostaKojeNijeMogucePreuzeti)
    {

        final StringBuilder ispisPogreskaPoNarudzbama = new StringBuilder();

        // Each entry becomes "rbr - message" followed by a newline, so the text ends with a
        // trailing newline.
        narudzbeGostaKojeNijeMogucePreuzeti.forEach((kljuc, vrijednost) -> {
            ispisPogreskaPoNarudzbama.append(kljuc).append(" - ").append(vrijednost).append("\n");
        });

        return ispisPogreskaPoNarudzbama.toString();
    }

    public void prikaziStavkeNarudzbeGosta(final NarudzbaGosta narudzbaGosta, final Cjenik cjenik)
    {

        // Items are loaded by the order's gasId each time the item view is opened.
        final List<StavkaNarudzbeGosta> stavke = narudzbeGostaService.findStavkeNarudzbeGosta(narudzbaGosta.getGasId());

        // Three columns: quantity with three decimals, article name from the given price list, and
        // amount with two decimals. Any other index gives an empty string.
        final DynamicTableModel.ObjectToRow stavkaToRow = (rowObject, col) ->
        {
            final StavkaNarudzbeGosta stavka = (StavkaNarudzbeGosta) rowObject;

            switch (col)
            {
                case 0:
                    return kolicinaFormat.format(stavka.getKolicina());
                case 1:
                    return getNazivArtiklaNarudzbeZaPrikaz(stavka.getSifraArtikla(), cjenik);
                case 2:
                    return currencyFormat.format(stavka.getIznos());
                default:
                    return "";
            }
        };

        final PopisStavakaNarudzbeGosta<NarudzbaGosta> popisStavakaNarudzbe = new PopisStavakaNarudzbeGosta<>(stavkaToRow, stavke);

        final JDialog dialog = popisStavakaNarudzbe.getDialog(BUNDLE.getString("title.popisStavkiNar") + " " + narudzbaGosta.getRbr(), true);

        popisStavakaNarudzbe.addCommitCancelListener(new CommitCancelListener()
        {
            // Both handlers only close the dialog.
            @Override
            public void onCommit(final CommitEvent e)
            {
                dialog.dispose();
            }

            @Override
            public void onCancel(final CancelEvent e)
            {
                dialog.dispose();
            }
        });

        showDialog(dialog);
    }

    @SuppressWarnings("ConstantConditions")
    private String getVrijemeIsporuke(final NarudzbaGosta narudzbaGosta)
    {
        // Orders without a delivery time show the time of ordering instead, formatted as a time.
        if (null == narudzbaGosta.getVrijemeDostave())
        {
            return UtilitiesDate.formatTime(narudzbaGosta.getDatumIVrijeme());
        }
        return narudzbaGosta.getVrijemeDostave();
    }

    private Object getNazivArtiklaNarudzbeZaPrikaz(final String sifraArtikla, final Cjenik cjenik)
    {
        // An article missing from the price list shows the message.nepostojeciArtikal text, then "
        // - " and the code, rather than failing.
        final ArtikalCjenika artikal = artikalService.findArtikalCjenika(cjenik, sifraArtikla);
        if (null == artikal)
        {
            return BUNDLE.getString("message.nepostojeciArtikal") + " - " + sifraArtikla;
        }
        return artikal.getArtikal().getNaziv();
    }

    private void showDialog(final JDialog dialog)
    {
        // Sized to the main window and centred on top. DISPOSE_ON_CLOSE makes the window's close
        // button free the dialog just as the handlers do.
        UtilitiesSwing.safeSetSize(dialog, application.getPosMainWindow().getSize());
        UtilitiesSwing.centerOnTop(dialog);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }

    private void prihvatiNarudzbe(final NarudzbaGosta narudzbaGosta, final RacuniController controller, final boolean viseNarudzbi) throws UserException, NarudzbaGostaException
    {

        // The first attempt uses guest count 1 and does not ignore price differences. A
        // NarudzbaGostaException goes to createNarudzbaOnIgnorePrice, and any other UserException
        // is recorded in errors. Exceptions thrown inside those handlers are not caught by the
        // sibling handler and leave this method.
        try
        {
            // 1. ti koji se obrada u kreirajNarudzbuFromNarudzbaGosta
            kreirajNarudzbuFromNarudzbaGosta(narudzbaGosta.getGasId(), controller, narudzbaGosta.getSifraCjenika(), 1, false, narudzbaGosta.getBrojSobe());
        }
        catch (NarudzbaGostaException e)
        {
            // mozda se ipak moze preuzet narudzba? ako je visePrihvatanja PSO narudzbi i sll.
            createNarudzbaOnIgnorePrice(narudzbaGosta, controller, viseNarudzbi, e.getErrorDataNarudzbi());
        }
        catch (UserException e2)
        {
            // 2. ti koji se obicno bace na kreiranju postaju errori stavi u errors i dobit ces popup na vrhu
            logirajErrorDataNarudzbi(narudzbaGosta, e2);
        }

        // A failure recorded for this order ends the commit. This UserException is not a
        // NarudzbaGostaException, so the loop in prihvatFiltriranihNarudzbi does not catch it, and
        // onCommit shows it together with the errors list.
        if (!errors.isEmpty())
        {
            throw new UserException(BUNDLE, "error.greskaKodPreuzimanjaNarudzbiGosta");
        }
    }

    private void logirajErrorDataNarudzbi(final NarudzbaGosta narudzbaGosta, final UserException e2)
    {
        // Records the order's rbr and the exception message for the commit error text, and logs
        // the exception as a warning.
        final ErrorDataNarudzbi errorDataNarudzbi = new ErrorDataNarudzbi();
        errorDataNarudzbi.setNarudzbaGosta(narudzbaGosta.getRbr());
        errorDataNarudzbi.setErrorMessage(e2.getMessage());
        errors.add(errorDataNarudzbi);
        LOGGER.warn(e2);
    }

    private void createNarudzbaOnIgnorePrice(final NarudzbaGosta narudzbaGosta, final RacuniController controller, final boolean viseNarudzbi, final ErrorDataNarudzbi errorDataNarudzbi)
    {// ako je error typ razlika u cijeni onda prvo pitaj
        // bi li htio creat narudzbu, ako je ne bacaj narudzba gosta excaption i upozori

        if (!(errorDataNarudzbi.getErrorType().equals(ErrorDataNarudzbi.ErrorTypes.PRICE_ERROR_TYPE)))
        {
            // Any other error type is shown at once with its per-item details, and then an
            // IgnoreException is thrown.
            TouchscreenOptionDialog.showMessageDialog(true, getFormattedArtikliErrorMessage(errorDataNarudzbi));
            throw new IgnoreException("Do nothing");
        }
        else
        {
            // With several orders in one commit no confirmation is asked; the exception reaches
            // the loop and the order is listed as not taken.
            if (viseNarudzbi)
            {
                throw new NarudzbaGostaException(BUNDLE, "message.PSO.razlikaUCijeniStavakaPotrebnoPreuzetiPosebno");
            }
            else
            {
                // kreiraj narudzbu uz ignoriranje razlike u cijeni ako user zeli
                if (confirmCreateNarudzbaOnIgnorePrice(errorDataNarudzbi))
                {
                    // On confirmation the order is created again with ignorePriceDifference true
                    // and guest count -1. If the user declines, this method returns normally and
                    // the order is skipped, with no entry in errors or the rejection map.
                    kreirajNarudzbuFromNarudzbaGosta(narudzbaGosta.getGasId(), controller, narudzbaGosta.getSifraCjenika(), -1, true, narudzbaGosta.getBrojSobe());
                }
            }
        }
    }

    private boolean confirmCreateNarudzbaOnIgnorePrice(final ErrorDataNarudzbi errorDataNarudzbi)
    {
        final int confirm = TouchscreenOptionDialog.showConfirmationDialogWithTextArea(getFormattedPriceMessage(errorDataNarudzbi));

        // Only YES counts as consent; any other returned value means no.
        return confirm == TouchscreenOptionDialog.YES;
    }

    // provjeri je li prihvacanje narudzbe dozvoljeno
    @SuppressWarnings("LawOfDemeter")
    protected boolean isDozvoljenoVrijemeZaPreuzimanje(final Date datumIVrijemeNarudzbeGosta, final String vrijemeDostave) throws NarudzbaGostaException
    {// provjera dali je vrijeme isporuke za narudzbu gosta dozvoljeno
        // ako je provjera ukljucena
        if (null == vrijemeDostave)
        {
            // No delivery time means no restriction.
            return true;
        }
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Vrijeme i datum narudzbe gosta:" + UtilitiesDate.format(datumIVrijemeNarudzbeGosta, UtilitiesDate.DEFAULT_DATETIME_FORMAT) + "Vrijeme dostave:" + vrijemeDostave);
        }

        // ENABLED_PROVJERA switches the whole check; when it is off, every order passes.
        final boolean enabledProvjera = parametriKaseService.findByTypeAndKey(ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.ENABLED_PROVJERA).getBooleanValue();
        if (!enabledProvjera)
        {
            return true;
        }
        // The delivery time string is parsed in DEFAULT_TIME_FORMAT onto the order's date.
        Date vrijemeDostaveDate = setTimeToDate(datumIVrijemeNarudzbeGosta, vrijemeDostave);

        // Allowed lead time in minutes, with 10000 as the default passed to
        // getIntegerValueOrDefault.
        final int dozvoljenoVrijeme = parametriKaseService.findByTypeAndKey(ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.DOZVOLJENO_VRIJEME_PREUZIMANJA).getIntegerValueOrDefault(10000);

        // Example: an order placed at 22:30 with delivery "07:00" first gets 07:00 of the same
        // day, which is before the order, so one day is added.
        if (datumIVrijemeNarudzbeGosta.after(vrijemeDostaveDate))
        {// vrijeme dostave prije vremena narudzbe znaci dostavu sljedeci dan
            vrijemeDostaveDate = UtilitiesDate.add(vrijemeDostaveDate, Calendar.DAY_OF_MONTH, 1);
        }
        // A delivery time that has already passed is always allowed.
        if (vrijemeDostaveDate.before(new Date()))
        {
            return true;
        }
        // Otherwise the minutes between now and delivery must not exceed the allowed value. For
        // example, delivery 45 minutes away gives false with 30 allowed and true with 60.
        final Long razlika = UtilitiesDate.getDateDiffInUnit(new Date(), vrijemeDostaveDate, TimeUnit.MINUTES);
        return razlika <= dozvoljenoVrijeme;
    }

    private Date setTimeToDate(final Date datumIvrijeme, final String vrijeme) throws NarudzbaGostaException
    {
        try
        {
            return UtilitiesDate.setTimeToDate(datumIvrijeme, vrijeme, UtilitiesDate.DEFAULT_TIME_FORMAT);
        }
        catch (ParseException e)
        {
            throw new NarudzbaGostaException(BUNDLE, "error.problemKodFormatiranjaDatuma");
        }
    }

    private String getFormattedArtikliErrorMessage(final ErrorDataNarudzbi errorDataNarudzbi)
    {
        // The header message is followed by one line per item as "code - name: message".
        final StringBuilder stringBuilder = new StringBuilder(errorDataNarudzbi.getErrorMessage());

        for (final ErrorDataStavkiNarudzbi errorDataStavkiNarudzbi : errorDataNarudzbi.getErrorDataStavkiNarudzbiList())
        {

            stringBuilder.append("\n");

            stringBuilder.append(errorDataStavkiNarudzbi.getSifraStavke());
            stringBuilder.append(" - ");
            stringBuilder.append(errorDataStavkiNarudzbi.getNazivStavke());
            stringBuilder.append(": ");
            stringBuilder.append(errorDataStavkiNarudzbi.getErrorMessage());

        }

        return stringBuilder.toString();

    }

    private String getFormattedPriceMessage(final ErrorDataNarudzbi errorDataNarudzbi)
    {
        // Holds the same details as getFormattedArtikliErrorMessage, but with a blank line after
        // the header, each item's message on its own line, and the zeliteLiNastaviti question
        // after a blank line.
        final StringBuilder stringBuilder = new StringBuilder(errorDataNarudzbi.getErrorMessage());

        stringBuilder.append("\n");

        for (final ErrorDataStavkiNarudzbi errorDataStavkiNarudzbi : errorDataNarudzbi.getErrorDataStavkiNarudzbiList())
        {

            stringBuilder.append("\n");

            stringBuilder.append(errorDataStavkiNarudzbi.getSifraStavke());
            stringBuilder.append(" - ");
            stringBuilder.append(errorDataStavkiNarudzbi.getNazivStavke());
            stringBuilder.append("\n");
            stringBuilder.append(errorDataStavkiNarudzbi.getErrorMessage());

        }

        stringBuilder.append("\n");
        stringBuilder.append("\n");

        stringBuilder.append(BUNDLE.getString("message.zeliteLiNastaviti"));

        return stringBuilder.toString();
    }

    /**
     * @param orderId id narudzbe koja se kreira
     * @param controller trenutni aktivni kontroler
     * @param sifraCjenika sifra cjenika narudzbe
     * @param brojGostiju broj gostiju koji je unesen
     * @param ignorePriceDifference gdje je poziv dozvoljen ignorirati razliku u cijeni stavki
     * @param brojSobe broj sobe
     */
    @SuppressWarnings("DuplicateStringLiteralInspection")
    protected void kreirajNarudzbuFromNarudzbaGosta(final Long orderId, final RacuniController controller, final String sifraCjenika, final Integer brojGostiju, final boolean ignorePriceDifference, final String brojSobe) throws UserException, NarudzbaGostaException
    {
        // Both settings are read on every call and passed to the processor.
        final boolean prihvatCijenaIzPSONarudzbi = parametriKaseService.findByKasaTypeAndKey(application.getKasa(), ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.KORISTI_CIJENE_IZ_PSO_NARUDZBE).getBooleanValue();
        final boolean koristiZadaniCjenikKaseZaPSO = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.DEFAULT_CJENIK_GOSTA);

        // The processor is looked up by bean name on each call and fully configured before
        // finish(); getRacun() is read only after finish() returns.
        final PreuzimanjeNarudzbeGostaProcessor preuzimanjeNarudzbeGostaProcessor = (PreuzimanjeNarudzbeGostaProcessor) application.getBean("preuzimanjeNarudzbeGostaProcessor");
        preuzimanjeNarudzbeGostaProcessor.setKasa(controller.getKasa());
        preuzimanjeNarudzbeGostaProcessor.setKonobar(controller.getKonobar());
        preuzimanjeNarudzbeGostaProcessor.setOrderId(orderId);
        preuzimanjeNarudzbeGostaProcessor.setBrojGostiju(brojGostiju);
        preuzimanjeNarudzbeGostaProcessor.setPrihvatCijenaIzPSONarudzbi(prihvatCijenaIzPSONarudzbi);
        preuzimanjeNarudzbeGostaProcessor.setIgnorePriceDifference(ignorePriceDifference);// pitanje za razliku u cijeni stavki
        preuzimanjeNarudzbeGostaProcessor.setBrojStolaPSO(createBrojStolaPSO(brojSobe));
        preuzimanjeNarudzbeGostaProcessor.setTrenutniCjenik(controller.getCjenik());
        preuzimanjeNarudzbeGostaProcessor.setDefaultCjenik(controller.getDefaultCjenik());
        preuzimanjeNarudzbeGostaProcessor.setKoristiZadaniCjenikPSO(koristiZadaniCjenikKaseZaPSO);

        preuzimanjeNarudzbeGostaProcessor.finish();
        // An exception from finish() leaves before the bill is set, so the steps below do not run.
        controller.setRacun(preuzimanjeNarudzbeGostaProcessor.getRacun(), true);
        // Printing happens only in multi-take mode; see ispisNarudzbeGosta.
        ispisNarudzbeGosta(controller);
        // The event carries the number of orders a fresh query returns at this point.
        final NarudzbeGostaEvent narudzbaGostaEvent = new NarudzbeGostaEvent(this, hasMoreNarudzbeGosta(controller.getKasa()));
        application.getApplicationContext().publishEvent(narudzbaGostaEvent);
    }

    private void ispisNarudzbeGosta(final RacuniController controller)
    {

        // Without multi-take, ISPIS_NARUDZBI is not run.
        if (!application.isOmogucenoPreuzimanjeViseNarudzbiOdjednomPSO())
        {
            return;
        }

        final IspisNarudzbiFunkcijaArguments ispisNarudzbiFunkcijaArguments = IspisNarudzbiFunkcijaArgumentsBuilder.getInstance().createArguments();
        controller.executeFunkcija("ISPIS_NARUDZBI", "FUNKCIJA", ispisNarudzbiFunkcijaArguments);
    }

    private int hasMoreNarudzbeGosta(final Kasa kasa)
    {
        // Returns the size of a fresh query for the register's gasId and date, not a yes/no value.
        final Collection<NarudzbaGosta> allNarudzbeGosta = narudzbeGostaService.findAllNarudzbeGosta(kasa.getGasId(), kasa.getDatum());

        return allNarudzbeGosta.size();
    }

    private String createBrojStolaPSO(final String brojSobe)
    {

        // For example, "305" gives "R-305", while null or empty gives an empty string.
        if (!UtilitiesText.isNullOrEmpty(brojSobe))
        {
            return "R-" + brojSobe;
        }

        return "";
    }

    private void setCjenikNarudzbe(final RacuniController controller, final Cjenik cjenik)
    {
        controller.setCjenik(cjenik, "FUNKCIJA");
    }

    private String getFormattedNarudzbaGostaError(final Exception e1)
    {
        // Starts with the exception message and a blank line. errors is empty when the aggregated
        // NarudzbaGostaException from prihvatFiltriranihNarudzbi is shown, so only its text
        // appears then.
        final StringBuilder sb = new StringBuilder(e1.getMessage());
        sb.append("\n");
        sb.append("\n");
        for (final ErrorDataNarudzbi error : errors)
        {
            sb.append(NARUDZBA_GOSTA);
            sb.append(" ");
            sb.append(error.getNarudzbaGosta());
            sb.append(" - ");
            sb.append(error.getErrorMessage());
            sb.append("\n");
        }
        return sb.toString();
    }

    private TableCellRenderer kreirajTableCellRenderer()
    {
        final TableCellRenderer tableCellRenderer = new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
            {
                // DefaultTableCellRenderer reuses one component for all cells, so alignment is
                // reset to centre on every call; otherwise the amount column's right alignment
                // would stay on later cells.
                setHorizontalAlignment(CENTER);

                if (column < columnNamesNarudzba.length + 1)
                {
                    // The amount column is found by its header text, ignoring case, rather than by
                    // index.
                    if (table.getModel().getColumnName(column).equalsIgnoreCase(BUNDLE.getString("label.iznos")))
                    {
                        setHorizontalAlignment(RIGHT);
                    }
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }

        };
        return tableCellRenderer;
    }

    private DynamicTableModel.ObjectToRow kreirajRacunToRow()
    {
        // Column indexes follow columnNamesNarudzba: rbr, table, delivery or order time, and total
        // with two decimals.
        final DynamicTableModel.ObjectToRow racunToRow = (rowObject, col) ->
        {
            final NarudzbaGosta narudzbaGosta = (NarudzbaGosta) rowObject;

            switch (col)
            {
                case 0:
                    return narudzbaGosta.getRbr();
                case 1:
                    return narudzbaGosta.getStol();
                case 2:
                    return getVrijemeIsporuke(narudzbaGosta);
                case 3:
                    return currencyFormat.format(narudzbaGosta.getTotal());
                default:
                    return "";
            }
        };
        return racunToRow;
    }

    private Comparator<NarudzbaGosta> kreirajNarudzbeComparator()
    {
        final Comparator<NarudzbaGosta> narudzbeComparator = (narudzbaGosta1, narudzbaGosta2) ->
        {
            // Orders compare by time of ordering, earliest first.
            return narudzbaGosta1.getDatumIVrijeme().compareTo(narudzbaGosta2.getDatumIVrijeme());
        };
        return narudzbeComparator;
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException
    {
        // application is the kagApplication bean taken from the context Spring supplies; until
        // this runs, every method that reads application would fail.
        application = (KagApplication) applicationContext.getBean("kagApplication");
    }

    /**
     * Resolves article names in the item list.
     */
    public void setArtikalService(final ArtikalService artikalService)
    {
        this.artikalService = artikalService;
    }

    /**
     * Finds the price list used when an order's items are opened.
     */
    public void setCjenikService(final CjenikService cjenikService)
    {
        this.cjenikService = cjenikService;
    }

    /**
     * This action's name, like izradaRacunaAkcija's, must pass findCanDo for the function to be
     * enabled.
     */
    public void setRadNaKasiAkcija(final AkcijaKase radNaKasiAkcija)
    {
        this.radNaKasiAkcija = radNaKasiAkcija;
    }

    public void setIzradaRacunaAkcija(final AkcijaKase izradaRacunaAkcija)
    {
        this.izradaRacunaAkcija = izradaRacunaAkcija;
    }

    /**
     * Source of the order list, its items and the count sent in NarudzbeGostaEvent.
     */
    public void setNarudzbeGostaService(final NarudzbeGostaService narudzbeGostaService)
    {
        this.narudzbeGostaService = narudzbeGostaService;
    }

    @Override
    protected PrihvatNarudzbiGostaFunkcijaArgumentsBuilder createBuilderInstance()
    {
        // Arguments for this function come from the builder returned by getInstance.
        return PrihvatNarudzbiGostaFunkcijaArgumentsBuilder.getInstance();
    }
}
