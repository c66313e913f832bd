package hr.taltalix.pos.protel.data.serialization;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cita goste iz Protelove datoteke INHOUSE.DAT. Slogovi su u istom obliku kao slogovi koje
 * RacunSerializer pise Protelu: jedan slog u redu, u viticastim zagradama, polja odvojena s '|',
 * prvo polje je oznaka sloga. Slog gosta (R) nosi redom ID gosta, broj sobe i ime gosta, npr.
 * {R|4812|110|Ivo Ivic}. Ostali slogovi i prazni redovi se preskacu.
 */
public class NaplataGostProtelParser {

	private static final Log LOG = LogFactory.getLog(NaplataGostProtelParser.class);

	private static final String SLOG_GOSTA = "R";

	public List<NaplataGost> parse(Kasa kasa, String tekst) throws ServiceException {
		List<NaplataGost> result = new LinkedList<NaplataGost>();
		if (null == tekst) {
			return result;
		}
		String[] redovi = tekst.split("\r\n|\r|\n");
		for (int i = 0; i < redovi.length; i++) {
			String red = redovi[i].trim();
			if (red.startsWith("{")) {
				red = red.substring(1);
			}
			if (red.endsWith("}")) {
				red = red.substring(0, red.length() - 1);
			}
			if (red.length() == 0) {
				continue;
			}
			String[] polja = red.split("\\|", -1);
			if (!SLOG_GOSTA.equalsIgnoreCase(polja[0].trim())) {
				continue;
			}
			if (polja.length < 3) {
				throw new ServiceException(MessageFormat.format("Neispravan slog gosta u {0}. redu: {1}", i + 1, redovi[i]));
			}
			Long gostId;
			try {
				gostId = Long.valueOf(polja[1].trim());
			} catch (NumberFormatException e) {
				throw new ServiceException(MessageFormat.format("Neispravan ID gosta u {0}. redu: {1}", i + 1, redovi[i]), e);
			}
			String broj = polja[2].trim();
			String naziv = polja.length > 3 ? polja[3].trim() : "";
			SmjestajnaJedinica smjestajnaJedinica = new SmjestajnaJedinica(null, broj, broj, null);
			result.add(new NaplataGost(gostId, naziv, smjestajnaJedinica));
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Kasa " + (null == kasa ? "-" : kasa.getSifra()) + ": procitano gostiju " + result.size());
		}
		return result;
	}
}
