/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列名（不区分大小写）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldName {
	String name();
}
