/*
 * Reads, saves and deletes InternetTicket rows through Spring's HibernateTemplate, selecting by
 * the columns idKase, idRacuna, idStavke, idSmjestajnogObjekta and idGosta. The finders differ
 * only in which of these columns must match, be null or be non-null. findFreeRacunTicket and
 * findprepaidTicket split a receipt's tickets into those with null idStavke and those without.
 * Every public method rejects a null argument with IllegalArgumentException before any query;
 * racunContainsTicket does so through findAllByRacun.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.InternetTicket;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;

import java.util.List;
import java.util.ResourceBundle;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class InternetTicketiServiceImpl extends AbstractService implements InternetTicketiService{
	
	/**
	 * This is loaded once when the class is initialised, and only save takes its message from it;
	 * the other null checks use the literal text "null".
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
	
	@Override
	public List<InternetTicket> findByKasa(Kasa kasa) {
		
		if(kasa == null) throw new IllegalArgumentException("null");
		
		HibernateTemplate hb = getHibernateTemplate();
		// This selects the same rows as findAllByKasa, matching only on the till's id.
		return hb.find("from hr.taltalix.pos.data.InternetTicket as it where it.idKase = ?", kasa.getId());
		
	}
	
  @Override
  public List<InternetTicket> findAllByRacun(Long idRacuna) { 
    if(idRacuna == null) throw new IllegalArgumentException("null");
    
    HibernateTemplate hb = getHibernateTemplate();
    return hb.find("from hr.taltalix.pos.data.InternetTicket as it where it.idRacuna = ? ", idRacuna);
    
  }
	
	@Override
	public void save(InternetTicket InternetTicket) {
		if(InternetTicket == null)
			throw new IllegalArgumentException(BUNDLE.getString("error.internetTicket"));
		
		HibernateTemplate hb = getHibernateTemplate();
		
		// saveOrUpdate inserts the ticket if Hibernate treats it as new and updates it otherwise,
		// so callers use this one method for both cases.
		hb.saveOrUpdate(InternetTicket);
	}

	@Override
	public void deleteAll(Kasa kasa) {
		if(kasa == null) throw new IllegalArgumentException("null");
		
		HibernateTemplate hb = getHibernateTemplate();
		
		// Loads the till's tickets first and then deletes each loaded entity through the session.
		// An empty result deletes nothing.
		hb.deleteAll(findAllByKasa(kasa));
	}

	@Override
	public List<InternetTicket> findAllByKasa(Kasa kasa) throws ServiceException {
		if(kasa == null) throw new IllegalArgumentException("null");
		
		HibernateTemplate hb = getHibernateTemplate();
		
		return hb.find("from hr.taltalix.pos.data.InternetTicket as it where it.idKase = ? ", kasa.getId());
		
	}

	/**
	 * Trazi ticket koji nije povezan sa stavkom na racunu(prodan)
	 * ali je povezan sa racunom!!!
	 */
	@Override
	public InternetTicket findFreeRacunTicket(Kasa kasa, Racun racun) {
		
		if(kasa == null || racun == null)
			throw new IllegalArgumentException("null");

		HibernateTemplate hb = getHibernateTemplate();

		List<InternetTicket> list = hb.find("from hr.taltalix.pos.data.InternetTicket as it " +
        "where it.idKase = ? and it.idRacuna = ? and it.idStavke is null ", 
        new Object[] { kasa.getId(), racun.getId() });
		// Only the first match is returned when several exist, and the query has no order by. Null
		// means no ticket on this receipt has a null idStavke.
		if (list.size() != 0)
			return list.get(0);
		
		return null;
		
	}

  @Override
  public List<InternetTicket> findprepaidTicket(Kasa kasa, Racun racun) {
    if(kasa == null || racun == null)
      throw new IllegalArgumentException("null");

    HibernateTemplate hb = getHibernateTemplate();

    // This is the complement of findFreeRacunTicket for the same till and receipt: only tickets
    // whose idStavke is set are returned, as a list that may be empty.
    return hb.find("from hr.taltalix.pos.data.InternetTicket as it " +
        "where it.idKase = ? and it.idRacuna = ? and it.idStavke is not null ", 
        new Object[] { kasa.getId(), racun.getId() });
  }

  @Override
  public List<InternetTicket> findAllByKasaAndRacun(Kasa kasa, Long idRacuna) {
    if(kasa == null || idRacuna == null)
      throw new IllegalArgumentException("null");

    HibernateTemplate hb = getHibernateTemplate();

    return hb.find("from hr.taltalix.pos.data.InternetTicket as it " +
        "where it.idKase = ? and it.idRacuna = ? ", 
        new Object[] { kasa.getId(), idRacuna });
    
  }

  @Override
  public boolean racunContainsTicket(Long idRacuna) {
    // Loads the full list and tests its size, so the null check of findAllByRacun applies here
    // too.
    if (findAllByRacun(idRacuna).size() > 0)
      return true;
    
    return false;
  }

  @Override
	public InternetTicket findFreeTicket(Kasa kasa){
			if(kasa == null) throw new IllegalArgumentException("null");
			
			HibernateTemplate hb = getHibernateTemplate();
			
			// A ticket qualifies only when all four link columns are null. The first such row for
			// the till is returned, or null if none exists.
			List<InternetTicket> list = hb.find ("from hr.taltalix.pos.data.InternetTicket as it " +
          "where it.idKase = ? and it.idRacuna is null and it.idStavke is null " +
          "and it.idSmjestajnogObjekta is null and it.idGosta is null", 
          new Object[] {kasa.getId()});
			if(list.size() != 0)
				return list.get(0);
			
			return null;
				
		}
}
