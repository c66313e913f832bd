/*
 * Reads a date range from the from/to text fields inherited from FromToDate and stores it into two
 * report arguments. initialize must run before collectChanges or getArguments, because it creates
 * the argument list and fills both fields with the register date. collectChanges parses both
 * fields and rejects an end date that comes before the start date.
 */
package hr.taltalix.pos.print.reports.ui;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.print.reports.events.Argument;
import hr.taltalix.pos.print.reports.events.IzvjestajListener;
import hr.taltalix.pos.ui.FromToDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Controller osnovnih parametara izvještaja za period.
 *
 */
public class IzvjestajPorezSredstvaNaplateUI extends FromToDate implements ParametriIzvjestajaUI
{

	/**
	 * Null until initialize runs; index 0 holds the start date and index 1 the end date.
	 */
	protected List<Argument> arguments = null;

	public IzvjestajPorezSredstvaNaplateUI()
	{
		super(TextFormatter.DATE_FACTORY);
	}

	@Override
	public boolean collectChanges()
	{
		// Both dates start as epoch placeholders so they are always assigned when the
		// UserException handler reads them.
		Date fromDate = new Date(0);
		Date toDate = new Date(0);

		try
		{

			fromDate = TextFormatter.string2Date(getFromText());
			toDate = TextFormatter.string2Date(getToText());

			// For example, a start of day 10 and an end of day 5 are rejected here: the handler
			// copies the start into the end field and returns false, and the arguments keep their
			// old values.
			if (toDate.before(fromDate))
				throw new UserException("");
		
			arguments.get(0).setArgument(fromDate);
			arguments.get(1).setArgument(toDate);
			
			return true;
		}
		catch (NumberFormatException nfe)
		{
			// A parse failure leaves both arguments and both fields unchanged.
			return false;
		}
		catch (UserException ue)
		{
			toDate.setTime(fromDate.getTime());
			toText.setText(TextFormatter.getDateTime(toDate, TextFormatter.getDateFormat()));
			return false;
		}
	}

	/**
	 * The result of collectChanges is ignored, so invalid input returns the previously stored or
	 * default dates.
	 */
	public Collection<Argument> getArguments()
	{
		collectChanges();
		return arguments;
	}

	public void initialize(KasaController controller, Kasa kasa, Konobar konobar, IzvjestajListener listener)
	{
		arguments = new ArrayList<Argument>();
		// Both arguments default to the register's date, so both fields start with the same value.
		Date defDate = kasa.getDatum();

		arguments.add(new Argument(null, defDate));
		arguments.add(new Argument(null, defDate));

		fromText.setValue(arguments.get(0).getDefaultValue());
		toText.setValue(arguments.get(1).getDefaultValue());
	}
}
