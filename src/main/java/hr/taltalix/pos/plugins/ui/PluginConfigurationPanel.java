package hr.taltalix.pos.plugins.ui;

import hr.taltalix.common.processor.Processor;

/**
 * Panel s postavkama dodatka: dobiva procesor koji drzi postavke, prikazuje ih (readData) i vraca
 * unesene vrijednosti u procesor (storeData).
 */
public interface PluginConfigurationPanel {

	void setProcessor(Processor processor);

	void readData();

	void storeData();
}
