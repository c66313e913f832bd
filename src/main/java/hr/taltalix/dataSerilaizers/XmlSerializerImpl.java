/*
 * Converts objects to XML text and back with JAXB contexts from the EclipseLink MOXy factory. Both
 * directions take their context from a per-class cache, so only the first call for a class builds
 * one. Marshallers and unmarshallers are created fresh on each call. JAXB failures are logged and
 * rethrown as IllegalStateException.
 */
package hr.taltalix.dataSerilaizers;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.persistence.jaxb.JAXBContextFactory;

/**
 * XmlSerializer nad JAXB-om u EclipseLink MOXy izvedbi, jer fiskalni zahtjevi koriste
 * MOXy XmlPath mapiranja. JAXBContext se gradi jednom po klasi. Klasa bez XmlRootElement
 * zapisuje se pod imenom klase, a cita se bez obzira na ime korijenskog elementa.
 * Greske JAXB-a prosljeđuju se kao IllegalStateException.
 */
public class XmlSerializerImpl implements XmlSerializer {

    private static final Log LOG = LogFactory.getLog(XmlSerializerImpl.class);

    /**
     * The cache is keyed by the bound class passed in, not by the object's runtime class.
     */
    private final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<Class<?>, JAXBContext>();

    private JAXBContext getContext(Class<?> clazz) throws JAXBException {
        // The lookup and the insert are separate steps, so two threads meeting a new class at once
        // may each build a context, and the later put replaces the earlier one.
        JAXBContext context = contexts.get(clazz);
        if (null == context) {
            context = JAXBContextFactory.createContext(new Class<?>[]{clazz}, null);
            contexts.put(clazz, context);
        }
        return context;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String serializeToString(Object object, Class<?> clazz) {
        try {
            Marshaller marshaller = getContext(clazz).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            // Fragment mode leaves out the XML declaration, so the text starts at the root
            // element.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            StringWriter writer = new StringWriter();
            // The annotation is looked up on clazz, not on the object. Without it, the object is
            // wrapped in an element named after the simple class name with no namespace; for
            // example, class Invoice gives <Invoice>.
            if (clazz.isAnnotationPresent(XmlRootElement.class)) {
                marshaller.marshal(object, writer);
            } else {
                marshaller.marshal(new JAXBElement(new QName(clazz.getSimpleName()), clazz, object), writer);
            }
            return writer.toString();
        } catch (JAXBException e) {
            LOG.error("Serijalizacija u XML nije uspjela: " + clazz.getName(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public <T> T deserializeFromString(String xml, Class<T> clazz) {
        try {
            Unmarshaller unmarshaller = getContext(clazz).createUnmarshaller();
            // Unmarshalling with a declared type maps the root's content to clazz whatever the
            // root element is called, so the wrapped form written above reads back.
            JAXBElement<T> element = unmarshaller.unmarshal(new StreamSource(new StringReader(xml)), clazz);
            return element.getValue();
        } catch (JAXBException e) {
            LOG.error("Deserijalizacija iz XML-a nije uspjela: " + clazz.getName(), e);
            // When the exception's own message is null, the cause's message is used instead.
            throw new IllegalStateException(null != e.getMessage() ? e.getMessage() : e.getCause().getMessage(), e);
        }
    }
}
