package hr.taltalix.pos.data;

import hr.taltalix.common.processor.ProcessorException;

import java.io.File;
import java.util.List;

/**
 * Master data of tills as exported by the POS exporter (pos.data.maticni), read from the exporter.
 */
public interface PosexporterKasaService {

	/**
	 * The exported master data of the till (matched by its code); null when the export has none.
	 */
	hr.taltalix.pos.data.maticni.Kasa find(Kasa kasa) throws ProcessorException;

	/**
	 * Every till in the export file.
	 */
	List<hr.taltalix.pos.data.maticni.Kasa> findAll(File file) throws ProcessorException;
}
