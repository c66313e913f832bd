package hr.taltalix.pos;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * Ovaj interface treba implementirati svaka form class POS aplikacije.
 */
public interface PosFramable {
    
    /**
     * Služi za postavljanje glass pane-a nad formom
     *  kako bi smo onemogućili pristup ostalim komponentama dok ovaj glass panel je vidljiv
     *
     * @param glassPane
     */
    void setGlassPane(Component glassPane);
    
    /**
     * These signatures match java.awt.Component and java.awt.Window, so a form extending JFrame
     * gets repaint, dispose, pack, setSize, setLocation and setVisible by inheritance. Changing a
     * signature here means every form must declare its own method.
     */
    void repaint();
    
    /**
     * Used for closing a form; a JFrame subclass inherits it from java.awt.Window, which releases
     * the frame's native screen resources.
     */
    void dispose();
    
    /**
     * Forma u sljedećem kontraktu vraća svoj glassPane
     * @see javax.swing.JFrame#getGlassPane()
     */
    Component getGlassPane();
    
    
    /**
     * Obavezna metoda koja postavlja frejm u stanje u kojem može prikazati sav content panele koje sadrži.
     */
    void pack();
    
    
    /**
     * @see javax.swing.JFrame
     */
    void setSize(Dimension dim);
    
    /**
     * @see javax.swing.JFrame
     */
    void setLocation(int x, int y);
    
    /**
     * @see javax.swing.JFrame
     */
    void setVisible(boolean b);
    
    /** JFrame getter */
    JFrame getFrame();
    
    /**
     * Ispisuje tekst na status baru
     * @param statusText
     */
    void setStatusText(String statusText);
    
    /**
     * restart timer
     */
    void restartTimer();

    /**
     * Poziva metodu za izracun i refresh labele sa numerickim vrijednostima
     * ukoliko postoje nefiskalizirani racuni
     *
     * @param startDelay
     */
    void refreshNeFiskaliziraniRacuniLabel(boolean startDelay);

    /**
     * Poziva metodu za izracun i refresh labele sa numerickim vrijednostima
     * ukoliko postoje neprebaceni racuni
     *
     * @param startDelay
     */
    void refreshNePrebaceniRacuniLabel(boolean startDelay);

    /**
     * Osvjezava labelu Opera veze
     *
     * @param enabled
     * @param test
     */
    void refreshOperaLabel(boolean enabled, boolean test);

    /**
     * Poziva metodu za ažuriranje vremena osvježavanja
     *
     * @param listenerWorking
     */
    void refreshEventListenerFrameUpdate(Boolean listenerWorking);

    /**
     * Poziva metodu za dohwatanje stanja servisa obavijesti
     *
     * @param notificationService
     */
    void refreshNotificationServiceStatus(Boolean notificationService);

    /**
     * Osvjezava prikaz stanja OrderPanelService servisa
     *
     * @param status
     */
    void refreshOrderPanelServiceStatus(boolean status);
}
