/*
 * Processor contract that takes connection settings for another POS schema and a till code, with
 * canFinish reporting readiness.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;

/**
 * Uvoz podataka kase iz druge POS sheme.
 */
public interface PodaciPOSSchemaImportProcessor extends Processor {

	void setServer(String server);

	void setPort(String port);

	void setSid(String sid);

	void setUsername(String username);

	void setPassword(String password);

	void setUseServiceName(boolean useServiceName);

	void setSifraKase(String sifraKase);

	boolean canFinish();
}
