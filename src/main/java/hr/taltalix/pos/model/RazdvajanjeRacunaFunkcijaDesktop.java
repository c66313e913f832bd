/*
 * Splits the bill on the till with a two-sided dialog. The bill's items that are not cancelled
 * start on the left. The items moved right go to a new bill, and the rest stay on the current
 * bill. Commit is allowed only when both sides keep at least one item. razdvoji then fills
 * razdvajanjeRacunaProcessor, runs finish and shows the processor's current bill in every case.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.ui.LeftRightRacun;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Razdvajanje racuna na kasi: konobar premjesta cijele stavke tekuceg racuna na desnu stranu; one
 * idu na novi racun, a ostale ostaju na tekucem (koji ne smije ostati prazan). Razdvajanje radi
 * razdvajanjeRacunaProcessor.
 */
public class RazdvajanjeRacunaFunkcijaDesktop extends RazdvajanjeRacunaFunkcija {

	/**
	 * Quantities are shown with three decimals and amounts with two.
	 */
	private final DecimalFormat kolicinaFormat = TextFormatter.getCurrencyFormat(3);
	private final DecimalFormat iznosFormat = TextFormatter.getCurrencyFormat(2);

	public RazdvajanjeRacunaFunkcijaDesktop(String naziv) {
		super(naziv);
	}

	@Override
	public void execute(final RacuniController controller) throws UserException {
		if (null == controller) {
			throw new IllegalStateException();
		}
		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		// Cancelled items are left out, so they never appear on either side and are not passed on
		// as remaining items.
		final List<Stavka> stavke = new ArrayList<Stavka>();
		for (Stavka stavka : controller.getStavke()) {
			if (!stavka.isStornirana()) {
				stavke.add(stavka);
			}
		}
		DynamicTableModel.ObjectToRow<Stavka> stavkaToRow = (rowObject, col) -> {
			Stavka stavka = rowObject;
			switch (col) {
				case 0:
					return kolicinaFormat.format(stavka.getKolicina());
				case 1:
					return stavka.getNaziv();
				case 2:
					// An item without an amount shows an empty cell rather than failing to format.
					return null == stavka.getIznos() ? "" : iznosFormat.format(stavka.getIznos());
				default:
					return "";
			}
		};
		String[] cols = new String[] { BUNDLE.getString("label.kolicina"), BUNDLE.getString("label.artikal"), BUNDLE.getString("label.iznos") };
		// Both sides are sorted by the items' own natural order.
		Comparator<Stavka> comparator = (s1, s2) -> s1.compareTo(s2);
		final LeftRightRacun<Stavka> leftRight = new LeftRightRacun<Stavka>(stavkaToRow, cols, stavke, comparator,
				new DefaultTableCellRenderer(), BUNDLE.getString("label.stavke"), BUNDLE.getString("title.noviRacun")) {

			@Override
			protected boolean canAdd(Object object) {
				return true;
			}

			@Override
			protected boolean canCommit() {
				// For example, with 3 items, moving 0 or all 3 blocks commit, while moving 1 or 2
				// allows it, so neither bill ends up empty.
				return !getRightObjects().isEmpty() && getRightObjects().size() < stavke.size();
			}

			@Override
			protected boolean canCancel() {
				return true;
			}
		};
		final JDialog dialog = leftRight.getDialog(BUNDLE.getString("title.razdvajanjeRacuna"), true);
		leftRight.addCommitCancelListener(new CommitCancelListener<Object>() {
			@Override
			public void onCommit(CommitEvent<Object> e) {
				// The dialog closes before the split runs, and errors are then shown as a separate
				// message.
				dialog.dispose();
				try {
					razdvoji(controller, stavke, leftRight.getRightObjects());
				} catch (RuntimeException e1) {
					// The UserException from razdvoji is unchecked, so it reaches this handler as
					// a RuntimeException.
					TouchscreenOptionDialog.showMessageDialog(e1.getMessage());
				}
			}

			@Override
			public void onCancel(CancelEvent e) {
				dialog.dispose();
			}
		});
		UtilitiesSwing.safeSetSize(dialog, 1000, 700);
		UtilitiesSwing.centerOnScreen(dialog);
		dialog.setVisible(true);
	}

	private void razdvoji(RacuniController controller, Collection<Stavka> sveStavke, Collection<Stavka> noviRacun) throws UserException {
		// The remaining items are all listed items minus those moved right. removeAll matches them
		// by Stavka equality.
		List<Stavka> preostale = new ArrayList<Stavka>(sveStavke);
		preostale.removeAll(noviRacun);
		RazdvajanjeRacunaProcessor processor = (RazdvajanjeRacunaProcessor) applicationContext.getBean("razdvajanjeRacunaProcessor");
		processor.setKasa(controller.getKasa());
		processor.setKonobar(controller.getKonobar());
		// The kasa, waiter and bill are set first, as for any RacunProcessor. The remaining and
		// new item lists follow, and finish comes last.
		processor.setRacun(controller.getRacun());
		processor.setStavkeRacuna(preostale);
		// The new bill gets its own copy of the right-hand list.
		processor.addRacun(new ArrayList<Stavka>(noviRacun));
		try {
			processor.finish();
		} catch (ProcessorException e) {
			throw new UserException(e.getMessage(), e);
		} finally {
			// The controller is switched to the processor's bill even when finish fails, so the
			// screen follows whatever state the processor holds.
			controller.setRacun(processor.getRacun(), true);
		}
	}
}
