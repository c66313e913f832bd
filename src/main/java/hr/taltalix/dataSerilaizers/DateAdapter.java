package hr.taltalix.dataSerilaizers;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB adapter for a date without time, written as dd.MM.yyyy. Empty text is no date.
 */
public class DateAdapter extends XmlAdapter<String, Date> {

	private static final String PATTERN = "dd.MM.yyyy";

	@Override
	public Date unmarshal(String value) throws Exception {
		if (null == value || value.trim().isEmpty()) {
			return null;
		}
		return new SimpleDateFormat(PATTERN).parse(value.trim());
	}

	@Override
	public String marshal(Date value) throws Exception {
		return null == value ? null : new SimpleDateFormat(PATTERN).format(value);
	}
}
