package hr.taltalix.pos.ui;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.context.PosContext;
import hr.taltalix.pos.data.Konobar;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * The tabs of the POS window: the logon tab and one tab per logged-on waiter's context.
 */
public class PosTabs extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	private final KagApplication application;

	public PosTabs(KagApplication application) {
		this.application = application;
	}

	public void addContext(PosContext context) {
		addTab(context.getShortName(), (Component) context);
	}

	/**
	 * The waiter's open context; null when there is none.
	 */
	public PosContext findContext(Konobar konobar) {
		for (PosContext context : getContexts()) {
			if (context.isOwner(konobar)) {
				return context;
			}
		}
		return null;
	}

	/**
	 * Tab index of the context; -1 when it has no tab.
	 */
	public int indexOf(PosContext context) {
		return indexOfComponent((Component) context);
	}

	/**
	 * Shows the logon tab.
	 */
	public void logon() {
		Component logonPanel = application.getLogonPanel();
		if (indexOfComponent(logonPanel) >= 0) {
			setSelectedComponent(logonPanel);
		}
	}

	/**
	 * Releases the screen of the selected context.
	 */
	public void disposeCurrentContextsGUI() {
		Component selected = getSelectedComponent();
		if (selected instanceof PosContext) {
			((PosContext) selected).disposeGUI();
		}
	}

	/**
	 * Closes every waiter's context (the logon tab stays) and shows the logon tab.
	 */
	public void closeAll() {
		Component logonPanel = application.getLogonPanel();
		for (PosContext context : getContexts()) {
			if (context != logonPanel) {
				context.close();
				remove((Component) context);
			}
		}
		logon();
	}

	private List<PosContext> getContexts() {
		List<PosContext> contexts = new ArrayList<PosContext>();
		for (int i = 0; i < getTabCount(); i++) {
			Component component = getComponentAt(i);
			if (component instanceof PosContext) {
				contexts.add((PosContext) component);
			}
		}
		return contexts;
	}
}
