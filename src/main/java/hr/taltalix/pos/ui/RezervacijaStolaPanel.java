/*
 * Provides a Swing form for creating or editing a table reservation at a till. The form keeps the
 * chosen start and end date-times in two Calendars and shows them in text fields. It uses a date
 * picker for the day, and for times either a masked field or an on-screen numeric keyboard. Any
 * change to the date or a time clears the chosen table, because a table's availability depends on
 * the period. The choose-table button checks the period and then lists free tables or opens a
 * graphic floor picker. On commit, canCommit checks the form and fireCommit copies it into the
 * reservation returned by getRezervacijaStola.
 */
package hr.taltalix.pos.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ErrorManagerAwareDialog;
import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.DateTimePicker;
import hr.taltalix.plaf.touchscreen.NumericKeyboard;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.plaf.touchscreen.event.KeyboardListener;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.LayoutStola;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.StatusRezervacijeStola;
import hr.taltalix.pos.data.Stol;
import hr.taltalix.pos.data.persistence.StolService;
import hr.taltalix.pos.ui.listpanel.ListPanelModelStoloviZaRezervacijuImpl;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Panel that collects the period, table, guest data and note, and turns them into a
 * RezervacijaStola on commit. A non-null reservation passed to the constructor is edited in place
 * and not copied.
 */
public class RezervacijaStolaPanel extends PosCommitCancelPanel {

    /**
     * Bundle for messages and dialog titles shown by the handlers; keys such as
     * message.vrijemeNijeDobroUneseno are looked up here.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Panels");
    /**
     * Preferred and minimum size for the wide inputs: 280 by 45 pixels. The smaller 100 by 45 size
     * below is used for the choose-table button and the persons field.
     */
    private static final Dimension textFieldDim = new Dimension(280, 45);
    private static final Dimension textFieldSmallDim = new Dimension(100, 45);
    private final static DefaultFormatterFactory numberFactory = TextFormatter.INTEGER_FACTORY;
    /**
     * Longest period, in hours, accepted without asking. bigTimeDifference compares the hour
     * difference with it using >, so a span reported as 13 hours asks for confirmation and one of
     * 12 does not.
     */
    private static final int MAX_TRAJANJE_REZERVACIJE = 12;
    private JButton odabirStolaButton;
    private JTextField imeIprezimeTextField;
    private JPanel buttonsPanel;
    private JTextField datumTextField;
    private JTextArea napomenaTextArea;
    private JPanel mainPanel;
    private JLabel stolText;
    private JFormattedTextField brojOsobaFormattedTextField;
    private JFormattedTextField vrijemeOdTextField;
    private JFormattedTextField vrijemeDoTextField;
    private JTextField telefonTextField;
    private JTextField emailTextField;
    private final Kasa kasa;
    private final StolService stolService;
    private final Konobar konobar;
    private final boolean touchscreen;
    /**
     * Null when creating a new reservation; fireCommit then fills a new object into this field.
     * Its id is sent to the table queries, with -1L used when the field is null.
     */
    private RezervacijaStola rezervacijaForEdit;
    /**
     * Expected length of a reservation in minutes. createVrijemeDoValue splits it with /60 and %60
     * to propose an end time whenever a start time is entered.
     */
    private final Integer predvidjenoVrijemeRezervacije;
    /**
     * Minutes subtracted from the current time to build the cut-off date passed to both table
     * queries. For example, 30 gives a date thirty minutes before now.
     */
    private final Integer istekleRezervacijePeriod;
    /**
     * Selects the graphic floor picker over the plain list of free tables when the choose-table
     * button is pressed.
     */
    private final boolean graphicTableEnabled;
    private final List<LayoutStola> graphicTableLayouts;

    /**
     * Start and end of the reservation. These Calendars, not the text fields, are what fireCommit
     * saves and what dateOk and the table queries read.
     */
    private Calendar selectedOddate;
    private Calendar selectedDodate;
    /**
     * Stays null until a table is picked, and is reset by removeSelectedStol on every date or time
     * change; canCommit refuses to commit while it is null.
     */
    private Stol selectedStol;
    /**
     * Accepts a 24-hour HH:mm time from 00:00 to 23:59, with two digits each. Group 1 is the hour
     * and group 2 the minute, so "24:00", "9:30" and "12:5" are rejected.
     */
    private static final String regex = "^([01]\\d|2[0-3]):([0-5]\\d)$";

    /**
     * Formats both ends of the period in the confirmation text that dateOk shows for long
     * reservations.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public RezervacijaStolaPanel(Kasa kasa, StolService stolService, RezervacijaStola rezervacijaForEdit, Integer predvidjenoVrijemeRezervacije, boolean graphicTableEnabled, List<LayoutStola> graphicTableLayouts, Konobar konobar, boolean touchscreen, Integer istekleRezervacijePeriod) {
        // Must run first, since it creates every component the following calls configure and
        // register listeners on.
        $$$setupUI$$$();
        this.kasa = kasa;
        this.stolService = stolService;
        this.rezervacijaForEdit = rezervacijaForEdit;
        this.predvidjenoVrijemeRezervacije = predvidjenoVrijemeRezervacije;
        this.istekleRezervacijePeriod = istekleRezervacijePeriod;
        this.graphicTableEnabled = graphicTableEnabled;
        this.graphicTableLayouts = graphicTableLayouts;
        this.konobar = konobar;
        this.touchscreen = touchscreen;

        // Runs before initalize because initalize writes selectedOddate into the date field.
        setCalendars();
        initalize();

        // Tables are looked up only after the period passes dateOk. A start in the past, or a long
        // period the user declines, opens no table dialog.
        odabirStolaButton.addActionListener(e -> {
            if (dateOk())
                pregledSlobodnihStolova();
        });
        add(mainPanel);

        // Runs last so the stored reservation's values overwrite the defaults that initalize set
        // for today at 00:00.
        if (null != rezervacijaForEdit)
            initRezervacijaData();
    }

    /**
     * Sets both Calendars to midnight today, so start and end are equal until a time is entered. A
     * new form with no time entered therefore has a start in the past, and dateOk refuses it.
     */
    private void setCalendars() {
        selectedOddate = Calendar.getInstance();
        selectedOddate.setTime(new Date());
        selectedOddate.set(Calendar.HOUR_OF_DAY, 0);
        selectedOddate.set(Calendar.MINUTE, 0);
        selectedOddate.set(Calendar.SECOND, 0);
        selectedOddate.set(Calendar.MILLISECOND, 0);

        selectedDodate = Calendar.getInstance();
        selectedDodate.setTime(new Date());
        selectedDodate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDodate.set(Calendar.MINUTE, 0);
        selectedDodate.set(Calendar.SECOND, 0);
        selectedDodate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Applies sizes and default values, attaches the date picker, and wires time entry. On a
     * touchscreen, tapping a time field opens the numeric keyboard. Otherwise each field gets a
     * ##:## mask and is checked when it loses focus.
     */
    private void initalize(){
        odabirStolaButton.setMinimumSize(textFieldSmallDim);
        odabirStolaButton.setPreferredSize(textFieldSmallDim);
        vrijemeOdTextField.setPreferredSize(textFieldDim);
        vrijemeDoTextField.setMinimumSize(textFieldDim);
        imeIprezimeTextField.setPreferredSize(textFieldDim);
        imeIprezimeTextField.setMinimumSize(textFieldDim);
        datumTextField.setPreferredSize(textFieldDim);
        datumTextField.setMinimumSize(textFieldDim);
        emailTextField.setPreferredSize(textFieldDim);
        emailTextField.setMinimumSize(textFieldDim);
        telefonTextField.setPreferredSize(textFieldDim);
        telefonTextField.setMinimumSize(textFieldDim);

        brojOsobaFormattedTextField.setPreferredSize(textFieldSmallDim);
        brojOsobaFormattedTextField.setMinimumSize(textFieldSmallDim);
        // One person by default. isNedovoljanBrojStolica and fireCommit cast this value to
        // Integer.
        brojOsobaFormattedTextField.setValue(1);

        initDatePickerButton();
        datumTextField.setText(UtilitiesDate.format(selectedOddate.getTime()));

        // Text only, matching the midnight Calendars from setCalendars. The Calendars are not
        // parsed back from this text.
        vrijemeOdTextField.setText("00:00");
        vrijemeDoTextField.setText("00:00");

        if(touchscreen){
            vrijemeOdTextField.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    super.mouseReleased(e);
                    // The true argument routes the entered time to the start Calendar, which also
                    // proposes a new end time.
                    showNumKeyboard(true);
                }
            });

            vrijemeDoTextField.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    super.mouseReleased(e);
                    showNumKeyboard(false);
                }
            });
        }
        else {
            // Each field gets its own factory, so the two masks hold separate values. If the mask
            // cannot be built, the factory is null.
            vrijemeOdTextField.setFormatterFactory(createTimeMaskFormatter());
            vrijemeDoTextField.setFormatterFactory(createTimeMaskFormatter());

            vrijemeOdTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    super.focusLost(e);

                    // The text is checked against the same pattern used for keyboard input. A
                    // non-matching text only shows a message, and the Calendars keep their
                    // previous time.
                    Matcher matcher = Pattern.compile(regex).matcher(vrijemeOdTextField.getText());
                    if (!matcher.matches()) {
                        TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.vrijemeNijeDobroUneseno");
                    } else {
                        // If the start time is unchanged, the listener returns early. This way,
                        // moving focus through the field does not recompute the end time or clear
                        // the chosen table.
                        if (vrijemeOdTextField.getText().equals(UtilitiesDate.formatTime(selectedOddate.getTime())))
                            return;
                        setDatumFields(vrijemeOdTextField.getText(), matcher, true);
                    }
                }
            });

            vrijemeDoTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    super.focusLost(e);

                    // Same check for the end field; a valid new value changes only the end
                    // Calendar.
                    Matcher matcher = Pattern.compile(regex).matcher(vrijemeDoTextField.getText());
                    if (!matcher.matches()) {
                        TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.vrijemeNijeDobroUneseno");
                    } else {
                        if (vrijemeDoTextField.getText().equals(UtilitiesDate.formatTime(selectedDodate.getTime())))
                            return;
                        // With false, setDatumFields reads only the matcher groups, so the first
                        // argument is not used in this call.
                        setDatumFields(vrijemeOdTextField.getText(), matcher, false);
                    }
                }
            });
        }
    }

    /**
     * Builds a factory for a four-digit mask with a colon, where unfilled positions show '_'. On
     * ParseException it prints the stack trace and returns null.
     */
    private JFormattedTextField.AbstractFormatterFactory createTimeMaskFormatter(){
        try {
            MaskFormatter defaultFormat = new MaskFormatter("##:##");
            defaultFormat.setPlaceholderCharacter('_');
            return new DefaultFormatterFactory(defaultFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens a dialog with a numeric keyboard on its own masked field. On commit, a text matching
     * the pattern is applied to the start or end time and the dialog closes. A non-matching text
     * shows a message and leaves the dialog open for another try. Cancel closes it and changes
     * nothing.
     */
    private void showNumKeyboard(boolean vrijemeOd){
        JFormattedTextField numericKeykoardTextField = new JFormattedTextField();
        numericKeykoardTextField.setFormatterFactory(createTimeMaskFormatter());
        // The keyboard accepts every commit, so checking the value is left entirely to the pattern
        // match in onCommit.
        NumericKeyboard numKeyboard = getNumericKeyboard(numericKeykoardTextField);
        JDialog dialog = ErrorManagerAwareDialog.getNewInstance(BUNDLE.getString("title.unosVremena4Znamenke"), true);

        numKeyboard.addKeyboardListener(new KeyboardListener() {
            @Override
            public void onCommit(CommitEvent e) {
                String numericKeyboardValue = numKeyboard.getTextArea().getText();
                Matcher matcher = Pattern.compile(regex).matcher(numericKeyboardValue);
                if (!matcher.matches()) {
                    TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.vrijemeNijeDobroUneseno");
                } else {
                    setDatumFields(numericKeyboardValue, matcher, vrijemeOd);
                    dialog.dispose();
                }
            }

            @Override
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });

        dialog.getContentPane().add(numKeyboard);
        dialog.pack();
        // Packs the dialog first, then asks for 550 by 550 pixels and centres it.
        UtilitiesSwing.safeSetSize(dialog, 550, 550);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * Clears the chosen table, then sets hour and minute on one Calendar and redisplays it. For a
     * start time, the end is also recomputed from the expected length, replacing any end entered
     * before. An end time changes only hour and minute and keeps whatever day the end Calendar
     * already holds.
     */
    private void setDatumFields(String numericKeyboardValue, Matcher matcher, boolean vrijemeOd) {
        removeSelectedStol();
        if (vrijemeOd) {
            selectedOddate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(1)));
            selectedOddate.set(Calendar.MINUTE, Integer.parseInt(matcher.group(2)));
            // The field shows the time read back from the Calendar rather than the raw input, so
            // both always agree.
            vrijemeOdTextField.setValue(getTimeFromDate(selectedOddate.getTime()));
            vrijemeDoTextField.setValue(createVrijemeDoValue(numericKeyboardValue));
        } else {
            selectedDodate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(1)));
            selectedDodate.set(Calendar.MINUTE, Integer.parseInt(matcher.group(2)));
            vrijemeDoTextField.setValue(getTimeFromDate(selectedDodate.getTime()));
        }
    }

    /**
     * Anonymous subclass whose validateCommit always returns true.
     */
    private NumericKeyboard getNumericKeyboard(JFormattedTextField textArea){
        return new NumericKeyboard(textArea) {
            @Override
            public boolean validateCommit() {
                return true;
            }
        };
    }

    private String getTimeFromDate(Date date){
        return UtilitiesDate.getFormatted(date, "HH:mm");
    }

    /**
     * Copies the start instant into the end Calendar, then sets hour and minute to start plus the
     * expected length. Overflow relies on Calendar's default lenient mode. For a 90-minute length
     * and start 18:30, hour is 19 and minute 60, which rolls to 20:00. With 120 minutes and start
     * 23:00, hour 25 rolls to 01:00 on the next day. It returns null unless the text has exactly
     * one colon.
     */
    private String createVrijemeDoValue(String vrijemeOd){
        String[] time = vrijemeOd.split(":");
        if(time.length != 2)
            return null;
        int sat = predvidjenoVrijemeRezervacije / 60 + Integer.parseInt(time[0]);
        int minute = predvidjenoVrijemeRezervacije % 60 + Integer.parseInt(time[1]);
        selectedDodate.setTime(selectedOddate.getTime());
        selectedDodate.set(Calendar.HOUR_OF_DAY, sat);
        selectedDodate.set(Calendar.MINUTE, minute);
        return getTimeFromDate(selectedDodate.getTime());
    }

    /**
     * Fills the form from the reservation being edited. It replaces both Calendars with new ones
     * holding the stored instants and looks up the stored table number at this till. The edit
     * fields are enabled because a table is already chosen.
     */
    private void initRezervacijaData() {
        datumTextField.setText(UtilitiesDate.format(rezervacijaForEdit.getDatumIvrijemeOd()));
        vrijemeOdTextField.setValue(getTimeFromDate(rezervacijaForEdit.getDatumIvrijemeOd()));
        vrijemeDoTextField.setValue(getTimeFromDate(rezervacijaForEdit.getDatumIvrijemeDo()));

        Calendar calOd = Calendar.getInstance();
        calOd.setTime(rezervacijaForEdit.getDatumIvrijemeOd());
        selectedOddate = calOd;

        Calendar calDo = Calendar.getInstance();
        calDo.setTime(rezervacijaForEdit.getDatumIvrijemeDo());
        selectedDodate = calDo;

        imeIprezimeTextField.setText(rezervacijaForEdit.getImeIPrezime());
        brojOsobaFormattedTextField.setValue(rezervacijaForEdit.getBrojOsoba());
        napomenaTextArea.setText(rezervacijaForEdit.getNapomena());
        emailTextField.setText(rezervacijaForEdit.getEmail());
        telefonTextField.setText(rezervacijaForEdit.getBrojTelefona());
        selectedStol = stolService.findByBrojStola(kasa, rezervacijaForEdit.getBrojStola());
        // Shows the table number; the label keeps "--" only when no table is chosen.
        stolText.setText(selectedStol.getBrojStola().toString());
        enableFields();
    }

    /**
     * Name, persons and note start disabled in the layout and are enabled here once a table
     * exists. On a touchscreen, an on-screen keyboard is attached to these fields and to the email
     * and phone fields.
     */
    private void enableFields() {
        napomenaTextArea.setEnabled(true);
        imeIprezimeTextField.setEnabled(true);
        brojOsobaFormattedTextField.setEnabled(true);

        if (touchscreen) {
            UtilitiesInput.showKeyboardOnClick(imeIprezimeTextField);
            UtilitiesInput.showKeyboardOnClick(napomenaTextArea);
            UtilitiesInput.showKeyboardOnClick(brojOsobaFormattedTextField);
            UtilitiesInput.showKeyboardOnClick(emailTextField);
            UtilitiesInput.showKeyboardOnClick(telefonTextField);
        }
    }

    /**
     * Returns false and shows a message when the start is not after the current moment. It then
     * asks for confirmation, showing the formatted period, when the span exceeds the limit. Only a
     * YES answer passes that second step.
     */
    private boolean dateOk() {
        if (!checkVrijemeVeceOdSysdate()) {
            TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.nijeMoguceOdabratiProsloVrijeme");
            return false;
        }
        if (bigTimeDifference()) {
            int odgovor = TouchscreenOptionDialog.showConfirmationDialog(BUNDLE.getString("message.velikoRazdobljeJesteLiSigurni") + "\n" + getFormattedRazdoblje());
            return (odgovor == TouchscreenOptionDialog.YES);
        }
        return true;
    }

    private String getFormattedRazdoblje() {
        return dateFormat.format(selectedOddate.getTime()) + " - " + dateFormat.format(selectedDodate.getTime());
    }

    /**
     * Calendar.compareTo returns 1 only when this Calendar is later. A start equal to the current
     * millisecond therefore counts as past, and so does today's default 00:00.
     */
    private boolean checkVrijemeVeceOdSysdate() {
        return selectedOddate.compareTo(Calendar.getInstance()) == 1;
    }

    /**
     * The hour difference between start and end comes from UtilitiesDate and is compared with the
     * 12-hour limit.
     */
    private boolean bigTimeDifference() {
        return UtilitiesDate.getDateDiffInUnit(selectedOddate.getTime(), selectedDodate.getTime(), TimeUnit.HOURS) > MAX_TRAJANJE_REZERVACIJE;
    }

    /**
     * Clicking the date field opens a date picker dialog. A committed date earlier than today is
     * refused with a message, leaving the dialog open. An accepted date moves both Calendars to
     * that day and clears the table.
     */
    private void initDatePickerButton() {
        datumTextField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                DateTimePicker dateTimePicker = new DateTimePicker(true);
                JDialog dlg = dateTimePicker.getDialog("title.izborDatuma", true);
                dateTimePicker.addCommitCancelListener(new CommitCancelListener<Object>() {
                    @Override
                    public void onCommit(CommitEvent<Object> e) {
                        Date pickedDate = dateTimePicker.getCurrentDate();
                        try {
                            // Date.compareTo returns -1 only for an earlier instant, so today
                            // itself is accepted. Returning here skips dlg.dispose, so the picker
                            // stays open.
                            if (pickedDate.compareTo(UtilitiesDate.getToday()) == -1) {
                                TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.nijeMoguceOdabratiRanijiDatum");
                                return;
                            }
                            datumTextField.setText(UtilitiesDate.DEFAULT_DATE_FORMAT.format(pickedDate));
                            // Both bounds move to the picked day and keep the hours entered
                            // earlier and their span. A time entered afterwards sets hour and
                            // minute on this day. The time text fields are not updated here.
                            long trajanje = selectedDodate.getTimeInMillis() - selectedOddate.getTimeInMillis();
                            Calendar pickedCal = Calendar.getInstance();
                            pickedCal.setTime(pickedDate);
                            // Only year, month and day change, so the start keeps its hour and
                            // minute. For example, 18:00 to 20:00 moved three days ahead becomes
                            // 18:00 to 20:00 on the new day, because the end is rebuilt from the
                            // start plus the two-hour span.
                            selectedOddate.set(pickedCal.get(Calendar.YEAR), pickedCal.get(Calendar.MONTH), pickedCal.get(Calendar.DAY_OF_MONTH));
                            selectedDodate.setTimeInMillis(selectedOddate.getTimeInMillis() + trajanje);
                            removeSelectedStol();
                        } catch (NumberFormatException e1) {
                            throw ExceptionUtils.wrap(e1);
                        }
                        dlg.dispose();
                    }

                    @Override
                    public void onCancel(CancelEvent e) {
                        // Cancel leaves the date and both Calendars untouched.
                        System.out.println("Not selected");
                        dlg.dispose();
                    }
                });
                // 800 by 600 pixels, and the user may resize the dialog.
                UtilitiesSwing.safeSetSize(dlg, 800, 600);
                dlg.setResizable(true);
                UtilitiesSwing.centerOnScreen(dlg);
                dlg.setVisible(true);
            }
        });
    }

    /**
     * Drops the table choice and restores the "--" label that the layout starts with. The name,
     * persons and note fields stay enabled if they were enabled before.
     */
    private void removeSelectedStol() {
        selectedStol = null;
        stolText.setText("--");
        stolText.repaint();
    }

    /**
     * The list dialog's touchscreen mode comes from the "touchscreen.present" application
     * preference, defaulting to true, not from the constructor flag. The graphic picker does not
     * use this setting.
     */
    private void pregledSlobodnihStolova() {
        Preferences preferences = UtilitiesConfiguration.getClassPreferences(KagApplication.class);
        boolean touchScreen = preferences.getBoolean("touchscreen.present", true);
        if (graphicTableEnabled)
            showGraphicTableDialog();
        else
            showListDialog(touchScreen);
    }

    /**
     * Asks the service for tables free over the chosen period at this till, passing the edited
     * reservation's id and the expiry cut-off. It then shows them in a list dialog. A selection
     * sets the table and enables the fields; a null selection shows a message.
     */
    private void showListDialog(boolean touchScreen) {
        Date istekleRezervacijeFromDate = UtilitiesDate.add(new Date(), Calendar.MINUTE, -istekleRezervacijePeriod);
        Date odDate = selectedOddate.getTime();
        Date doDate = selectedDodate.getTime();
        // New reservations send -1L because there is no id yet.
        Long idRezervacijeForEdit = rezervacijaForEdit == null ? -1L : rezervacijaForEdit.getId();

        Collection<Stol> allFree = this.stolService.findAllFree(this.kasa, idRezervacijeForEdit, odDate, doDate, istekleRezervacijeFromDate);
        PosListPanel<Stol> listPanel = new PosListPanel<>(new ListPanelModelStoloviZaRezervacijuImpl(allFree), touchScreen);
        listPanel.addSelectObjectListener(new SelectObjectListener<Object>() {
            public void onObjectSelected(SelectObjectEvent<Object> e) {
                Object selectedObject = e.getSelectedObject();
                if (null == selectedObject) {
                    TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.stol.neispravanStol");
                    return;
                }
                Stol stol = (Stol) selectedObject;
                stolText.setText(stol.getBrojStola().toString());
                selectedStol = stol;
                enableFields();
            }

            // Cancelling the list keeps whatever table was chosen before.
            public void onSelectCancelled(SelectObjectEvent<Object> e) {
            }
        });
        listPanel.showDialog(BUNDLE.getString("title.slobodniStolovi"), touchScreen, false);
    }

    /**
     * Asks the service for table numbers already reserved in the period and shows the floor
     * layouts with them. On commit, the chosen number is resolved to a Stol at this till. If no
     * Stol is found, a message appears and the dialog stays open.
     */
    private void showGraphicTableDialog() {
        Date istekleRezervacijeFromDate = UtilitiesDate.add(new Date(), Calendar.MINUTE, -istekleRezervacijePeriod);
        Date odDate = selectedOddate.getTime();
        Date doDate = selectedDodate.getTime();
        Long idRezervacijeForEdit = rezervacijaForEdit == null ? -1L : rezervacijaForEdit.getId();

        Collection<Integer> reservedTableNumbers = this.stolService.findReservedTableNumbers(this.kasa, idRezervacijeForEdit, odDate, doDate, istekleRezervacijeFromDate);
        GrafickiIzborStolaZaRezervacijuPanel izborStolaPanel = new GrafickiIzborStolaZaRezervacijuPanel(graphicTableLayouts, reservedTableNumbers);
        JDialog dialog = izborStolaPanel.getDialog(BUNDLE.getString("label.odabirStola"), true);
        izborStolaPanel.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(CommitEvent<Object> e) {
                Integer broj = izborStolaPanel.getSelectedStol();

                Stol stol = stolService.findByBrojStola(kasa, broj);
                if (Objects.nonNull(stol)) {
                    setStolZaRezervaciju(stol);
                    dialog.dispose();
                } else TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.zaOdabraniStolNijeMoguceKreiratiRezervaciju");
            }

            @Override
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        // Fixed 1020 by 765 pixels, centred.
        dialog.setSize(1020, 765);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * Same effect as a selection in the list dialog: show the number, keep the table and enable
     * the fields.
     */
    private void setStolZaRezervaciju(Stol stol){
        stolText.setText(stol.getBrojStola().toString());
        selectedStol = stol;
        enableFields();
    }

    /**
     * True only for a known table with a non-zero chair count smaller than the persons entered.
     * For example, 4 chairs and 6 persons gives true. A null table, or a chair count of 0, skips
     * the check and returns false.
     */
    private boolean isNedovoljanBrojStolica(Stol stol){
        if (!Objects.isNull(stol) &&  stol.getBrojStolica() != 0)
            return ((stol.getBrojStolica() < (Integer) brojOsobaFormattedTextField.getValue()));
        return false;
    }

    /**
     * Replaces the layout set in the UI setup with a right-aligned flow, with OK placed before
     * Cancel.
     */
    @Override
    protected JPanel getButtonsPanel() {
        this.buttonsPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        this.buttonsPanel.add(this.getOkButton());
        this.buttonsPanel.add(this.getCancelButton());
        return this.buttonsPanel;
    }

    /**
     * Asks about too few chairs first. The && chain short-circuits, so if the user declines,
     * dateOk and its dialogs do not run. Both time fields need a value, the name must be non-empty
     * (spaces alone count as text), and a table must be chosen.
     */
    @Override
    protected boolean canCommit() {
        boolean brojStolicaOk = true;

        if (isNedovoljanBrojStolica(selectedStol)) {
            int option = TouchscreenOptionDialog.showConfirmationDialog(BUNDLE.getString("message.odabraniStolNemaDovoljanBrojStolica"));
            brojStolicaOk = option == TouchscreenOptionDialog.YES;
        }

        return brojStolicaOk
                && dateOk()
                && vrijemeOdTextField.getValue() != null
                && vrijemeDoTextField.getValue() != null
                && !imeIprezimeTextField.getText().isEmpty()
                && selectedStol != null;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    /**
     * Writes every form value into the edited reservation, or into a new one when creating. The
     * status is always set to NEODRADJENO, and the waiter name comes from the current waiter even
     * when editing. The superclass commit runs only after the object is filled.
     */
    @Override
    protected void fireCommit() {
        if (Objects.isNull(rezervacijaForEdit))
            rezervacijaForEdit = new RezervacijaStola();
        rezervacijaForEdit.setIdGrupeKasa(kasa.getIdGrupe());
        rezervacijaForEdit.setKonobarNaziv(konobar.getName());
        rezervacijaForEdit.setBrojOsoba((Integer) this.brojOsobaFormattedTextField.getValue());
        rezervacijaForEdit.setDatumIvrijemeOd(selectedOddate.getTime());
        rezervacijaForEdit.setDatumIvrijemeDo(selectedDodate.getTime());
        rezervacijaForEdit.setImeIPrezime(this.imeIprezimeTextField.getText());
        rezervacijaForEdit.setNapomena(this.napomenaTextArea.getText());
        rezervacijaForEdit.setBrojStola(selectedStol.getBrojStola());
        rezervacijaForEdit.setStatus(StatusRezervacijeStola.NEODRADJENO);
        rezervacijaForEdit.setEmail(this.emailTextField.getText());
        rezervacijaForEdit.setBrojTelefona(this.telefonTextField.getText());

        super.fireCommit();
    }

    @Override
    public JDialog getDialog(Window owner, String title, boolean modal) {
        return super.getDialog(owner, title, modal);
    }

    /**
     * Returns null for a new reservation until fireCommit has run; otherwise it returns the same
     * object passed to the constructor, now updated.
     */
    public RezervacijaStola getRezervacijaStola() {
        return rezervacijaForEdit;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        // Twelve rows by five columns: date, start, end and the table row, then persons, name,
        // email, phone, note and the buttons row. Spacers sit between some of these rows.
        mainPanel.setLayout(new GridLayoutManager(12, 5, new Insets(5, 5, 5, 5), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("bundles/Panels").getString("label.imeIPrezimeDot"));
        mainPanel.add(label1, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        imeIprezimeTextField = new JTextField();
        // Disabled until a table is chosen; enableFields turns it on.
        imeIprezimeTextField.setEnabled(false);
        Font imeIprezimeTextFieldFont = this.$$$getFont$$$(null, -1, 16, imeIprezimeTextField.getFont());
        if (imeIprezimeTextFieldFont != null) imeIprezimeTextField.setFont(imeIprezimeTextFieldFont);
        mainPanel.add(imeIprezimeTextField, new GridConstraints(6, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label2 = new JLabel();
        this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("bundles/Panels").getString("label.vrijemeOd"));
        mainPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("bundles/Panels").getString("label.vrijemeDo"));
        mainPanel.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(10, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // Holds the OK and Cancel buttons that getButtonsPanel adds. It spans all five columns in
        // the last row.
        mainPanel.add(buttonsPanel, new GridConstraints(11, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        datumTextField = new JTextField();
        Font datumTextFieldFont = this.$$$getFont$$$(null, -1, 16, datumTextField.getFont());
        if (datumTextFieldFont != null) datumTextField.setFont(datumTextFieldFont);
        mainPanel.add(datumTextField, new GridConstraints(0, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label4 = new JLabel();
        this.$$$loadLabelText$$$(label4, ResourceBundle.getBundle("bundles/Panels").getString("label.datum"));
        mainPanel.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        this.$$$loadLabelText$$$(label5, ResourceBundle.getBundle("bundles/Panels").getString("label.napomena"));
        mainPanel.add(label5, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        mainPanel.add(scrollPane1, new GridConstraints(9, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        napomenaTextArea = new JTextArea();
        // Three wrapped rows inside a scroll pane, disabled until a table is chosen.
        napomenaTextArea.setEnabled(false);
        Font napomenaTextAreaFont = this.$$$getFont$$$(null, -1, 16, napomenaTextArea.getFont());
        if (napomenaTextAreaFont != null) napomenaTextArea.setFont(napomenaTextAreaFont);
        napomenaTextArea.setLineWrap(true);
        napomenaTextArea.setRows(3);
        scrollPane1.setViewportView(napomenaTextArea);
        final Spacer spacer2 = new Spacer();
        mainPanel.add(spacer2, new GridConstraints(2, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        vrijemeOdTextField = new JFormattedTextField();
        vrijemeOdTextField.setEditable(true);
        vrijemeOdTextField.setEnabled(true);
        Font vrijemeOdTextFieldFont = this.$$$getFont$$$(null, -1, 16, vrijemeOdTextField.getFont());
        if (vrijemeOdTextFieldFont != null) vrijemeOdTextField.setFont(vrijemeOdTextFieldFont);
        mainPanel.add(vrijemeOdTextField, new GridConstraints(1, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        vrijemeDoTextField = new JFormattedTextField();
        vrijemeDoTextField.setEditable(true);
        vrijemeDoTextField.setEnabled(true);
        Font vrijemeDoTextFieldFont = this.$$$getFont$$$(null, -1, 16, vrijemeDoTextField.getFont());
        if (vrijemeDoTextFieldFont != null) vrijemeDoTextField.setFont(vrijemeDoTextFieldFont);
        mainPanel.add(vrijemeDoTextField, new GridConstraints(2, 1, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        odabirStolaButton = new JButton();
        odabirStolaButton.setEnabled(true);
        this.$$$loadButtonText$$$(odabirStolaButton, ResourceBundle.getBundle("bundles/Panels").getString("label.odabirStola"));
        mainPanel.add(odabirStolaButton, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        this.$$$loadLabelText$$$(label6, ResourceBundle.getBundle("bundles/Panels").getString("label.brojOsoba"));
        mainPanel.add(label6, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        brojOsobaFormattedTextField = new JFormattedTextField();
        // Disabled like the name and note fields until a table is chosen.
        brojOsobaFormattedTextField.setEnabled(false);
        Font brojOsobaFormattedTextFieldFont = this.$$$getFont$$$(null, -1, 16, brojOsobaFormattedTextField.getFont());
        if (brojOsobaFormattedTextFieldFont != null)
            brojOsobaFormattedTextField.setFont(brojOsobaFormattedTextFieldFont);
        mainPanel.add(brojOsobaFormattedTextField, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final Spacer spacer3 = new Spacer();
        mainPanel.add(spacer3, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(-1, 15), null));
        stolText = new JLabel();
        Font stolTextFont = this.$$$getFont$$$(null, Font.BOLD, 16, stolText.getFont());
        if (stolTextFont != null) stolText.setFont(stolTextFont);
        // "--" means no table is chosen; removeSelectedStol restores this text.
        stolText.setText("--");
        mainPanel.add(stolText, new GridConstraints(3, 2, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer4 = new Spacer();
        mainPanel.add(spacer4, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JLabel label7 = new JLabel();
        this.$$$loadLabelText$$$(label7, ResourceBundle.getBundle("bundles/Panels").getString("label.email"));
        mainPanel.add(label7, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label8 = new JLabel();
        this.$$$loadLabelText$$$(label8, ResourceBundle.getBundle("bundles/Panels").getString("label.brojTelefona"));
        mainPanel.add(label8, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        emailTextField = new JTextField();
        Font emailTextFieldFont = this.$$$getFont$$$(null, -1, 16, emailTextField.getFont());
        if (emailTextFieldFont != null) emailTextField.setFont(emailTextFieldFont);
        mainPanel.add(emailTextField, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        telefonTextField = new JTextField();
        telefonTextField.setEnabled(true);
        Font telefonTextFieldFont = this.$$$getFont$$$(null, -1, 16, telefonTextField.getFont());
        if (telefonTextFieldFont != null) telefonTextField.setFont(telefonTextFieldFont);
        mainPanel.add(telefonTextField, new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same mainPanel that the constructor adds to this panel.
        return mainPanel;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        // Returns null when there is no current font. A null fontName keeps the current family.
        // Otherwise fontName is used only if it can display 'a' and '1'. A negative style or size
        // keeps the current one, so (null, -1, 16) gives the same family and style at size 16.
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        // Strips '&' markers from text and uses the first marked character as the mnemonic. For
        // example, "&Datum" becomes "Datum" with mnemonic 'D' at index 0. A doubled "&&" yields a
        // literal '&' without a mnemonic, so "A&&B" becomes "A&B". A single '&' at the very end is
        // dropped.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        // Same '&' parsing as for labels, applied to a button through setMnemonic and the
        // displayed mnemonic index.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
