/*
 * Implements UpdateExecutor as a stateless no-op: both version setters discard their argument, and
 * update returns no data.
 */
package hr.taltalix.updater.java;

import hr.taltalix.common.data.PosData;
import hr.taltalix.updater.UpdateException;
import hr.taltalix.updater.UpdateExecutor;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Plugin that does nothing and returns no data.
 */
public class DummyPlugin2 implements UpdateExecutor {

	@Override
	public void setBaseVersion(int version) {

	}

	@Override
	public void setApplicationVersion(int applicationVersion) {

	}

	@Override
	public List<PosData> update() throws UpdateException, SQLException {
		// Each call creates a new empty list, so a caller that adds to it does not change later
		// results.
		return new LinkedList<>();
	}

}
