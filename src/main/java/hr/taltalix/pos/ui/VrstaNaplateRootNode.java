/*
 * Holds the payment types for the tree root and builds one leaf per type on loadChildren, ordered
 * by name through PO_NAZIVU.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.tree.AbstractTreeNode;
import hr.taltalix.pos.data.VrstaNaplate;

import java.util.Collection;
import java.util.Comparator;

/**
 * Root of the payment window's tree of payment types: one child per payment type, in the order of
 * their names.
 */
public class VrstaNaplateRootNode extends AbstractTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Compares names ignoring case. String.valueOf turns a null name into "null", so a nameless
	 * type sorts without an exception.
	 */
	private static final Comparator<Object> PO_NAZIVU = (o1, o2) -> {
		String n1 = ((VrstaNaplateTreeNode) o1).getName();
		String n2 = ((VrstaNaplateTreeNode) o2).getName();
		return String.valueOf(n1).compareToIgnoreCase(String.valueOf(n2));
	};

	private final Collection<VrstaNaplate> vrsteNaplate;

	public VrstaNaplateRootNode(Collection<VrstaNaplate> vrsteNaplate) {
		super(vrsteNaplate, PO_NAZIVU);
		this.vrsteNaplate = vrsteNaplate;
	}

	@Override
	protected void loadChildren() {
		for (VrstaNaplate vrstaNaplate : vrsteNaplate) {
			insert(new VrstaNaplateTreeNode(vrstaNaplate));
		}
	}

	@Override
	public String getName() {
		// The root has an empty name and no icon.
		return "";
	}

	@Override
	protected String iconResource(boolean opened) {
		return null;
	}
}
