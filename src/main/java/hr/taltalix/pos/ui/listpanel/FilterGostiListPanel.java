/*
 * Guest selection built on PosListPanel rather than the filter base. GostiModel holds the guests
 * shown and, on apply, reloads them for the given till, accommodation object and date when the
 * filter is long enough and differs from the last one sent. getCommittedObject and showDialog give
 * this panel the same calls as the other filter lists.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;

import java.awt.Frame;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Odabir gosta smjestajnog objekta za naplatu: popis zadanih gostiju (ime, smjestajna jedinica).
 * Kad upisani filter ima barem filterNumber znakova, gosti objekta se ponovo traze tim filterom;
 * kraci filter samo suzava prikazani popis.
 */
public class FilterGostiListPanel extends PosListPanel<NaplataGost> {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept for showDialog, which forwards it in place of the owner frame.
	 */
	private final boolean touchScreen;

	public FilterGostiListPanel(NaplataGostDataService naplataGostDataService, Integer filterNumber, List<NaplataGost> gosti,
			boolean touchScreen, Kasa kasa, Long smjestajniObjektId, Date datum) {
		super(new GostiModel(naplataGostDataService, null == filterNumber ? 0 : filterNumber, gosti, kasa, smjestajniObjektId, datum),
				touchScreen);
		this.touchScreen = touchScreen;
	}

	/**
	 * Odabrani gost; null kad nije odabran.
	 */
	public NaplataGost getCommittedObject() {
		return getSelectedObject();
	}

	public void showDialog(Frame owner, String title) {
		// The owner argument is not used.
		showDialog(title, touchScreen);
	}

	private static class GostiModel extends DefaultListPanelModel<NaplataGost> {

		private final NaplataGostDataService naplataGostDataService;
		private final int filterNumber;
		private final Kasa kasa;
		private final Long smjestajniObjektId;
		private final Date datum;
		/**
		 * Last filter sent to the service; it starts null, so the first filter long enough always
		 * queries.
		 */
		private String zadnjiUpit;

		GostiModel(NaplataGostDataService naplataGostDataService, int filterNumber, Collection<NaplataGost> gosti, Kasa kasa,
				Long smjestajniObjektId, Date datum) {
			super(new String[] { "label.gost", "label.smjestajnaJedinica" }, gosti, (value, col) -> {
				NaplataGost gost = value;
				switch (col) {
					case 0:
						return gost.getNaziv();
					case 1:
						// A guest without an accommodation unit shows an empty cell.
						return null == gost.getSmjestajnaJedinica() ? "" : gost.getSmjestajnaJedinica().getBroj();
					default:
						return "";
				}
			});
			this.naplataGostDataService = naplataGostDataService;
			this.filterNumber = filterNumber;
			this.kasa = kasa;
			this.smjestajniObjektId = smjestajniObjektId;
			this.datum = datum;
		}

		@Override
		public void apply(String filter) {
			// The same text applied twice skips the service call. With filterNumber 3, "ab" never
			// queries while "abc" does.
			if (null != filter && filter.length() >= filterNumber && !filter.equals(zadnjiUpit)) {
				// Recorded before the call, so a filter whose lookup failed is not retried until
				// the text changes.
				zadnjiUpit = filter;
				try {
					List<NaplataGost> gosti = naplataGostDataService.findBySmjestajniObjektIdDatumAndFilter(new LinkedList<NaplataGost>(),
							kasa, smjestajniObjektId, datum, filter);
					objects.clear();
					objects.addAll(gosti);
					filteredModel.fireTableDataChanged();
				} catch (RuntimeException e) {
					// A failed lookup shows an error dialog and keeps the current guests.
					TouchscreenOptionDialog.showErrorDialog(e);
				}
			}
			// Runs on every call, after any reload.
			super.apply(filter);
		}
	}
}
