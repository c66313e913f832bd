/*
 * Provides a Swing panel with a filter text field above a single-selection sortable table whose
 * rows come from a ListPanelModel. Edits to the field restart a 500 ms timer, and when the timer
 * fires the whole text goes to the model's apply method. While the panel is displayable, a key
 * dispatcher registered with the global focus manager routes keys: arrow keys go to the table,
 * Enter commits the selection, Escape triggers cancel, and other keys go to the filter field.
 * Registered SelectObjectListeners receive committed and cancelled events, and ActionListeners
 * receive selection-changed events. The constructor must create the timer, load the column margin
 * and build the dispatcher before it lays out the components.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ui.DocumentAdapter;
import hr.taltalix.common.ui.FilterTableModel;
import hr.taltalix.common.ui.JButtonCancel;
import hr.taltalix.common.ui.sortabletable.SortableJTable;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesTouchScreen;
import hr.taltalix.plaf.AbstractApplicationUIManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.EventListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

public class ListPanel<T> extends JPanel {

    /**
     * Action command of every ActionEvent sent to selection-changed listeners.
     */
    public static final String ACTION_SELECTION_CHANGED = "LIST_SELECTION_CHANGED";

    /**
     * Window disposed by cancel() when it is non-null.
     */
    protected Window parent;

    private ListPanelModel<T> listPanelModel;

    protected SortableJTable table;

    private JButton cancelButton;

    /**
     * Debounce timer for the filter field. It is started or restarted on every text change and
     * stops itself after applying the filter.
     */
    private Timer filterKeyTimer;

    private JTextComponent textArea;

    private boolean touchScreen;

    private KeyboardFocusManager focusManager;

    private KeyEventDispatcher keyDispatcher;

    /**
     * A mouse release commits the selected row only if collectAndCommitChanges reports a
     * selection, so clicking empty space below the rows fires nothing.
     */
    protected MouseAdapter defaultMouseListener = new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent e) {
            if (!collectAndCommitChanges()) {
                return;
            }
            fireSelectObjectComitted(getSelectedObject());
        }
    };

    /**
     * Relative column widths indexed by column. The empty default gives every column weight 1.
     */
    private Double[] columnWeights = new Double[0];

    /**
     * Loaded from the "table.margin" preference (default 1) and applied when the table is first
     * built.
     */
    private int columnMargin;

    /**
     * The dispatcher is installed on the application-wide focus manager only while the panel is
     * displayable. The matching removal in removeNotify keeps it from intercepting keys after the
     * panel leaves the hierarchy.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        focusManager.addKeyEventDispatcher(keyDispatcher);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        focusManager.removeKeyEventDispatcher(keyDispatcher);
    }

    /**
     * Returns null when no row is selected, because getSelectedRow gives -1 in that case.
     */
    public T getSelectedObject() {
        int selectedRow = table.getSelectedRow();
        if (0 > selectedRow) {
            return null;
        }
        return listPanelModel.getValueAtRow(selectedRow);
    }

    private Preferences preferences = UtilitiesConfiguration
            .getClassPreferences(getClass());

    public ListPanel(ListPanelModel<T> listPanelModel) {
        this(listPanelModel, false);
    }

    /**
     * Order matters here. The timer must exist before any text change can start it. initialize
     * sets focusManager and keyDispatcher, which addNotify needs. loadProperties must run before
     * layoutComponents, because building the table applies columnMargin.
     */
    public ListPanel(ListPanelModel<T> listPanelModel, boolean touchScreen) {
        super();
        if (listPanelModel == null) {
            throw new IllegalArgumentException("filter == null");
        }
        this.listPanelModel = listPanelModel;
        this.touchScreen = touchScreen;
        // Runs on the Swing event thread 500 ms after the last restart. For example, typing "ab"
        // quickly applies the filter once, with "ab".
        filterKeyTimer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                applyFilter();

            }
        });
        loadProperties();
        initialize();

        layoutComponents();
    }

    private void loadProperties() {

        Preferences preferences = UtilitiesConfiguration
                .getClassPreferences(getClass());

        columnMargin = preferences.getInt("table.margin", 1);

    }

    /**
     * Stopping the timer turns the repeating Swing Timer into a one-shot per burst of edits.
     */
    private void applyFilter() {
        listPanelModel.apply(getTextArea().getText());
        filterKeyTimer.stop();
    }

    private void initialize() {

        // Column widths depend on the table's current width, so they are recomputed on every
        // resize of the panel.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                resizeColumnsUnequaly();
            }
        });

        // Acts only on events from direct children of this panel or from its own table. It always
        // returns false, so normal dispatch continues and a copy is redispatched to the chosen
        // target.
        keyDispatcher = new KeyEventDispatcher() {

            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                Object source = e.getSource();
                Component c = null;
                if (source instanceof Component) {
                    Component sourceComponent = (Component) source;
                    // getComponentZOrder returns -1 for anything that is not a direct child, so
                    // the panel's own label, filter field and scroll pane qualify. The table sits
                    // inside the scroll pane, so it has to be matched explicitly.
                    if (getComponentZOrder(sourceComponent) > -1
                            || sourceComponent == ListPanel.this.table) {

                        SortableJTable table = getTable();

                        switch (e.getKeyCode()) {
                        // With a row already selected, the key is redispatched to the table so the
                        // table moves the selection itself. With no selection, the first row is
                        // selected and nothing is redispatched, so the first press only lands on
                        // row 0.
                        case KeyEvent.VK_UP:
                            filterKeyTimer.stop();
                            if (table.getSelectedRow() != -1) {
                                // the table handles selection in its listener
                                c = table;
                                break;

                            } else {
                                if (table.getModel().getRowCount() > 0) {
                                    table.getSelectionModel()
                                            .setSelectionInterval(0, 0);
                                }

                            }
                            break;
                        case KeyEvent.VK_DOWN:
                            filterKeyTimer.stop();
                            if (table.getSelectedRow() != -1) {
                                // the table handles selection in its listener
                                c = table;
                                break;

                            } else {
                                if (table.getModel().getRowCount() > 0) {
                                    table.getSelectionModel()
                                            .setSelectionInterval(0, 0);
                                }

                            }
                            break;
                        // Only the KEY_PRESSED event commits, so the typed and released events of
                        // the same keystroke do not commit again. Every Enter event is still
                        // redispatched to the panel.
                        case KeyEvent.VK_ENTER:
                            filterKeyTimer.stop();
                            if (e.getID() == KeyEvent.KEY_PRESSED
                                    && collectAndCommitChanges()) {
                                fireSelectObjectComitted(getSelectedObject());
                            }
                            c = ListPanel.this;
                            break;
                        // Escape clicks the cancel button on press, which runs cancel(). Escape
                        // events are not redispatched.
                        case KeyEvent.VK_ESCAPE:
                            filterKeyTimer.stop();
                            if (e.getID() == KeyEvent.KEY_PRESSED) {
                                getCancelButton().doClick();
                            }
                            break;
                        // Any other key is sent to the filter field, so typing while the table has
                        // focus edits the filter text.
                        default:
                            c = getTextArea();
                            break;
                        }
                    }

                }
                if (c != null) {
                    focusManager.redispatchEvent(c, e);
                }
                return false;
            }
        };

        // Taken once here. addNotify and removeNotify register and unregister with this same
        // manager.
        focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

    }

    /**
     * Row 0 holds the label and the filter field, and the field absorbs all extra width. Row 1
     * holds the table's scroll pane, which spans both columns and takes all extra height and
     * width.
     */
    private void layoutComponents() {
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;

        this.add(new JLabel("Filter:"), gbc);

        setBorder(new EmptyBorder(8, 10, 8, 10));

        gbc.gridx = 1;
        gbc.weightx = 1;

        gbc.fill = GridBagConstraints.HORIZONTAL;

        this.add(getTextArea(), gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;

        this.add(getTableScrollPanel(), gbc);

    }

    /**
     * The field is created lazily on first call and reused afterwards. The dispatcher, the layout
     * and applyFilter all go through this getter.
     */
    protected JTextComponent getTextArea() {

        if (null != textArea) {
            return textArea;
        }

        this.textArea = new JTextField();

        ((JTextField) textArea).setPreferredSize(new Dimension(0, 45));
        ((JTextField) textArea)
                .setFont(AbstractApplicationUIManager.FONT_BOLD);

        textArea.getDocument().addDocumentListener(new DocumentAdapter() {

            @Override
            public void textChange(DocumentEvent e) {

                // If typing continues within 500 ms of the previous edit, the countdown starts
                // again, so the filter runs only after a pause.
                if (filterKeyTimer.isRunning()) {
                    filterKeyTimer.restart();
                } else {
                    filterKeyTimer.start();
                }

            }

        });

        return textArea;
    }

    /**
     * The button is created lazily and made non-focusable, so clicking it does not pull focus away
     * from the filter field or the table.
     */
    protected JButton getCancelButton() {

        if (null != cancelButton) {
            return cancelButton;
        }
        cancelButton = new JButtonCancel();
        UtilitiesTouchScreen.decorateButton(cancelButton);
        cancelButton.setFocusable(false);

        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        return cancelButton;
    }

    /**
     * Only stores the array. New weights take effect on the next resize, and null is rejected.
     */
    public void setColumnWeights(Double[] columnWeights) {
        if (null == columnWeights) {
            throw new IllegalArgumentException();
        }

        this.columnWeights = columnWeights;

    }

    /**
     * Each column gets width × weight / sum of weights. Missing weights count as 1, and weights
     * beyond the column count are ignored. Example: weights {2,1} with 3 columns and a 400 px
     * table give a sum of 4 and widths of 200, 100 and 100. Results are truncated to int.
     */
    public void resizeColumnsUnequaly() {
        TableColumnModel columnModel = table.getColumnModel();

        Double maxWeight = 0d;
        int columnCount = columnModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {

            if (i < columnWeights.length) {
                maxWeight += columnWeights[i];
            } else {
                maxWeight += 1;
            }

        }

        for (int i = 0; i < columnCount; i++) {

            Double weight = 1d;
            if (i < columnWeights.length) {
                weight = columnWeights[i];
            }
            columnModel.getColumn(i).setPreferredWidth(
                    (int) ((weight / maxWeight) * table.getWidth()));

        }
    }

    /**
     * Listeners are notified before the parent window is disposed.
     */
    protected void cancel() {
        fireSelectObjectCancelled();
        if (parent != null) {
            parent.dispose();
        }

    }

    /**
     * The vertical scrollbar is always shown. In touch-screen mode it is 50 px wide and cannot
     * take focus, which makes it easier to drag with a finger.
     */
    private JScrollPane getTableScrollPanel() {

        JScrollPane tableScrollPanel = new JScrollPane(getTable());
        tableScrollPanel.setFocusable(false);

        tableScrollPanel
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        tableScrollPanel
                .setBackground(AbstractApplicationUIManager.COLOR_PURPLE);
        JScrollBar verticalScrollBar = tableScrollPanel.getVerticalScrollBar();
        if (touchScreen) {
            verticalScrollBar.setFocusable(false);
            verticalScrollBar.setPreferredSize(new Dimension(50, -1));
        }
        return tableScrollPanel;
    }

    /**
     * Built lazily. listPanelModel.getModel() must return a FilterTableModel, or the cast throws.
     */
    private SortableJTable getTable() {

        if (null != table) {
            return table;
        }

        FilterTableModel model = (FilterTableModel) listPanelModel.getModel();

        table = new SortableJTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        if (touchScreen) {
            table.setFont(new Font("Lucida Sans", Font.BOLD, 14));

            table.setRowHeight(35);
        }
        table.addMouseListener(defaultMouseListener);
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected,
                        hasFocus, row, column);

                // numbers are right-aligned, everything else left-aligned
                if (value instanceof BigDecimal) {
                    setHorizontalAlignment(RIGHT);
                } else if (value instanceof Integer) {
                    setHorizontalAlignment(RIGHT);
                } else {
                    setHorizontalAlignment(LEFT);
                }
                return this;
            }
        });
        // Tab and Shift+Tab are consumed and turned into focus traversal, so the table never uses
        // them to move between cells.
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
                    e.consume();
                    focusManager.focusPreviousComponent();
                } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    e.consume();
                    focusManager.focusNextComponent();
                } else {

                    // The selection-changed event is posted with invokeLater so it runs after the
                    // table has processed the same key and moved its selection. Listeners
                    // therefore see the newly selected object.
                    if (collectAndCommitChanges()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                fireSelectionChanged(getSelectedObject());
                            }
                        });
                    }
                }
            }

        });

        table.getColumnModel().setColumnMargin(columnMargin);
        return table;
    }

    /**
     * Returns true when at least one row is selected. Subclasses can override this to add checks
     * before Enter or a mouse release commits.
     */
    protected boolean collectAndCommitChanges() {
        return table.getSelectedRows().length > 0;
    }

    /**
     * Swaps the model and the table's data. Column widths are not recomputed until the next
     * resize.
     */
    public void setNewModel(ListPanelModel<T> dataPanelModel) {
        this.listPanelModel = dataPanelModel;
        table.setModel(listPanelModel.getModel());

    }

    public void addSelectObjectListener(SelectObjectListener listener) {
        listenerList.add(SelectObjectListener.class, listener);
    }

    public void removeSelectObjectListener(SelectObjectListener listener) {
        listenerList.remove(SelectObjectListener.class, listener);
    }

    public void addSelectionChangedListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeSelectionChangedListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    /**
     * The event's source is the selected object, not the panel.
     */
    private void fireSelectionChanged(Object o) {
        ActionEvent e = new ActionEvent(o, 0,
                ACTION_SELECTION_CHANGED);
        for (ActionListener listener : listenerList
                .getListeners(ActionListener.class)) {
            listener.actionPerformed(e);
        }
    }

    /**
     * Each registered SelectObjectListener gets onObjectSelected with the given object and the
     * COMITTED type.
     */
    protected void fireSelectObjectComitted(Object o) {

        SelectObjectEvent event = new SelectObjectEvent(this, o,
                SelectObjectEvent.Type.COMITTED);

        EventListener[] listeners = listenerList
                .getListeners(SelectObjectListener.class);
        for (EventListener listener : listeners) {
            ((SelectObjectListener) listener).onObjectSelected(event);
        }
    }

    /**
     * The cancel event carries no object.
     */
    private void fireSelectObjectCancelled() {
        SelectObjectEvent event = new SelectObjectEvent(this, null,
                SelectObjectEvent.Type.CANCELLED);

        EventListener[] listeners = listenerList
                .getListeners(SelectObjectListener.class);
        for (EventListener listener : listeners) {
            ((SelectObjectListener) listener).onSelectCancelled(event);
        }
    }

}
