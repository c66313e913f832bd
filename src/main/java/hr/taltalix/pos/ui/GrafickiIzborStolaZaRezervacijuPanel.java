/*
 * Builds a tab for each room layout; each tab draws the layout's image and fills every table's
 * shape in its state colour. Releasing the mouse on a table that is not reserved stores its number
 * in selectedStol, which all tabs share, and repaints. canCommit allows OK only once a table has
 * been chosen, and getSelectedStol returns it.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.pos.data.KomponentaStola;
import hr.taltalix.pos.data.LayoutStola;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Choice of a table for a reservation on the graphic layouts of the rooms: one tab per layout,
 * the tables drawn where they stand. Tables reserved for the time are red and cannot be chosen;
 * the chosen one is orange.
 */
public class GrafickiIzborStolaZaRezervacijuPanel extends PosCommitCancelPanel {

	private static final long serialVersionUID = 1L;
	private static final Color FREE = new Color(120, 200, 120);
	private static final Color RESERVED = new Color(220, 80, 80);
	private static final Color SELECTED = Color.ORANGE;

	/**
	 * Set of reserved numbers used both to block clicks and to choose the red colour.
	 */
	private final Set<Integer> reservedTableNumbers;
	/**
	 * Shared by every tab, so a choice on one layout replaces a choice made on another.
	 */
	private Integer selectedStol;

	public GrafickiIzborStolaZaRezervacijuPanel(List<LayoutStola> layouts, Collection<Integer> reservedTableNumbers) {
		// Copied into a new set, so later changes to the caller's collection do not affect the
		// panel; null counts as no reserved tables.
		this.reservedTableNumbers = new HashSet<Integer>(null == reservedTableNumbers ? new ArrayList<Integer>() : reservedTableNumbers);
		setLayout(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
		for (LayoutStola layout : layouts) {
			tabs.addTab(layout.getNaziv(), new LayoutPanel(layout));
		}
		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * The number of the chosen table; null while none is chosen.
	 */
	public Integer getSelectedStol() {
		return selectedStol;
	}

	private class LayoutPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		/**
		 * Only table components are kept for clicks and drawing; the other components only widen
		 * the preferred size.
		 */
		private final List<KomponentaStola> stolovi = new ArrayList<KomponentaStola>();
		private final Image slika;

		LayoutPanel(LayoutStola layout) {
			// No image means the tables are drawn on the plain background.
			slika = null == layout.getSlika() ? null : new ImageIcon(layout.getSlika()).getImage();
			// The size starts at 400 by 300 and grows to the furthest component edge: a component
			// at x 350 with width 100 gives width 450, so 460 with the 10 px margin.
			int width = 400;
			int height = 300;
			for (KomponentaStola komponenta : layout.getKomponenteStola()) {
				if (komponenta.isTable()) {
					stolovi.add(komponenta);
				}
				width = Math.max(width, komponenta.getX() + komponenta.getWidth());
				height = Math.max(height, komponenta.getY() + komponenta.getHeight());
			}
			setPreferredSize(new Dimension(width + 10, height + 10));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					// Tables are checked in list order and the first one under the point that is
					// not reserved wins; a click on a reserved table or on empty space leaves the
					// selection as it was.
					for (KomponentaStola stol : stolovi) {
						if (stol.containsPoint(e.getX(), e.getY()) && !reservedTableNumbers.contains(stol.getBrojStola())) {
							selectedStol = stol.getBrojStola();
							// Repaints the whole outer panel, so this tab shows the new orange
							// table at once.
							GrafickiIzborStolaZaRezervacijuPanel.this.repaint();
							return;
						}
					}
				}
			});
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (null != slika) {
				g.drawImage(slika, 0, 0, this);
			}
			g.setFont(g.getFont().deriveFont(Font.BOLD, 16f));
			for (KomponentaStola stol : stolovi) {
				Integer broj = stol.getBrojStola();
				// The reserved check comes first, so a reserved number is drawn red even if it
				// were selected; the null check keeps a table without a number from matching.
				Color color = reservedTableNumbers.contains(broj) ? RESERVED : (null != broj && broj.equals(selectedStol) ? SELECTED : FREE);
				g.setColor(color);
				if (stol.isRoundTable()) {
					g.fillOval(stol.getX(), stol.getY(), stol.getWidth(), stol.getHeight());
				} else {
					g.fillRect(stol.getX(), stol.getY(), stol.getWidth(), stol.getHeight());
				}
				g.setColor(Color.BLACK);
				// The offsets of 8 and 6 px roughly centre the number in the 16 pt bold font
				// inside the shape.
				g.drawString(String.valueOf(broj), stol.getX() + stol.getWidth() / 2 - 8, stol.getY() + stol.getHeight() / 2 + 6);
			}
		}
	}

	@Override
	protected boolean canCommit() {
		// Stays false until a free table is clicked, so OK cannot commit without a choice.
		return null != selectedStol;
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(getOkButton());
		buttonPanel.add(getCancelButton());
		return buttonPanel;
	}
}
