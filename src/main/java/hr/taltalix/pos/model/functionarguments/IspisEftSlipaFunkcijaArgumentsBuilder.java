/*
 * Fluent builder that collects a request string, terminal data and a printer and turns them into
 * an IspisEftSlipaFunkcijaArguments. Each with method stores its value and returns the same
 * builder, and any value left unset reaches the arguments as null.
 */
package hr.taltalix.pos.model.functionarguments;

import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.print.RacunPrinter;

public class IspisEftSlipaFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<IspisEftSlipaFunkcijaArguments, IspisEftSlipaFunkcijaArgumentsBuilder> {
    private String request;
    private TerminalEft data;
    private RacunPrinter racunPrinter;

    public static IspisEftSlipaFunkcijaArgumentsBuilder getInstance() {
        return new IspisEftSlipaFunkcijaArgumentsBuilder();
    }

    public IspisEftSlipaFunkcijaArgumentsBuilder withRacunPrinter(RacunPrinter racunPrinter) {
        this.racunPrinter = racunPrinter;
        return this;
    }

    /**
     * Stores the request string exactly as given; no data is derived from it here.
     */
    public IspisEftSlipaFunkcijaArgumentsBuilder withDataBasedOnRequest(String request) {
        this.request = request;
        return this;
    }

    public IspisEftSlipaFunkcijaArgumentsBuilder withData(TerminalEft data) {
        this.data = data;
        return this;
    }

    /**
     * Ignores the parameter and returns null instead of the builder, so a call chain cannot
     * continue after it.
     */
    @Override
    public IspisEftSlipaFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
        return null;
    }

    /**
     * Each call makes a new arguments object from the current field values, so the builder can be
     * reused.
     */
    @Override
    public IspisEftSlipaFunkcijaArguments createArguments() {
        return new IspisEftSlipaFunkcijaArguments(request, data, racunPrinter);
    }
}
