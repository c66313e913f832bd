package hr.taltalix.pos.print.reports.events;

import org.springframework.context.ApplicationListener;

/**
 * Izvjestaj kase (Spring bean): tip pod kojim se nudi i ispis na IzvjestajEvent tog tipa.
 */
public interface IzvjestajListener extends ApplicationListener<IzvjestajEvent> {

	String getType();
}
