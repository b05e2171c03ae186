/*
 * Runtime-visible field annotation whose value names a FieldExclusionStrategy subclass, so
 * reflection code can read it from a field.
 */
package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.json.serialization.FieldExclusionStrategy;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public  @interface FieldConverterBinding {
	Class<? extends FieldExclusionStrategy> value();
}
