package hr.taltalix.common;

/**
 * Helpers for rethrowing any throwable where no checked exception may be declared.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * Returns t itself when it is unchecked, otherwise t wrapped in a RuntimeException. An Error
     * is thrown as it is. Callers write {@code throw ExceptionUtils.wrap(e);}.
     */
    public static RuntimeException wrap(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t.getMessage(), t);
    }

    /**
     * The innermost cause of t (t itself when it has none).
     */
    public static Throwable unnestToRoot(Throwable t) {
        Throwable root = t;
        while (null != root && null != root.getCause() && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
