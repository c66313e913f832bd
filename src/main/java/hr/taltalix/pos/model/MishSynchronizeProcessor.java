/*
 * Extends RacunProcessor with inputs for a synchronization step: a list of NaplataDataHolder
 * entries, a storno flag, a string map, a revert type and a list of exceptions for logging. After
 * a run, callers can ask whether the Racun was synchronized, get a failed KasaLog if one exists,
 * and get the Racun returned by needToRetryWith.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;

import java.util.List;
import java.util.Map;

public interface MishSynchronizeProcessor extends RacunProcessor {

	/**
	 * The two revert kinds accepted by setMishRevertType.
	 */
	enum MISH_REVERT_TYPES {
		NEUSPJELA_NAPLATA,
		NEUSPJELI_REVERT
	}
	
	public void setNaplataRacuna(List<NaplataDataHolder> naplataRacuna);

	public void setAkcijaStorno(Boolean akcijaStorno);
	
	public void setThrowExceptionOnFail(Boolean throwExceptionOnFail);
	
	public void setMishSyncMap(Map<String, String> mishSyncMap);
	
	public void setMishRevertType(MISH_REVERT_TYPES type);
	
	public Boolean isRacunSyncronized();
	
	public KasaLog getFailedLogMessage();
	
	public Boolean failedLogMessageExist();
	
	public void setExceptionForLog(List<Exception> ex);
	
	public void setRevertSuccess(Boolean revertSuccess);
	
	public Racun needToRetryWith();
}
