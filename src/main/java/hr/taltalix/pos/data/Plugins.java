package hr.taltalix.pos.data;

import hr.taltalix.pos.model.event.naplata.NaplataListener;
import hr.taltalix.pos.model.event.naplata.PostNaplataListener;
import hr.taltalix.pos.model.event.naplata.PreNaplataListener;

import java.util.Collection;

import org.springframework.context.ApplicationContext;

/**
 * Pristup pluginovima naplate registriranima kao beanovi u kontekstu aplikacije: slusaci
 * naplate po tipu plugina vrste naplate, te slusaci prije i poslije naplate.
 */
public final class Plugins {

	private Plugins() {
	}

	/**
	 * Slusac naplate zaduzen za tip plugina vrste naplate; null kad ga nema. Kartice (tip manji od 0)
	 * naplacuje slusac obicnih naplata (tip 0), NaplataKreditnaKarticaListener.
	 */
	public static NaplataListener getNaplataListenerByTip(ApplicationContext applicationContext, int tip) {
		for (NaplataListener listener : applicationContext.getBeansOfType(NaplataListener.class).values()) {
			if (tip == listener.getTip() || (tip < 0 && 0 == listener.getTip())) {
				return listener;
			}
		}
		return null;
	}

	/**
	 * Slusac prije naplate registriran pod tipom; null kad ga nema.
	 */
	public static PreNaplataListener getPreNaplataListenerByTip(ApplicationContext applicationContext, String tip) {
		for (PreNaplataListener listener : getPreNaplataListeners(applicationContext)) {
			if (tip.equals(listener.getTip())) {
				return listener;
			}
		}
		return null;
	}

	public static PreNaplataListener[] getPreNaplataListeners(ApplicationContext applicationContext) {
		Collection<PreNaplataListener> listeners = applicationContext.getBeansOfType(PreNaplataListener.class).values();
		return listeners.toArray(new PreNaplataListener[listeners.size()]);
	}

	public static PostNaplataListener[] getPostNaplataListeners(ApplicationContext applicationContext) {
		Collection<PostNaplataListener> listeners = applicationContext.getBeansOfType(PostNaplataListener.class).values();
		return listeners.toArray(new PostNaplataListener[listeners.size()]);
	}
}
