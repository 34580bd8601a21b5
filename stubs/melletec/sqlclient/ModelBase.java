/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据模型基类：按@FieldName（或字段名，均不区分大小写）给字段赋值
 */
public class ModelBase implements Serializable {
	private static final long	serialVersionUID	= 1L;

	public void setValue(String name, String value) {
		for (Class<?> type = getClass(); type != ModelBase.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				FieldName fieldName = field.getAnnotation(FieldName.class);
				if (name.equalsIgnoreCase(field.getName()) || (fieldName != null && name.equalsIgnoreCase(fieldName.name()))) {
					setField(field, value);
					return;
				}
			}
		}
	}

	private void setField(Field field, String value) {
		try {
			field.setAccessible(true);
			if (field.getType() == int.class)
				field.setInt(this, value == null || value.length() == 0 ? 0 : Integer.parseInt(value));
			else if (field.getType() == Date.class)
				field.set(this, value == null || value.length() == 0 ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value));
			else
				field.set(this, value);
		}
		catch (Exception e) {
			throw new IllegalArgumentException("无法设置" + field.getName() + "=" + value, e);
		}
	}
}
