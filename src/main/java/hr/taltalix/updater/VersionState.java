package hr.taltalix.updater;

/**
 * Odnos verzije baze i verzije koju aplikacija ocekuje.
 */
public enum VersionState {
	DBASE_OLDER,
	VERSIONS_EQUAL,
	DBASE_NEWER;

	public static VersionState createFromVersions(int dbaseVersion, int applicationVersion) {
		if (dbaseVersion < applicationVersion) {
			return DBASE_OLDER;
		}
		return dbaseVersion > applicationVersion ? DBASE_NEWER : VERSIONS_EQUAL;
	}
}
