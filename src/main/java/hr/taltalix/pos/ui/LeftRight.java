/*
 * Keeps one left table model and a list of target models, and shows one target at a time by
 * swapping the right table's model. Target numbers start at 1 and sit in a list parallel to the
 * models, so number n names the model at index n - 1; the selector turns a chosen number back into
 * that index for showTarget. Moves go through move, which removes from one model, adds to the
 * other, and re-sorts and repaints the receiving side. setObjects collapses the targets back to
 * one, numbered 1.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.PopUpList;
import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.ui.table.DynamicTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Raspodjela objekata (npr. stavki racuna) s lijeve liste na jednu ili vise desnih lista (ciljeva,
 * npr. novih racuna). Desna tablica prikazuje odabrani cilj; novi cilj se otvara gumbom, a izmedju
 * ciljeva se bira izbornikom. Tipke premjestaju odabrani redak (podrazred u canAdd odlucuje sto se
 * smije prebaciti desno), a dodatna tipka (customDesno) i tipka vlastite akcije (customAction)
 * rade ono sto im podrazred zada.
 */
public abstract class LeftRight<T> extends PosCommitCancelPanel {

	private static final long serialVersionUID = 1L;

	protected final JTable leftTable;
	protected final JTable rightTable;

	private final DynamicTableModel.ObjectToRow<T> objectToRow;
	private final String[] columnNames;
	private final Comparator<T> comparator;
	private final DynamicTableModel<T> leftModel;
	/**
	 * Parallel to targetModels, with number i + 1 for index i. Both lists are cleared together,
	 * and a number is only added as the list size after a new model is appended, so the pairing
	 * holds.
	 */
	private final List<DynamicTableModel<T>> targetModels = new ArrayList<DynamicTableModel<T>>();
	private final List<Integer> targetNumbers = new ArrayList<Integer>();

	private final String customDesnoLabel;
	private final boolean customDesnoVisible;

	private PopUpList<Integer> targetSelector;
	private JButton newTargetButton;
	private JButton customDesnoButton;
	private JButton customActionButton;

	protected LeftRight(DynamicTableModel.ObjectToRow<T> objectToRow, String[] columnNames, Collection<T> leftObjects,
			Comparator<T> comparator, TableCellRenderer cellRenderer, String customDesnoLabel, boolean customDesnoVisible,
			String leftTitle, String rightTitle) {
		this.objectToRow = objectToRow;
		this.columnNames = columnNames;
		this.comparator = comparator;
		this.customDesnoLabel = customDesnoLabel;
		this.customDesnoVisible = customDesnoVisible;

		leftModel = createModel(leftObjects);
		leftModel.sort();
		leftTable = createTable(leftModel, cellRenderer);

		// Target 1 exists from the start, so the right table has a model before layout and index 0
		// is always valid.
		targetModels.add(createModel(new ArrayList<T>()));
		targetNumbers.add(1);
		rightTable = createTable(targetModels.get(0), cellRenderer);

		layoutComponents(leftTitle, rightTitle);
	}

	private DynamicTableModel<T> createModel(Collection<T> objects) {
		// Wraps a copy of the collection, so later changes by the caller do not reach the table;
		// every model gets the same comparator.
		DynamicTableModel<T> model = new DynamicTableModel<T>(new ArrayList<T>(objects), columnNames, objectToRow);
		model.setComparator(comparator);
		return model;
	}

	/**
	 * With a null renderer, JTable's own default stays. Single selection is what
	 * getLeftSelectedObject and the '<' handler read.
	 */
	private static JTable createTable(DynamicTableModel<?> model, TableCellRenderer cellRenderer) {
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(40);
		if (null != cellRenderer) {
			table.setDefaultRenderer(Object.class, cellRenderer);
		}
		return table;
	}

	/**
	 * Three cells in one row: the two lists take weightx 1 and split the extra width, while the
	 * button column, with weightx 0, keeps its preferred width.
	 */
	private void layoutComponents(String leftTitle, String rightTitle) {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 1;
		add(titled(new JLabel(leftTitle, SwingConstants.CENTER), leftTable), gbc);
		gbc.gridx = 1;
		gbc.weightx = 0;
		add(getMoveButtonsPanel(), gbc);
		gbc.gridx = 2;
		gbc.weightx = 1;
		JPanel rightHeader = new JPanel(new BorderLayout(5, 5));
		rightHeader.add(new JLabel(rightTitle, SwingConstants.CENTER), BorderLayout.CENTER);
		JPanel targetPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		targetPanel.add(getTargetSelector());
		targetPanel.add(getNewTargetButton());
		rightHeader.add(targetPanel, BorderLayout.EAST);
		add(titled(rightHeader, rightTable), gbc);
	}

	private static JPanel titled(java.awt.Component header, JTable table) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(header, BorderLayout.NORTH);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		return panel;
	}

	private JPanel getMoveButtonsPanel() {
		JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
		JButton desnoButton = new JButton(">");
		desnoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both a selected row and canAdd must pass before desno runs.
				Object selected = getLeftSelectedObject();
				if (null != selected && canAdd(selected)) {
					desno(selected);
				}
			}
		});
		JButton lijevoButton = new JButton("<");
		lijevoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Takes the selected row of the target currently shown; -1 means no selection, and
				// nothing moves.
				int row = rightTable.getSelectedRow();
				if (row > -1) {
					lijevo(getTableModel(rightTable).getValueAt(row));
				}
			}
		});
		customDesnoButton = new JButton(customDesnoLabel);
		customDesnoButton.setVisible(customDesnoVisible);
		customDesnoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only requires exactly one selected left row; any canAdd check is left to
				// customDesno.
				if (leftTable.getSelectedRowCount() == 1) {
					customDesno();
				}
			}
		});
		panel.add(desnoButton);
		panel.add(lijevoButton);
		panel.add(customDesnoButton);
		panel.add(getCustomActionButton());
		return panel;
	}

	/**
	 * Izbornik ciljeva (desnih lista); odabir prikazuje odabrani cilj u desnoj tablici.
	 */
	protected PopUpList getTargetSelector() {
		if (null != targetSelector) {
			return targetSelector;
		}
		// Labels read "1.", "2." and so on; a null entry shows as a blank.
		targetSelector = new PopUpList<Integer>(targetNumbers, new PopUpList.ObjectToRow<Integer>() {
			public Object getValue(Integer broj) {
				return null == broj ? " " : broj + ".";
			}
		});
		targetSelector.setSelectedItem(targetNumbers.get(0));
		targetSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Integer broj = targetSelector.getSelectedItem();
				if (null != broj) {
					// Number n maps to index n - 1, so choosing "2." shows targetModels.get(1).
					showTarget(broj.intValue() - 1);
				}
			}
		});
		return targetSelector;
	}

	/**
	 * Otvara novi, prazni cilj i prikazuje ga.
	 */
	protected JButton getNewTargetButton() {
		if (null != newTargetButton) {
			return newTargetButton;
		}
		newTargetButton = new JButton("+");
		newTargetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				targetModels.add(createModel(new ArrayList<T>()));
				// The number is the list size after the add: with two targets, the new model sits
				// at index 2 and gets number 3.
				Integer broj = Integer.valueOf(targetModels.size());
				targetNumbers.add(broj);
				getTargetSelector().selectItem(broj);
			}
		});
		return newTargetButton;
	}

	private void showTarget(int index) {
		// Swapping the model keeps each target's own rows; the change event makes the table redraw
		// with the new contents.
		rightTable.setModel(targetModels.get(index));
		targetModels.get(index).fireTableDataChanged();
	}

	/**
	 * Tipka vlastite akcije podrazreda; skrivena dok je podrazred ne prikaze.
	 */
	public JButton getCustomActionButton() {
		if (null != customActionButton) {
			return customActionButton;
		}
		// Starts with no text and hidden; a subclass must set text and show the button before
		// customAction can be reached.
		customActionButton = new JButton();
		customActionButton.setVisible(false);
		customActionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				customAction();
			}
		});
		return customActionButton;
	}

	/**
	 * Model tablice: lijeve ili trenutno prikazanog cilja.
	 */
	@SuppressWarnings("unchecked")
	protected DynamicTableModel getTableModel(JTable table) {
		return (DynamicTableModel) table.getModel();
	}

	/**
	 * Puni lijevu listu i jedan cilj; prijasnji ciljevi se brisu.
	 */
	public void setObjects(Collection<T> leftObjects, Collection<T> rightObjects) {
		// The left item list is refilled in place, so leftTable keeps the same model.
		leftModel.getItems().clear();
		leftModel.getItems().addAll(leftObjects);
		leftModel.sort();
		leftModel.fireTableDataChanged();
		// Earlier targets and their contents are dropped; rightObjects become target 1, and
		// showTarget(0) puts it in the right table.
		targetModels.clear();
		targetModels.add(createModel(rightObjects));
		targetModels.get(0).sort();
		targetNumbers.clear();
		targetNumbers.add(1);
		getTargetSelector().setSelectedItem(targetNumbers.get(0));
		showTarget(0);
	}

	public Collection<T> getLeftObjects() {
		// Returns a copy, so callers can change it without touching the table.
		return new ArrayList<T>(leftModel.getItems());
	}

	/**
	 * Objekti svih ciljeva, jedna kolekcija po cilju, redom otvaranja.
	 */
	public List<Collection<T>> getRightObjectsArray() {
		List<Collection<T>> result = new ArrayList<Collection<T>>();
		// Index i of the result is target number i + 1; an empty target gives an empty collection,
		// and each collection is a copy.
		for (DynamicTableModel<T> model : targetModels) {
			result.add(new ArrayList<T>(model.getItems()));
		}
		return result;
	}

	public Object getLeftSelectedObject() {
		int row = leftTable.getSelectedRow();
		return row < 0 ? null : leftModel.getValueAt(row);
	}

	public int getLeftSelectedRowsCount() {
		return leftTable.getSelectedRowCount();
	}

	public void addSelectionListenerToLeftTable(ListSelectionListener listener) {
		leftTable.getSelectionModel().addListSelectionListener(listener);
	}

	/**
	 * Prebacuje objekt s lijeve liste u prikazani cilj.
	 */
	@SuppressWarnings("unchecked")
	protected void desno(Object o) {
		// Unchecked cast: o must be a T, as it is when read from the left model.
		move((T) o, leftModel, getTableModel(rightTable));
	}

	/**
	 * Vraca objekt iz prikazanog cilja na lijevu listu.
	 */
	@SuppressWarnings("unchecked")
	protected void lijevo(Object o) {
		move((T) o, getTableModel(rightTable), leftModel);
	}

	private void move(T object, DynamicTableModel<T> from, DynamicTableModel<T> to) {
		// If the object is not in from, nothing is removed, but it is still added to to. The
		// receiving model is then re-sorted with the shared comparator and repainted.
		int row = from.getRow(object);
		if (row > -1) {
			from.removeRow(row);
		}
		to.addRow(object);
		to.sort();
		to.fireTableDataChanged();
	}

	/**
	 * Objekt se smije prebaciti desno.
	 */
	protected abstract boolean canAdd(Object object);

	/**
	 * Dodatna tipka premjestanja; bez drugog zadatka prebacuje odabrani redak kao tipka '>'.
	 */
	protected void customDesno() {
		// Same checks as the '>' button, so without an override this button moves the selected row
		// exactly like '>'.
		Object selected = getLeftSelectedObject();
		if (null != selected && canAdd(selected)) {
			desno(selected);
		}
	}

	/**
	 * Vlastita akcija podrazreda (tipka getCustomActionButton).
	 */
	public abstract void customAction();

	@Override
	protected JPanel getButtonsPanel() {
		// OK and Cancel only, aligned right.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(getOkButton());
		buttonPanel.add(getCancelButton());
		return buttonPanel;
	}
}
