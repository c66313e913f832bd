package hr.taltalix.plaf;

/**
 * Izgled kontrola POS aplikacije: aplikacija radi na zaslonu osjetljivom na dodir, pa su to
 * vece kontrole i font PosUIManagerTouchScreen-a, s boljama i fontovima AbstractApplicationUIManager-a.
 * Aplikacija se ovdje ne pamti jer je izgledu ne treba.
 */
public class ApplicationUIManager extends PosUIManagerTouchScreen {

	public ApplicationUIManager() {
		super(null);
	}
}
