package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.tree.AbstractTreeNode;
import hr.taltalix.pos.data.VrstaNaplate;

/**
 * A payment type in the payment window's tree of payment types (a leaf).
 */
public class VrstaNaplateTreeNode extends AbstractTreeNode {

	private static final long serialVersionUID = 1L;

	public VrstaNaplateTreeNode(VrstaNaplate vrstaNaplate) {
		super(vrstaNaplate);
		setAllowsChildren(false);
	}

	@Override
	public VrstaNaplate getUserObject() {
		return (VrstaNaplate) super.getUserObject();
	}

	@Override
	protected void loadChildren() {
		// a leaf: it has no children to load
	}

	@Override
	public String getName() {
		return getUserObject().getNaziv();
	}

	@Override
	protected String iconResource(boolean opened) {
		return null;
	}
}
