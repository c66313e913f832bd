/*
 * STAND-IN for JSX (Java Serialization to XML) ObjOut, a library no registry serves. Own small
 * replacement written from its only caller (FileBackupProcessorImpl): new ObjOut(Writer),
 * writeObject(Object), close(). It writes the object graph as XML by reflection over the
 * non-static, non-transient fields: each object is an element named by its class with an id,
 * a repeated object becomes a ref to that id, and simple values (primitives, wrappers, String,
 * BigDecimal, Date, enums) are written as text. Collections, maps and arrays list their items.
 */
package JSX;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

public class ObjOut {

	private final PrintWriter out;
	private final Map<Object, Integer> written = new IdentityHashMap<Object, Integer>();

	public ObjOut(Writer writer) throws IOException {
		this.out = new PrintWriter(writer);
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}

	public void writeObject(Object object) throws IOException {
		write(null, object, 0);
		out.flush();
		if (out.checkError()) {
			throw new IOException("ObjOut: pisanje nije uspjelo");
		}
	}

	public void close() {
		out.close();
	}

	private void write(String field, Object o, int depth) {
		String fieldAttr = null == field ? "" : " field=\"" + escape(field) + "\"";
		indent(depth);
		if (null == o) {
			out.println("<null" + fieldAttr + "/>");
			return;
		}
		Class<?> c = o.getClass();
		if (isSimple(c)) {
			out.println("<" + tag(c) + fieldAttr + " value=\"" + escape(String.valueOf(o instanceof Date ? ((Date) o).getTime() : o)) + "\"/>");
			return;
		}
		Integer id = written.get(o);
		if (null != id) {
			out.println("<ref" + fieldAttr + " id=\"" + id + "\"/>");
			return;
		}
		id = written.size();
		written.put(o, id);
		out.println("<" + tag(c) + fieldAttr + " id=\"" + id + "\">");
		if (c.isArray()) {
			for (int i = 0; i < Array.getLength(o); i++) {
				write(null, Array.get(o, i), depth + 1);
			}
		} else if (o instanceof Collection) {
			for (Object item : (Collection<?>) o) {
				write(null, item, depth + 1);
			}
		} else if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				write("key", e.getKey(), depth + 1);
				write("value", e.getValue(), depth + 1);
			}
		} else {
			for (Class<?> k = c; null != k && Object.class != k; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m)) {
						continue;
					}
					try {
						f.setAccessible(true);
						write(f.getName(), f.get(o), depth + 1);
					} catch (RuntimeException | IllegalAccessException e) {
						indent(depth + 1);
						out.println("<unreadable field=\"" + escape(f.getName()) + "\"/>");
					}
				}
			}
		}
		indent(depth);
		out.println("</" + tag(c) + ">");
	}

	private static boolean isSimple(Class<?> c) {
		return c.isPrimitive() || c.isEnum() || Number.class.isAssignableFrom(c) && (c.getName().startsWith("java.lang.")
				|| BigDecimal.class == c || BigInteger.class == c) || String.class == c || Boolean.class == c || Character.class == c
				|| Date.class.isAssignableFrom(c);
	}

	private static String tag(Class<?> c) {
		return c.isArray() ? "array" : c.getName().replace('$', '-');
	}

	private void indent(int depth) {
		for (int i = 0; i < depth; i++) {
			out.print("  ");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
