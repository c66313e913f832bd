package hr.taltalix.pos.orderman.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;

import java.util.ResourceBundle;

/**
 * Izvrsava akciju kase ili narudzbe odabranu na uredjaju.
 */
public interface AkcijaExecutor {

	/** Tekstovi izvrsitelja akcija */
	ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(AkcijaExecutor.class);

	/**
	 * @param context kontekst koji je akciju pokrenuo; izvrsitelj iz njega prelazi na novi kontekst
	 * @param executorContext zaslon koji je akciju ponudio, moze biti null
	 */
	void execute(OrdermanKonobar konobar, OrdermanRacuniController controller, AbstractContext context, Akcija akcija,
			AkcijaExecutorContext executorContext);

	void execute(OrdermanKonobar konobar, OrdermanRacuniController controller, AbstractContext context, Akcija akcija);
}
