package hr.taltalix.updater;

/**
 * Thrown when the database can't be updated to the application version, e.g. when the database
 * is newer than the application ({@link VersionState#DBASE_NEWER}).
 */
public class UpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Version state that stopped the update, may be null. */
	private final VersionState versionState;

	public UpdateException(String message, VersionState versionState) {
		super(message);
		this.versionState = versionState;
	}

	public UpdateException(String message, Throwable cause) {
		super(message, cause);
		this.versionState = null;
	}

	public VersionState getVersionState() {
		return versionState;
	}
}
