/*
 * Declares deleting by a zki value and resending a Racun with its Kasa and NaplataDataHolder list,
 * each returning a Long.
 */
package hr.taltalix.multitenant;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;

import java.util.List;

public interface MishSynchronizeService {

	Long delete(String zki) throws ServiceException;

	Long resend(Kasa kasa, Racun racun, List<NaplataDataHolder> holders) throws ServiceException;

}
