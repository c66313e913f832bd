/*
 * Builds the list-panel model for table reservations. The constructor hands the superclass six
 * column-title keys, the reservations, and a lambda that turns one reservation and a column index
 * into display text. The times and the entry date come out through UtilitiesDate formatting.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.RezervacijaStola;

import java.util.Collection;

public class ListPanelModelRezervacijeStolaImpl extends DefaultListPanelModel<RezervacijaStola> implements ListPanelModel<RezervacijaStola>{


    public ListPanelModelRezervacijeStolaImpl(Collection<RezervacijaStola> rezervacijeStolova)
    {
        // The keys are in the same order as the switch cases, so key index n is shown by case n (0
        // to 5).
        super(
            new String[]{"label.stol","label.imePrezime","label.vrijemeOd","label.vrijemeDo","label.rezervirano","label.napomena"}, 
            rezervacijeStolova, 
            (value, col) -> {
                RezervacijaStola rowObject = value;
                // Starts empty, so a column outside 0 to 5 shows "". So does column 4 when no
                // entering user is recorded.
                String text = ""; 
                switch (col)
                {
                    case 0: 
                    {
                        // toString is called directly, so a reservation without a table number
                        // fails here rather than showing blank.
                        text = rowObject.getBrojStola().toString(); 
                        break;
                    }
                    case 1: 
                    {
                        text = rowObject.getImeIPrezime();
                        break;
                    }
                    case 2:
                    {
                        // Columns 2 and 3 show only the time part of the start and end moments.
                        text = UtilitiesDate.formatTime(rowObject.getDatumIvrijemeOd());
                        break;
                    } 
                    case 3:
                    {
                        text = UtilitiesDate.formatTime(rowObject.getDatumIvrijemeDo());
                        break;
                    }
                    case 4:
                    {
                        String konobar = rowObject.getUnosKorisnik();
                        if(null != konobar) 
                        {
                            // The result is the entering user followed by the entry date-time in
                            // parentheses, for example "name (formatted date-time)".
                            text = rowObject.getUnosKorisnik() + " (" + UtilitiesDate.formatDateTime(rowObject.getUnosDatum()) + ")";
                        }
                        break;
                    } 
                    case 5:
                    {
                        text = rowObject.getWebNapomena();
                        break;
                    } 
                }
                return text ;
            }
        );
    }
}
