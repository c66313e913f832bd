package hr.taltalix.pos.model.postfunctionarguments;

/**
 * Interface koji oznacava funkcije koje je moguce izvesti nad predanim argumentima
 */
public interface FunctionArgumentsAppliable<T extends FunctionArguments> {
}
