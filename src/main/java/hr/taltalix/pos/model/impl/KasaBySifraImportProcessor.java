package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.Processor;

import java.util.List;

/**
 * Imports from the central gastro system only the tills whose codes are given; finish() runs the
 * import.
 */
public interface KasaBySifraImportProcessor extends Processor {

    void setSifreKase(List<String> sifreKase);
}
