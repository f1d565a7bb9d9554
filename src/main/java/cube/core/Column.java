package cube.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A persisted field. Callers use one of two member sets for the same things: a/c/d (column name,
 * primary key, auto increment) or name/primaryKey/autoIncrement; ColumnBinder reads either.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    String a() default "";

    boolean c() default false;

    boolean d() default false;

    String name() default "";

    boolean primaryKey() default false;

    boolean autoIncrement() default false;
}
