package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;

import java.util.Collection;

/**
 * Brings the waiters' permissions (actions and allowed price lists) of the given tills in line
 * with the central gastro system; finish() runs the import.
 */
public interface KonobariDozvoleImportProcessor extends Processor {

    String getTitle();

    void setKase(Collection<Kasa> kase);
}
