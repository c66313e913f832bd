package hr.taltalix.dataSerilaizers;

/**
 * Turns JAXB-annotated objects into XML text and back.
 */
public interface XmlSerializer {

	/** object written as XML, bound as clazz (object's class or a superclass of it). */
	String serializeToString(Object object, Class<?> clazz);

	<T> T deserializeFromString(String xml, Class<T> clazz);
}
