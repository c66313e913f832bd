/*
 * Runtime-visible marker for fields and methods that names a parameter and a target type, with
 * options for alternate names, boolean inversion and an inner object class.
 */
package hr.taltalix.common.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface StoredFPCall {
	String parametarName();
	int targetType();
	boolean invertBoolean() default false;
	Class<?> innerObject() default Object.class;
	String[] alternateParameterNames() default {};
	boolean isInParametar() default false;

}
