/*
 * Scales each till picture once, at construction, to a fixed height, and keys it by payment type
 * id. For every payment-type node, the renderer then sets a bold 18-point font, the type's name
 * and its picture. Other nodes keep the default text and icon but still get the larger font.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateSlika;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a payment type of the tree by its name and its picture (set for the till), in a large
 * font for the touch screen.
 */
public class VrstaNaplateTreeNodeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;
	private static final int ICON_HEIGHT = 32;

	/**
	 * Keyed by payment type id, which getTreeCellRendererComponent looks up through getId.
	 */
	private final Map<Long, ImageIcon> slike = new HashMap<Long, ImageIcon>();

	public VrstaNaplateTreeNodeCellRenderer(Collection<VrstaNaplateSlika> vrsteNaplateSlike) {
		if (null != vrsteNaplateSlike) {
			for (VrstaNaplateSlika slika : vrsteNaplateSlike) {
				byte[] bytes = slika.getSlika();
				// Missing or empty picture bytes are skipped, so that type gets no icon.
				if (null != bytes && bytes.length > 0) {
					// A width of -1 keeps the aspect ratio; for example, a 64×128 picture becomes
					// 16×32.
					Image image = new ImageIcon(bytes).getImage().getScaledInstance(-1, ICON_HEIGHT, Image.SCALE_SMOOTH);
					slike.put(slika.getVrstaNaplateId(), new ImageIcon(image));
				}
			}
		}
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// The font is derived again on each call, because the default renderer resets its state
		// for every cell.
		setFont(getFont().deriveFont(Font.BOLD, 18f));
		if (value instanceof VrstaNaplateTreeNode) {
			VrstaNaplate vrstaNaplate = ((VrstaNaplateTreeNode) value).getUserObject();
			setText(vrstaNaplate.getNaziv());
			// A type without a picture gets setIcon(null), which also removes the default leaf
			// icon set by the superclass.
			setIcon(slike.get(vrstaNaplate.getId()));
		}
		return this;
	}
}
