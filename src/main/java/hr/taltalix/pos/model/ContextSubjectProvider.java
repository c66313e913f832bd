package hr.taltalix.pos.model;

import java.security.AccessController;

import javax.security.auth.Subject;

/**
 * Gives the Subject whose principals (the logged-in Konobar, or the temporary ADMIN during an
 * import) the code acts for: the Subject of the current access control context when code runs
 * under Subject.doAs, else the one Subject shared by the whole till application.
 */
public final class ContextSubjectProvider {

    private static final Subject APPLICATION_SUBJECT = new Subject();

    private ContextSubjectProvider() {
    }

    public static Subject getSubject() {
        Subject subject = Subject.getSubject(AccessController.getContext());
        return null != subject ? subject : APPLICATION_SUBJECT;
    }
}
