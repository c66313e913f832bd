package hr.taltalix.pos.model.functionarguments;

/**
 * Argumenti koji se prosljeduju funkcijama. Isti ugovor kao
 * postfunctionarguments.FunctionArguments (setKonobar s udaljenim konobarom), pod imenom paketa
 * koji koriste funkcije i njihovi builderi.
 */
public interface FunctionArguments extends hr.taltalix.pos.model.postfunctionarguments.FunctionArguments {
}
