/*
 * Loads the stored database connection settings and shows them in a connection dialog. If the user
 * commits, the edited values are saved back, and vladiate returns whether a commit happened. A
 * missing driver falls back to the Oracle driver, and a missing URL, user or password falls back
 * to an empty string. The getters return the values read before the dialog opened, not the values
 * edited in it.
 */
package hr.taltalix.pos;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.ui.ConnectionPanel;

import java.util.Properties;
import java.util.prefs.BackingStoreException;

public class ConfigVerifier
{
	private Database database;

	public Database getDatabase()
	{
		return database;
	}

	private String password;

	public String getPassword()
	{
		return password;
	}

	private String user;

	public String getUser()
	{
		return user;
	}

	private String url;

	public String getUrl()
	{
		return url;
	}

	/**
	 * Starts true, so the result is false unless onCommit runs to its end. onCancel sets it back
	 * to true.
	 */
	private boolean cancel = true;

	public boolean vladiate()
	{
		String driverString;
		try
		{
			Properties dbP = DbUtil.getProperties();

			// The Oracle default means getByDriver always receives a driver string, even when none
			// is stored.
			driverString = dbP.getProperty("hibernate.connection.driver_class", Database.ORACLE.getDriver());
			url = dbP.getProperty("hibernate.connection.url", "");
			user = dbP.getProperty("hibernate.connection.username", "");
			password = dbP.getProperty("hibernate.connection.password", "");
		}
		catch (BackingStoreException e1)
		{
			// A failure of the preferences store is rethrown unchecked, so no dialog is shown.
			throw ExceptionUtils.wrap(e1);
		}


		database = Database.getByDriver(driverString);

		final ConnectionPanel connectionPanel = new ConnectionPanel("BAZA", database, url, user, password, true);
		connectionPanel.addCommitCancelListener(new CommitCancelListener() {

			public void onCommit(CommitEvent event)
			{
				try
				{
					// The panel's edited database and URL are saved, while the current
					// service-name setting is kept as it was.
					UtilitiesConfiguration.saveDatabaseConnectionProperties(connectionPanel.getDatabase(),
									connectionPanel.getUrl(), UtilitiesConfiguration.isUseServiceName());
					UtilitiesConfiguration.saveUsernameAndPassword(connectionPanel.getUser(), connectionPanel.getPassword(), true);
				}
				catch (BackingStoreException e)
				{
					throw ExceptionUtils.wrap(e);
				}
				// Reached only after both saves succeed; if either save throws, cancel keeps its
				// earlier value.
				cancel = false;
			}

			public void onCancel(CancelEvent event)
			{
				cancel = true;
			}
		});
		connectionPanel.showDialog();

		// cancel is read right after showDialog returns; if neither listener has run by then, the
		// result is false.
		return !cancel;
	}
}
