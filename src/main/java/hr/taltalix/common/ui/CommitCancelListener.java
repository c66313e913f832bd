package hr.taltalix.common.ui;

import java.util.EventListener;

/**
 * Listener koji osisluje događaje komponenti koja ima OK i Cancel gumbe. Koristi se u {@link CommitCancelComponent}.
 *
 * @param <T> Tip objekta koji se vraća kao rezultat u slučaju da sve prođe u redu.
 */
public interface CommitCancelListener<T> extends EventListener {

	/**
	 * Comitan sa svim informacijama koje objekt zeli vratiti tomu koji je njega skino sa ekrana.
	 * 
	 * @param event
	 */
	public void onCommit(CommitEvent<T> event);

	/**
	 * Receives no result, only the source component.
	 */
	public void onCancel(CancelEvent event);

	/**
	 * Zadana implementacija vraca false.
	 */
	public default boolean commitWithReturn(CommitEvent<T> e) {
		// Implementations that want the return path override this to give true.
		return false;
	}
	
}
