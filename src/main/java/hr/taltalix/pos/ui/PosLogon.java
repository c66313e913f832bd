/*
 * Lists what a logon panel offers the tab container: the receipt panels it creates, tab titles, a
 * principal ownership check, closing and restoring, starting a waiter's session, finding a
 * waiter's panel and the Swing panel to show.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.pos.IzradaRacunaPanelTouchScreenable;
import hr.taltalix.pos.data.Konobar;

import java.awt.Component;
import java.security.Principal;

import javax.swing.JPanel;

/**
 * Defines contract for all logon panels.
 */
public interface PosLogon {

	public abstract IzradaRacunaPanelTouchScreenable getIzradaRacunaPanel();

	public abstract IzradaRacunaPanelTouchScreenable getIzradaRacunaPanelForGrupe();

	public abstract String getShortName();

	public abstract String getName();

	public abstract boolean isOwner(Principal o);

	public abstract void close();

	public abstract void disposeGUI();

	public abstract void restore();

	public abstract void logon(Konobar konobar);

	public abstract Component getPanel(Konobar konobar);

	public abstract JPanel getMainPanel();

}
