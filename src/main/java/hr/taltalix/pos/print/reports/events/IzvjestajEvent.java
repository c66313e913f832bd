/*
 * Carries a request to print a report of one type for a till and a waiter, with optional
 * arguments. Everything is fixed at construction except the consumed flag, which a listener sets
 * after printing and which isConsumed lets the sender check.
 */
package hr.taltalix.pos.print.reports.events;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;

import java.util.Collection;

import org.springframework.context.ApplicationEvent;

/**
 * Zahtjev za ispis izvjestaja zadanog tipa s argumentima. Slusac koji ispise izvjestaj oznacava
 * dogadjaj obradjenim (setConsumed).
 */
public class IzvjestajEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final Kasa kasa;
	private final Konobar konobar;
	private final String tip;
	/**
	 * Stored as passed and kept in their order; AbstractIzvjestajListener reads the first two as
	 * the start and end dates.
	 */
	private final Collection<Argument> arguments;
	private boolean consumed;

	public IzvjestajEvent(Object source, Kasa kasa, Konobar konobar, String tip, Collection<Argument> arguments) {
		super(source);
		this.kasa = kasa;
		this.konobar = konobar;
		this.tip = tip;
		this.arguments = arguments;
	}

	public Kasa getKasa() {
		return kasa;
	}

	public Konobar getKonobar() {
		return konobar;
	}

	public String getTip() {
		return tip;
	}

	public Collection<Argument> getArguments() {
		return arguments;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}
}
