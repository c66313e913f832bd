/*
 * Hibernate and JDBC persistence for Kasa records and the configuration attached to each Kasa:
 * GrupaKasa groups, MenuSloj layers with their menu items, keyboard items, scancode actions, Tekst
 * rows and GrupaStavaka. Most lookups and saves are HQL run through the HibernateTemplate supplied
 * by AbstractService. The racuni counts and the per-Kasa counters for racuni and narudzbe use
 * plain JDBC on the connection of the current Hibernate session, so that SQL runs on the same
 * connection as the HQL work. Each counter is a row keyed by id_kase holding next_value. The
 * generate methods read that row, hand out its value and write it back incremented. A missing row
 * is created on first use. findStanjeBlagajne depends on the RacunService injected through
 * setRacunService.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.BaseGrupaStavaka;
import hr.taltalix.pos.data.GrupaKasa;
import hr.taltalix.pos.data.GrupaStavaka;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.KeyboardItem;
import hr.taltalix.pos.data.Komentar;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.Napomena;
import hr.taltalix.pos.data.Poruka;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ScancodeAkcija;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Tekst;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Hibernate servis za upravljanje kasama
 */
public final class KasaServiceImpl extends AbstractService<Kasa> implements KasaService {    

    /**
     * Reads the narudzbe counter row for one Kasa. findBrojSlijedeceNarudzbe,
     * setBrojSlijedeceNarudzbe and generateBrojNarudzbe all use it, and each treats a missing row
     * as "no counter yet".
     */
    private static final String QUERY_BROJAC_NARUDZBE = "select next_value from t_POS_narudzbe_brojac where id_kase = ?";

    private static final String UPDATE_BROJAC_NARUDZBE = "update t_POS_narudzbe_brojac set next_value = ? where id_kase = ?";

    /**
     * Has no column list, so the values must follow the table's column order: id_kase first,
     * next_value second, matching the parameter indexes the callers set.
     */
    private static final String INSERT_BROJAC_NARUDZBE = "insert into t_POS_narudzbe_brojac values (?,?)";
    
    /**
     * Counts every racun of one Kasa, whatever its state.
     */
    private static final String COUNT_RACUNI_SQL = 
		"select Count(*) from T_POS_RACUNI R \n"+
		" where R.ID_KASE = ?";

    /**
     * The <KASA> token is not a JDBC parameter. countOtvoreniRacuni replaces it in the text with a
     * comma-separated id list. A racun counts as open while it has no REDNI_BROJ_RACUNA and no
     * ID_STORNA.
     */
    private static final String OTVORENI_RACUNI_SQL = 
		"select Count(*) from T_POS_RACUNI R \n"+
		" where R.ID_KASE in (<KASA>)\n"+
		"   and R.REDNI_BROJ_RACUNA IS NULL\n"+
		"   and R.ID_STORNA IS NULL";

    /**
     * A closed racun is one that already has a REDNI_BROJ_RACUNA; only those in the given GODINA
     * are counted.
     */
    private static final String ZATVORENI_RACUNI_SQL = 
		"select Count(*) from T_POS_RACUNI R \n"+
		" where R.ID_KASE = ?\n"+
		"   and R.GODINA = ?\n"+
		"   and not R.REDNI_BROJ_RACUNA IS NULL";
    
    /**
     * Used by resetCounters. An UPDATE on a Kasa with no counter row changes nothing, so the row
     * stays absent and the generate method later inserts one.
     */
    private static final String SQL_RESET_BROJEVI_RACUNA = 
    	"UPDATE T_POS_RACUNI_BROJAC \n" +
    	"SET NEXT_VALUE = 1\n" +
    	"WHERE ID_KASE = ?";
    
    private static final String SQL_RESET_BROJEVI_NARUDZBI = 
    	"UPDATE T_POS_NARUDZBE_BROJAC \n" +
    	"SET NEXT_VALUE = 1\n" +
    	"WHERE ID_KASE = ?";

    protected EventListenerList listenerList = new EventListenerList();
        
    /**
     * Injected via setRacunService and read only through getRacunService in findStanjeBlagajne; it
     * must be set before that method runs.
     */
    private RacunService racunService;
    
    /**
     * Reads the racuni counter row; same layout and usage pattern as the narudzbe counter above.
     */
    private static final String QUERY_BROJAC_RACUNA = "select next_value from t_POS_racuni_brojac where id_kase = ?";

    private static final String UPDATE_BROJAC_RACUNA = "update t_POS_racuni_brojac set next_value = ? where id_kase = ?";
   
    private static final String INSERT_BROJAC_RACUNA = "insert into t_POS_racuni_brojac values (?,?)";
    
    /**
     * Sets next_value to one past the highest REDNI_BROJ_RACUNA for the Kasa in the given year.
     * For example, a highest number of 41 gives 42. With no matching racuni the subquery yields
     * NULL. Parameters are kasa id, year, kasa id.
     */
    private static final String POPRAVI_BROJAC_RACUNA = 
    	"update t_pos_racuni_brojac set next_value = (select MAX(redni_broj_racuna)+1 from t_POS_racuni where id_kase = ? and godina = ?)\n"+ 
    	"where id_kase = ?";

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KasaService#findAll()
     */
    @SuppressWarnings("unchecked")
	public List<Kasa> findAll() throws ServiceException {
        // Returns every Kasa, active or not, in no defined order.
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Kasa");
    }
    
    @SuppressWarnings("unchecked")
	public Collection<Kasa> findAktivne() throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Only active Kasa rows, sorted by sifra.
        return hb.find("from hr.taltalix.pos.data.Kasa k where k.aktivno = true order by k.sifra");
    }

    public Collection<Kasa> findAktivneBezGrupe() {
        HibernateTemplate hb = getHibernateTemplate();
        // Active Kasa rows whose grupaKasa reference is empty.
        return hb.find("from Kasa k where k.aktivno = true and k.grupaKasa is null");
    }
    
    public Collection<Kasa> findAktivne(GrupaKasa grupaKasa) {
        // Wraps the single group in a list. A null group is skipped by the list version, which
        // then returns an empty list without running a query.
        return findAktivne(Arrays.asList(grupaKasa));
    }
    
    /**
     * Builds the HQL IN list by text. Groups with ids 3 and 7 append "3,\n7,\n". The last comma
     * then becomes ")", giving "in (\n 3,\n7)\n". Null groups and ids of -1 or below are left out.
     */
    public Collection<Kasa> findAktivne(Collection<GrupaKasa> grupeKasa) {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuffer sql = new StringBuffer("from Kasa k where k.aktivno = true\n");
        
        sql.append("and k.grupaKasa.id in (\n ");
        for (GrupaKasa grupaKasa : grupeKasa) {
            if(null != grupaKasa && grupaKasa.getId() > -1) {
                sql.append(grupaKasa.getId()+",\n");
            }
        }
        // The fixed prefix has no comma, so -1 means no id was appended. An empty result is
        // returned instead of sending "in ()" to the database.
        int zadnjiZarez = sql.lastIndexOf(",");
        if(-1 == zadnjiZarez) {
            return new ArrayList<Kasa>();
        }
        
        sql.replace(zadnjiZarez, zadnjiZarez+1, ")");

        return hb.find(sql.toString());
    }

    public boolean grupaKasaExists(String sifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // True when at least one GrupaKasa has exactly this sifra.
        return hb.find("from GrupaKasa k where k.sifra = ?", sifra).size() > 0;
    }

    @SuppressWarnings("unchecked")
	public Collection<GrupaKasa> findGrupe() throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from GrupaKasa k");
    }
    
    /**
     * Inserts or updates through saveOrUpdate and hands back the same instance it received. Unlike
     * save(Kasa), it does not flush.
     */
    public Kasa saveCopy(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(kasa);
        return kasa;
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KasaService#countRacuni(hr.taltalix.pos.data.Kasa)
     */
    public int countRacuni(Kasa kasa) throws ServiceException {
  		PreparedStatement qps = null;
		try {
			Connection conn = getConnection();
			qps = conn.prepareStatement(COUNT_RACUNI_SQL);
			qps.setLong(1, kasa.getId());
			ResultSet rs = qps.executeQuery();
			int count = 0;
			if (rs.next()) {
				count = rs.getInt(1);
			}
			return count; 
		} catch (HibernateException e) {
			// The trailing braces create an anonymous subclass of ServiceException; the same form
			// recurs throughout the JDBC methods.
			throw new ServiceException("greška kod stvaranja veze na bazu!", e) {}; 
		}
		catch (SQLException e) {
			throw new ServiceException("greška kod prihvata podataka!", e) {}; 
		}
		finally {
			try {
				if(null != qps) {
					qps.close();
				}
			} catch (SQLException e) {
				throw new ServiceException("greška kod prihvata podataka!", e) {};
			}
		}    	
    }
    
	/**
	 * Takes the JDBC connection of the session bound to the template's SessionFactory, so it needs
	 * a current session. Without one, getCurrentSession throws HibernateException, which the
	 * callers convert.
	 */
	private Connection getConnection() {
		return getHibernateTemplate().getSessionFactory().getCurrentSession().connection();
	}

	public int countOtvoreniRacuni(Kasa kasa) throws ServiceException{
		// Counts open racuni for one Kasa through the collection version.
		return countOtvoreniRacuni(Arrays.asList(kasa));
	}

    /**
     * Replaces the <KASA> token once per Kasa. For ids 5 and 9 the first pass gives "in (5,
     * <KASA>)". The second gives "in (5, 9, <KASA>)", and because it is the last element ",
     * <KASA>" is then removed, leaving "in (5, 9)". replaceAll treats the pattern as a regex, but
     * these patterns contain no special characters.
     */
    public int countOtvoreniRacuni(Collection<Kasa> kase) throws ServiceException{
		PreparedStatement qps = null;
		try {
			String sql = OTVORENI_RACUNI_SQL;
			int index = 0;
			for (Kasa kasa : kase) {
				sql = sql.replaceAll("<KASA>", kasa.getId()+", <KASA>");
				if((++index) == kase.size()) {
					sql = sql.replaceAll(", <KASA>", ""); // uklanjaj zarez za zadnjim parametrom
				}
			}
			
			Connection conn = getConnection();
			qps = conn.prepareStatement(sql);
			ResultSet rs = qps.executeQuery();
			int count = 0;
			if (rs.next()) {
				count = rs.getInt(1);
			}
			return count; 
		} catch (HibernateException e) {
			throw new ServiceException("greška kod stvaranja veze na bazu!", e) {}; 
		}
		catch (SQLException e) {
			throw new ServiceException("greška kod prihvata podataka!", e) {}; 
		}
		finally {
			try {
				if(null != qps) {
					qps.close();
				}
			} catch (SQLException e) {
				throw new ServiceException("greška kod prihvata podataka!", e) {};
			}
		}    	
    }
    
    /**
     * Counts closed racuni of one Kasa for the given year. Errors and statement closing are
     * handled like countRacuni.
     */
    public int countZatvoreniRacuni(Kasa kasa, int godina) {
  		PreparedStatement qps = null;
		try {
			Connection conn = getConnection();
			qps = conn.prepareStatement(ZATVORENI_RACUNI_SQL);
			qps.setLong(1, kasa.getId());
			qps.setInt(2, godina);
			ResultSet rs = qps.executeQuery();
			int count = 0;
			if (rs.next()) {
				count = rs.getInt(1);
			}
			return count; 
		} catch (HibernateException e) {
			throw new ServiceException("greška kod stvaranja veze na bazu!", e) {}; 
		}
		catch (SQLException e) {
			throw new ServiceException("greška kod prihvata podataka!", e) {}; 
		}
		finally {
			try {
				if(null != qps) {
					qps.close();
				}
			} catch (SQLException e) {
				throw new ServiceException("greška kod prihvata podataka!", e) {};
			}
		}    	
    }
    
    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KasaService#countAktivne()
     */
    public int countAktivne() throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The count query always returns one row; getCountValue from the base class turns that
        // element into an int.
        List list = hb.find("select count(*) from hr.taltalix.pos.data.Kasa k where k.aktivno = true");
        return getCountValue(list.get(0));
    }

    /**
     * A single match is evicted from the session, so later changes to the returned object are not
     * flushed on their own. No match gives null. With several matches it logs a warning and
     * returns the first, which stays attached to the session.
     */
    public Kasa findBySifra(String sifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.sifra = ?", sifra);
        int size = list.size();
        if(size == 1) {
        	Kasa kasa = (Kasa)list.get(0);
        	hb.evict(kasa);
            return kasa;
        } else if (size == 0) {
            return null;
        } else {
            logger.warn("Pronadjeno više kasa za šifru " + sifra + " vracena prva instanca");
            return (Kasa)list.get(0);
        }
    }

    
    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KasaService#findAktivnaBySifra(java.lang.String)
     */
    public Kasa findAktivnaBySifra(String sifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Same three-way handling as findBySifra, limited to active Kasa rows.
        List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.sifra = ? and k.aktivno = true", sifra);
        int size = list.size();
        if(size == 1) {
        	Kasa kasa = (Kasa)list.get(0);
        	hb.evict(kasa);
            return kasa;
        } else if (size == 0) {
            return null;
        } else {
            logger.warn("Pronadjeno više kasa za šifru " + sifra + " vracena prva instanca");
            return (Kasa)list.get(0);
        }
    }

    /**
     * Looks the Kasa up again by its id and applies the same eviction rules as findBySifra. It
     * returns the database row, not the argument.
     */
    public Kasa find(Kasa kasa) throws ServiceException{
        HibernateTemplate hb = getHibernateTemplate();
        List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.id = ?", kasa.getId().longValue());
        int size = list.size();
        if(size == 1) {
        	Kasa k = (Kasa)list.get(0);
        	hb.evict(k);
            return k;
        } else if (size == 0) {
            return null;
        } else {
            logger.warn("Pronadjeno više kasa za id " + kasa.getId()
					+ " vraćena prva instanca");
            return (Kasa)list.get(0);
        }
    }

    /**
     * Same IN-list building as findAktivne(Collection), keyed by Kasa id. Null entries and ids of
     * -1 or below are ignored, and an all-ignored input gives an empty list.
     */
    public Collection<Kasa> find(Collection<Kasa> kase) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuffer sql = new StringBuffer("from Kasa k where \n");
        sql.append("k.id in (\n ");
        for (Kasa k : kase) {
            if(null != k && k.getId() > -1) {
                sql.append(k.getId()+",\n");
            }
        }
        int zadnjiZarez = sql.lastIndexOf(",");
        if(-1 == zadnjiZarez) {
            return new ArrayList<Kasa>();
        }
        sql.replace(zadnjiZarez, zadnjiZarez+1, ")");

        return hb.find(sql.toString());
    }

    /**
     * Same as findAktivne(Collection<GrupaKasa>) but without the aktivno filter, so inactive Kasa
     * rows in those groups are included.
     */
    public Collection<Kasa> findIzGrupa(Collection<GrupaKasa> grupeKasa) {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuffer sql = new StringBuffer("from Kasa k where \n");
        sql.append("k.grupaKasa.id in (\n ");
        for (GrupaKasa grupaKasa : grupeKasa) {
            if(null != grupaKasa && grupaKasa.getId() > -1) {
                sql.append(grupaKasa.getId()+",\n");
            }
        }
        int zadnjiZarez = sql.lastIndexOf(",");
        if(-1 == zadnjiZarez) {
            return new ArrayList<Kasa>();
        }
        sql.replace(zadnjiZarez, zadnjiZarez+1, ")");

        return hb.find(sql.toString());
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KasaService#save(hr.taltalix.pos.data.Kasa)
     */
    public void save(Kasa kasa) throws ServiceException {
        if(kasa == null) {
            throw new IllegalArgumentException("Kasa ne smije biti null."); 
        }
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(kasa);
        hb.flush();
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KasaService#delete(hr.taltalix.pos.data.Kasa)
     */
    public void delete(Kasa kasa) throws ServiceException {
        if(kasa == null) {
            throw new IllegalArgumentException("Kasa ne smije biti null."); 
        }
        
        HibernateTemplate hb = getHibernateTemplate();
        hb.delete(kasa);
    }

    /**
     * Saves one at a time, so each Kasa is flushed on its own. An exception stops the loop, but
     * earlier flushes have already been sent in the same session.
     */
    public void save(Collection<Kasa> kase) throws ServiceException {
        for (Kasa kasa : kase) {
            save(kasa);
        }
    }

    /**
     * Inserts or updates the group and returns the same instance, without flushing.
     */
    public GrupaKasa save(GrupaKasa grupaKasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(grupaKasa);
        return grupaKasa;
    }

    /**
     * Each group is reloaded by sifra before deletion, so the instance deleted is the one found in
     * the database and not the caller's copy.
     */
    public void delete(Set<GrupaKasa> grupeKasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        for (GrupaKasa grupaKasa : grupeKasa) {
            grupaKasa = (GrupaKasa) findGrupaBySifra(grupaKasa.getSifra());
            hb.delete(grupaKasa);
        }
    }

    /**
     * Runs one query per id and deletes every Tekst row it finds.
     */
    public void deleteAllTekstById(LinkedList<Long> idPoruke) throws ServiceException {
    	HibernateTemplate hb = getHibernateTemplate();
    	for (Long id : idPoruke) {
    		 hb.deleteAll(hb.find("from hr.taltalix.pos.data.Tekst where id = ?", id));
		}
    }
    
    /**
     * The loop returns on its first pass, so this yields the first group with that sifra, or null
     * when there is none.
     */
    private GrupaKasa findGrupaBySifra(String sifra) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        for (Iterator i = hb.find("from GrupaKasa k where k.sifra = ?", sifra).iterator(); i.hasNext();) {
            return (GrupaKasa)i.next();
        }
        return null;
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.data.KasaService#findById(java.lang.Long)
     */
    public Kasa findById(Long kasaId) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.id = ?", kasaId);
        return list.isEmpty() ? null : (Kasa)list.get(0);
    }

    public Long findGasId(Long kasaId) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Reads only the gasId column; null when the Kasa id does not exist.
        List<Long> list = hb.find("select k.gasId from hr.taltalix.pos.data.Kasa k where k.id = ?", kasaId);

        return list.isEmpty() ? null : (Long)list.get(0);
    }

    /**
     * Rejects a null id or -1 before touching the database. Errors from generateBrojRacuna come
     * back as Spring's unchecked DataRetrievalFailureException, not ServiceException.
     */
    public Integer sljedeciBrojRacuna(Long kasaId) throws ServiceException {
        if(null != kasaId && kasaId.longValue() != -1) {
            try {
                Session session = getSession();
                return generateBrojRacuna(session, kasaId);
            } catch (SQLException e) {
                throw new DataRetrievalFailureException("Greska u citanju sljedeceg broja racuna", e);
            } catch (HibernateException e) {
                throw new DataRetrievalFailureException("Greska u citanju sljedeceg broja racuna", e);
            }
        } else {
            throw new DataRetrievalFailureException("Kasa id = -1");
        }
    }
    
    /**
     * Same checks and error handling as sljedeciBrojRacuna, but it advances the narudzbe counter.
     * The error messages are shared with the racuni version.
     */
    public Integer sljedeciBrojNarudzbe(Long kasaId) throws ServiceException {
        if(null != kasaId && kasaId.longValue() != -1) {
            try {
                Session session = getSession();
                return generateBrojNarudzbe(session, kasaId);
            } catch (SQLException e) {
                throw new DataRetrievalFailureException("Greska u citanju sljedeceg broja racuna", e);
            } catch (HibernateException e) {
                throw new DataRetrievalFailureException("Greska u citanju sljedeceg broja racuna", e);
            }
        } else {
            throw new DataRetrievalFailureException("Kasa id = -1");
        }
    }

    /**
     * A null Tekst is rejected with IllegalArgumentException; otherwise it is inserted or updated
     * without a flush.
     */
    public void save(Tekst tekst) {
        if(tekst == null) {
            throw new IllegalArgumentException("Tekst == null.");
        }
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(tekst);
    }

    public Collection<Komentar> findKomentari(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Komentar k where k.kasaId = ?", kasa.getId());
    }

    public Komentar findKomentar(Kasa kasa, String tekst) throws ServiceException{
        HibernateTemplate hb = getHibernateTemplate();

        // Exact match on tekst; the first of several matches is returned, or null when there is
        // none.
        List<Komentar> list = hb.find("from hr.taltalix.pos.data.Komentar k where k.kasaId = ? and k.tekst = ?", new Object[]{kasa.getId(), tekst});
        return list.isEmpty() ? null : (Komentar)list.get(0);
    }

    public Collection<Napomena> findNapomene(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Napomena k where k.kasaId = ?", kasa.getId());
    }
    
    public Collection<Tekst> findText(Kasa kasa, Tekst klasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The klasa argument only supplies its runtime class name, which HQL compares with the
        // special class property. Only Tekst rows of exactly that mapped class are returned.
        return hb.find("from hr.taltalix.pos.data.Tekst k where k.kasaId = ? and k.class = ?", new Object[]{kasa.getId(), klasa.getClass().getName()});
    }

    /**
     * First Napomena of the given Kasa id with exactly this tekst, or null.
     */
    public Napomena findNapomena(Long kasaId, String tekst) throws ServiceException{
        HibernateTemplate hb = getHibernateTemplate();

        List<Napomena> list = hb.find("from hr.taltalix.pos.data.Napomena k where k.kasaId = ? and k.tekst = ?", new Object[]{kasaId, tekst});
        return list.isEmpty() ? null : (Napomena)list.get(0);
    }
    
    /**
     * Reads next_value without changing it. When no counter row exists it returns 1, the value
     * generateBrojNarudzbe would hand out first. It is synchronized on this service instance.
     */
    public synchronized int findBrojSlijedeceNarudzbe(Kasa kasa) throws ServiceException {
        PreparedStatement qps = null;
        try {
            Connection conn = getConnection();
            qps = conn.prepareStatement(QUERY_BROJAC_NARUDZBE);
            qps.setLong(1, kasa.getId());
            ResultSet rs = qps.executeQuery();
            if (!rs.next()) {
                // Nema brojača
                return 1;
            }
            else {
                return rs.getInt(1);
            }
        } catch (HibernateException e) {
            throw new ServiceException("Greška kod stvaranja veze na bazu!", e) {}; 
        }
        catch (SQLException e) {
            throw new ServiceException("Greška kod prihvata podataka!", e) {}; 
        }
        finally {
            try {
                if(null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException("Greška kod prihvata podataka!", e) {};
            }
        }
    }
    
    /**
     * Writes next_value as given: it inserts when the row is missing, otherwise it updates. An
     * update failure is logged, then rethrown and wrapped as ServiceException.
     */
    public void setBrojSlijedeceNarudzbe(Kasa kasa, int brojRacuna) throws ServiceException {
        PreparedStatement qps = null;
        try {
            Connection conn = getConnection();
            qps = conn.prepareStatement(QUERY_BROJAC_NARUDZBE);
            qps.setLong(1, kasa.getId());
            ResultSet rs = qps.executeQuery();
            if (!rs.next()) {
                PreparedStatement ips = conn.prepareStatement(INSERT_BROJAC_NARUDZBE);
                try {
                    ips.setLong(1, kasa.getId());
                    ips.setInt(2, brojRacuna);
                    ips.executeUpdate();
                    logger.debug("sljedeci redniBroj racuna = " + brojRacuna);
                } finally {
                    ips.close();
                }
            } else {
                // Postoji broj, update
                PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_NARUDZBE);
                try {
                    ups.setInt(1, brojRacuna);
                    ups.setLong(2, kasa.getId());
                    ups.executeUpdate();
                }
                catch (SQLException sqle) {
                    logger.error("Greska u brojacu racuna", sqle);
                    throw sqle;
                }
                finally {
                    ups.close();
                }
            }
        } catch (HibernateException e) {
            throw new ServiceException("Greška kod stvaranja veze na bazu!", e) {}; 
        }
        catch (SQLException e) {
            throw new ServiceException("Greška kod prihvata podataka!", e) {}; 
        }
        finally {
            try {
                if(null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException("Greška kod prihvata podataka!", e) {};
            }
        }
    }

	/**
	 * Read-only counterpart for racuni; 1 when no counter row exists yet.
	 */
	public synchronized int findBrojSlijedecegRacuna(Kasa kasa)	throws ServiceException {
        PreparedStatement qps = null;
        try {
            Connection conn = getConnection();
            qps = conn.prepareStatement(QUERY_BROJAC_RACUNA);
            qps.setLong(1, kasa.getId());
            ResultSet rs = qps.executeQuery();
            if (!rs.next()) {
                // Nema brojača
                return 1;
            }
            else {
                return rs.getInt(1);
            }
        } catch (HibernateException e) {
            throw new ServiceException("Greška kod stvaranja veze na bazu!", e) {}; 
        }
        catch (SQLException e) {
            throw new ServiceException("Greška kod prihvata podataka!", e) {}; 
        }
        finally {
            try {
                if(null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException("Greška kod prihvata podataka!", e) {};
            }
        }
    }

	/**
	 * Runs POPRAVI_BROJAC_RACUNA for the Kasa's own getGodina(). Where no counter row exists,
	 * nothing is updated.
	 */
	public synchronized void fixSlijedeciBrojRacunaRacuna(Kasa kasa) throws ServiceException {
        PreparedStatement qps = null;
        try {
            Connection conn = getConnection();
            qps = conn.prepareStatement(POPRAVI_BROJAC_RACUNA);
            qps.setLong(1, kasa.getId());
            qps.setLong(2, kasa.getGodina());
            qps.setLong(3, kasa.getId());
            qps.execute();
        } catch (HibernateException e) {
            throw new ServiceException("Greška kod stvaranja veze na bazu!", e) {}; 
        }
        catch (SQLException e) {
            throw new ServiceException("Greška kod prihvata podataka!", e) {}; 
        }
        finally {
            try {
                if(null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException("Greška kod prihvata podataka!", e) {};
            }
        }
    }
    
	/**
	 * Insert-or-update of the racuni counter to an explicit value, with the same steps as
	 * setBrojSlijedeceNarudzbe.
	 */
	public void saveBrojSlijedecegRacuna(Kasa kasa, int brojRacuna) throws ServiceException {
        PreparedStatement qps = null;
        try {
            Connection conn = getConnection();
            qps = conn.prepareStatement(QUERY_BROJAC_RACUNA);
            qps.setLong(1, kasa.getId());
            ResultSet rs = qps.executeQuery();
            if (!rs.next()) {
                PreparedStatement ips = conn.prepareStatement(INSERT_BROJAC_RACUNA);
                try {
                    ips.setLong(1, kasa.getId());
                    ips.setInt(2, brojRacuna);
                    ips.executeUpdate();
                    logger.debug("sljedeci redniBroj racuna = " + brojRacuna);
                } finally {
                    ips.close();
                }
            } else {
                // Postoji broj, update
                PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_RACUNA);
                try {
                    ups.setInt(1, brojRacuna);
                    ups.setLong(2, kasa.getId());
                    ups.executeUpdate();
                }
                catch (SQLException sqle) {
                    logger.error("Greska u brojacu racuna", sqle);
                    throw sqle;
                }
                finally {
                    ups.close();
                }
            }
        } catch (HibernateException e) {
            throw new ServiceException("Greška kod stvaranja veze na bazu!", e) {}; 
        }
        catch (SQLException e) {
            throw new ServiceException("Greška kod prihvata podataka!", e) {}; 
        }
        finally {
            try {
                if(null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException("Greška kod prihvata podataka!", e) {};
            }
        }
    }
	
	public Collection<MenuSloj> findMenuSlojevi(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Layers of tip 0 for this Kasa, in no stated order; findNestalniSlojevi returns the same
        // set sorted by redosljed.
        return hb.find("from MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[]{kasa.getId(), 0});
    }
    
    /**
     * All scancode actions stored for the Kasa.
     */
    public Collection<ScancodeAkcija> findScancodeAkcija(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from ScancodeAkcija s where s.kasaId = ?", kasa.getId());
    }

    /**
     * Reloads the Kasa by id so the flag comes from the database. A Kasa that no longer exists
     * gives false.
     */
    public boolean findIsDozvoljenUnos(Kasa kasa) {
        Kasa k =find(kasa);
        return null == k ? false : k.isDozvoljenUnos();
    }    

    /**
     * Returns "O" when the Kasa's in-memory datum equals the given date and input is allowed.
     * Otherwise it returns "Z" if RacunService counts any racun for that Kasa and date, and "N" if
     * not. Date.equals compares exact milliseconds, so the same day with a different time fails
     * the first test.
     */
    public String findStanjeBlagajne(Kasa kasa, Date datum) throws ServiceException {
        if(null == kasa) {
            throw new IllegalArgumentException("Kasa == null");
        }
        if(null == datum) {
            throw new IllegalArgumentException("Datum == null");
        }
        if(kasa.getDatum().equals(datum) && kasa.isDozvoljenUnos()) {
            return "O";
        } else {
            if(getRacunService().count(kasa, datum) > 0) {
                return "Z";
            } else {
                return "N";
            }
        }
    }

    private RacunService getRacunService() {
        return racunService;
    }

    /**
     * All layer types, sorted by redosljed; findFirstMenuSloj takes the first of these.
     */
    public Collection<MenuSloj> findSlojevi(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? order by k.redosljed", kasa.getId());
    }
    
    public Collection<? extends MenuSloj> findNestalniSlojevi(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // Tip 0 layers in redosljed order.
        return hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ? order by k.redosljed", new Object[]{kasa.getId(), Integer.valueOf(0)});
    }
    
    /**
     * Single layer by id, or null.
     */
    public MenuSloj findMenuSloj(Long id) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.MenuSloj k where k.id = ?", id);
        return list.isEmpty() ? null : (MenuSloj)list.get(0);
    }

    /**
     * First layer of the Kasa whose naziv matches exactly, or null.
     */
    public MenuSloj findMenuSloj(Kasa kasa, String slojName) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.naziv = ?", new Object[]{kasa.getId(), slojName});
        return list.isEmpty() ? null : (MenuSloj)list.get(0);
    }

    /**
     * Null when the Kasa has no layers at all.
     */
    public MenuSloj findFirstMenuSloj(Kasa kasa) throws ServiceException {
        Collection<MenuSloj> slojevi = findSlojevi(kasa);
        return slojevi.isEmpty() ? null : slojevi.iterator().next();
    }

    /**
     * First layer of tip 1, or null.
     */
    public MenuSloj findStalniMenuSloj(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[]{kasa.getId(), Integer.valueOf(1)});
        return list.isEmpty() ? null : (MenuSloj)list.get(0);
    }
    
    /**
     * First layer of tip 2, or null.
     */
    public MenuSloj findMaliMenuSloj(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[]{kasa.getId(), Integer.valueOf(2)});
        return list.isEmpty() ? null : (MenuSloj)list.get(0);
    }

    /**
     * Deletes the MenuItem rows belonging to any layer of the Kasa first, then the layers. This
     * keeps items from being left behind with a menuSlojId whose layer is gone.
     */
    public void deleteMenuSlojeviAll(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
    	StringBuilder hql = new StringBuilder("from ");
		hql.append(MenuItem.class.getName());
		hql.append(" where menuSlojId in (SELECT ms.id FROM ");
		hql.append(MenuSloj.class.getName()).append(" ms ");
		hql.append("   WHERE ms.kasaId = ? )");
		hb.deleteAll(hb.find(hql.toString(), kasa.getId()));
		// delete menu
		hb.deleteAll(hb.find("from MenuSloj where kasaId = ?", kasa.getId()));
    }
    
    /**
     * Saves the layer and returns the same instance.
     */
    public MenuSloj save(Kasa kasa, MenuSloj menuSloj) throws ServiceException{
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(menuSloj);
        return menuSloj;
    }

    /**
     * Items are chosen only by the layer's id.
     */
    public Collection<MenuItem> findMenuItems(Kasa kasa, MenuSloj menuSloj) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from MenuItem k where k.menuSlojId = ?", menuSloj.getId());
    }

    public void save(MenuItem menuItem) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(menuItem);
    }

    public void save(MenuSloj menuSloj) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(menuSloj);
    }
    /**
     * Saves or updates every item in one template call, without a flush.
     */
    public void saveMenuItems(Collection<MenuItem> menuItems) throws ServiceException {
    	HibernateTemplate hb = getHibernateTemplate();
    	hb.saveOrUpdateAll(menuItems);
    }
    
    public void saveScancodeAkcije(Collection<ScancodeAkcija> scancodeAkcije) throws ServiceException {
    	HibernateTemplate hb = getHibernateTemplate();
    	hb.saveOrUpdateAll(scancodeAkcije);
    }
    public void saveTekst(Collection<Tekst> tekst) throws ServiceException {
    	HibernateTemplate hb = getHibernateTemplate();
    	hb.saveOrUpdateAll(tekst);
    }
    
    /**
     * For each layer of the Kasa it removes MenuFunkcija and MenuArtikal rows by menuSlojId. It
     * then deletes the layers with a bulk HQL statement, which goes straight to the database and
     * does not update layer objects already loaded in the session.
     */
    public void deleteMenuSlojevi(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();

        for (Iterator iterator = findSlojevi(kasa).iterator(); iterator.hasNext();) {
            MenuSloj menuSloj = (MenuSloj)iterator.next();
            hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuFunkcija where menuSlojId = ?", menuSloj.getId()));
            hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuArtikal where menuSlojId = ?", menuSloj.getId()));
        }
        hb.bulkUpdate("delete from hr.taltalix.pos.data.MenuSloj where kasaId = ?", kasa.getId());
    }
    
    /**
     * Deletes each known action as an entity, then runs a bulk delete by kasaId for any row still
     * left.
     */
    public void deleteScancodeAkcija(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();

        for (ScancodeAkcija scancodeAkcija : findScancodeAkcija(kasa)) {
        	hb.deleteAll(hb.find("from hr.taltalix.pos.data.ScancodeAkcija where id = ?", scancodeAkcija.getId()));
        }
        hb.bulkUpdate("delete from hr.taltalix.pos.data.ScancodeAkcija where kasaId = ?", kasa.getId());
    }

    /**
     * All keyboard items for the Kasa.
     */
    public Collection<KeyboardItem> findKeyboardItems(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.KeyboardItem k where k.kasaId = ?", kasa.getId());
    }
    
    public void saveKeyboardItems(Collection<KeyboardItem> keyboardItems) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdateAll(keyboardItems);
    }

    public KeyboardItem findKeyboardItem(Kasa kasa, String key) throws ServiceException{
        HibernateTemplate hb = getHibernateTemplate();

        // First item for that key, or null.
        List list = hb.find("from hr.taltalix.pos.data.KeyboardItem k where k.kasaId = ? and k.key = ?", new Object[]{kasa.getId(), key});
        if(list.isEmpty()) {
            return null;
        } else {
            return (KeyboardItem)list.get(0);
        }
    }

    public void save(KeyboardItem keyboardItem) throws ServiceException{
        HibernateTemplate hb = getHibernateTemplate();

        hb.saveOrUpdate(keyboardItem);
    }

    /**
     * Loads the Kasa's keyboard items and deletes exactly that loaded set.
     */
    public void deleteKeyboardItems(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();

        hb.deleteAll(findKeyboardItems(kasa));
    }

    /**
     * Sets both counters of the Kasa back to 1, so the next generated number for each is 1. Any
     * SQLException becomes a ServiceException carrying the same message.
     */
    public void resetCounters(Kasa kasa) throws ServiceException {
    	getSession();
    	Connection conn = getConnection();
    	PreparedStatement ps = null;
    	try {
    		ps = conn.prepareStatement(SQL_RESET_BROJEVI_RACUNA);
    		ps.setLong(1, kasa.getId() );
    		ps.execute();
    		ps = conn.prepareStatement(SQL_RESET_BROJEVI_NARUDZBI);
    		ps.setLong(1, kasa.getId() );
    		ps.execute();
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage(), e);
		}
    }

	/**
	 * Detaches the Kasa and then flushes what is still pending in the session.
	 */
	public void evict(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.evict(kasa);
        hb.flush();
	}

	/**
	 * Reads datum from the database rather than from the passed object; null when the Kasa id is
	 * not found.
	 */
	public Date findDatum(Kasa kasa) throws ServiceException{
        HibernateTemplate hb = getHibernateTemplate();
        List<Date> list = hb.find("select k.datum from hr.taltalix.pos.data.Kasa k where k.id = ?", new Object[]{kasa.getId()});
        return list.isEmpty() ? null : (Date)list.get(0);
	}

	/**
	 * "O" maps to dozvoljenUnos = true and "Z" to false. Any other value, null included, throws
	 * before the update runs. Because this is a bulk update, a Kasa already in memory keeps its
	 * old flag, which matters for findStanjeBlagajne, as that method reads the object's fields.
	 */
	public void setStanjeBlagajne(Kasa kasa, String stanjeBlagajne) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();

        StringBuilder sb = new StringBuilder("update hr.taltalix.pos.data.Kasa set dozvoljenUnos = ");
        if("O".equals(stanjeBlagajne)) {
            sb.append(" true ");
        } else if("Z".equals(stanjeBlagajne)) {
            sb.append(" false ");
        } else {
            throw new IllegalArgumentException("Status smije biti 'O' ili 'Z'!");
        }
        sb.append(" where id = ?");
        
        hb.bulkUpdate(sb.toString(), new Object[]{kasa.getId()});
	}

	/**
	 * Throws when any NaplataRacuna belongs to a racun of this Kasa (matched by sifra) that still
	 * has no redniBrojRacuna; otherwise it returns quietly.
	 */
	public void consistencyCheck(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder sb = new StringBuilder("select count(*) from hr.taltalix.pos.data.NaplataRacuna nr "); 
		sb.append("where nr.racun.redniBrojRacuna is null and ");
		sb.append("nr.racun.kasa.sifra = ?");
		List list = hb.find(sb.toString(), kasa.getSifra());
		if(!list.isEmpty()) {
			if(getCountValue(list.get(0)) > 0) {
				throw new ServiceException("Postoje orvorene narudžbe koje sadrže naplate!");
			}
		}
	}

	/**
	 * Joins sifra and naziv with " - ", for example "01" and "Bar" give "01 - Bar". An unknown id
	 * gives an empty string, not null.
	 */
	public String findTitleById(Long kasaId) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<String> list = hb.find("select k.sifra || ' - ' || k.naziv from hr.taltalix.pos.data.Kasa k where k.id = ?", kasaId);
        return list.isEmpty() ? "" : list.get(0);
	}

	/**
	 * Same pattern as findBySifra: one match is evicted, none gives null, several log a warning
	 * and return the first.
	 */
	public GrupaStavaka findGrupaStavaka(Kasa kasa, String naziv) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List list = hb.find("from hr.taltalix.pos.data.GrupaStavaka k where k.kasaId = ? and k.naziv = ?", new Object[]{kasa.getId(), naziv});
		int size = list.size();
		if(size == 1) {
			GrupaStavaka grupaStavaka = (GrupaStavaka)list.get(0);
			hb.evict(grupaStavaka);
		    return grupaStavaka;
		} else if (size == 0) {
		    return null;
		} else {
		    logger.warn("Pronadjeno više grupa stavaka za naziv " + naziv + " vracena prva instanca");
		    return (GrupaStavaka)list.get(0);
		}
	}

	/**
	 * All GrupaStavaka of the Kasa.
	 */
	public Collection<GrupaStavaka> findGrupeStavaka(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.GrupaStavaka k where k.kasaId = ?", kasa.getId());
	}

	public void save(GrupaStavaka grupaStavaka) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(grupaStavaka);
	}

	/**
	 * Deletes exactly the instances passed in.
	 */
	public void deleteGrupeStavaka(Collection<? extends BaseGrupaStavaka> baseGrupeStavaka) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(baseGrupeStavaka);
	}

	/**
	 * Loads and deletes every GrupaStavaka of the Kasa.
	 */
	public void deleteGrupeStavaka(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(hb.find("from GrupaStavaka k where k.kasaId = ?", kasa.getId()));
	}

	@Override
	public Collection<? extends Poruka> findPoruke(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Poruka k where k.kasaId = ?", kasa.getId());
	}

	/**
	 * First Poruka whose tekst matches exactly, or null.
	 */
	public Poruka findPoruka(Kasa kasa, String poruka) {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.Poruka k where k.kasaId = ? and k.tekst = ?", new Object[]{kasa.getId(), poruka});
        return list.isEmpty() ? null : (Poruka)list.get(0);
	}
	
	/**
	 * Tekst by id, or null.
	 */
	public Tekst findTekstById(Long id) {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.Tekst t where t.id = ? ", new Object[]{id});
        return list.isEmpty() ? null : (Tekst)list.get(0);
	}
	
	/**
	 * As in findText, the tekstType instance only supplies the class name matched against the
	 * class property.
	 */
	public void deleteTekst(Kasa kasa,Tekst tekstType) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(hb.find("from  hr.taltalix.pos.data.Tekst t where t.kasaId=? and t.class = ? ", new Object[]{kasa.getId(),tekstType.getClass().getName()}));
	}

	/**
	 * Every Tekst row for the Kasa, regardless of class.
	 */
	public Collection<Tekst> findAllTextByKasa(Kasa source) {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Tekst t where t.kasaId = ? ", new Object[]{source.getId()});
	}

	/**
	 * Removes every Tekst row of the Kasa, regardless of class.
	 */
	public void deleteAllTekstByKasa(Kasa kasa) {
        HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(hb.find("from  hr.taltalix.pos.data.Tekst t where t.kasaId=? ", kasa.getId()));
	}

	@Override
	public Collection<MenuSloj> findSlojeveZaGrupeArtikala(Kasa kasa) {
		HibernateTemplate hb = getHibernateTemplate();
	    return hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ? order by k.redosljed", new Object[]{kasa.getId(), Integer.valueOf(3)});
	}

	@Override
	public void deleteMenuSlojByType(Kasa kasa,int type) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hql = new StringBuilder("from ");
		hql.append(MenuItem.class.getName());
		hql.append(" where menuSlojId in (SELECT ms.id FROM ");
		hql.append(MenuSloj.class.getName()).append(" ms ");
		hql.append("   WHERE ms.kasaId = ? ");
		hql.append("   and ms.tip = ? )");
		hb.deleteAll(hb.find(hql.toString(), new Object[]{kasa.getId(), type}));
		
		hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuSloj ms where ms.kasaId = ? and ms.tip = ?",
				new Object[]{kasa.getId(), type}));
	}
	
	@Override
	public boolean menuSlojHasMenuItems(MenuSloj menuSloj) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List list = hb.find("select count (*) from hr.taltalix.pos.data.MenuItem mi where mi.menuSlojId = ?", menuSloj.getId());
		if(!list.isEmpty()) {
			if (getCountValue(list.get(0)) > 0) {
				return true;
			}
		}
		return false;
	}

	public Collection<Kasa> findAktivneOffline() {
        HibernateTemplate hb = getHibernateTemplate();
        // Active Kasa rows with ofline set, sorted by sifra.
        return hb.find("from hr.taltalix.pos.data.Kasa k where k.aktivno = true and k.ofline = true order by k.sifra");
	}

	public Collection<Kasa> findAktivneOnline() {
        HibernateTemplate hb = getHibernateTemplate();
        // Active Kasa rows with ofline cleared, sorted by sifra.
        return hb.find("from hr.taltalix.pos.data.Kasa k where k.aktivno = true and k.ofline = false order by k.sifra");
	}
	
	/**
	 * A null item is rejected before the delete.
	 */
	public void delete(MenuItem menuItem) {
        if(menuItem == null) {
            throw new IllegalArgumentException("MenuItem ne smije biti null."); 
        }
        HibernateTemplate hb = getHibernateTemplate();
        hb.delete(menuItem);
	}

	/**
	 * A null layer is rejected before the delete.
	 */
	public void delete(MenuSloj menuSloj) {
        if(menuSloj == null) {
            throw new IllegalArgumentException("MenuSloj ne smije biti null."); 
        }
        HibernateTemplate hb = getHibernateTemplate();
        hb.delete(menuSloj);
	}

	/**
	 * Hands out the current racuni next_value and stores it plus one. A counter at 42 returns 42
	 * and leaves 43. When the update changes no row, the loop reads again. If the row is then
	 * missing, the insert branch creates it. The method is synchronized, so calls through this
	 * instance never interleave.
	 */
	private synchronized Integer generateBrojRacuna(Session session, Long kasaId) throws SQLException, HibernateException {
        Connection conn = getConnection();
        int result;
        int rows;
        do {
            PreparedStatement qps = conn.prepareStatement(QUERY_BROJAC_RACUNA);
            qps.setLong(1, kasaId);
  
            try {
                ResultSet rs = qps.executeQuery();
                if (!rs.next()) {
                    // Nema brojaca
                    PreparedStatement ips = conn.prepareStatement(INSERT_BROJAC_RACUNA);
                    try {
                        ips.setLong(1, kasaId);
                        result = 1;
                        // Stores 2 while returning 1, so the following call continues at 2.
                        ips.setInt(2, result + 1);
                        rows = ips.executeUpdate();
                        logger.debug("sljedeci redniBroj racuna = "+result);
                        return new Integer(result);
                    } 
                    finally {
                        ips.close();
                    }
                }
                else {
                    result = rs.getInt(1);
                }
                rs.close();
            }
            catch (SQLException sqle) {
                logger.error("Greska u citanju broja racuna", sqle);
                throw sqle;
            }
            finally {
                qps.close();
            }
  
            // Postoji broj, update
            PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_RACUNA);
            try {
                // Writes back the value just read plus one; rows reports whether the counter row
                // was still there.
                ups.setInt(1, result + 1);
                ups.setLong(2, kasaId);
                rows = ups.executeUpdate();
            } 
            catch (SQLException sqle) {
                logger.error("Greska u brojacu racuna" , sqle);
                throw sqle; 
            } 
            finally {
                ups.close();
            }
        } while (rows==0);
        
        // Reached only after an update changed at least one row.
        logger.debug("sljedeci redniBroj racuna = "+result);
        return new Integer(result);      
	}
	
    /**
     * Same steps as generateBrojRacuna on the narudzbe counter table: a missing row is created
     * holding 2 and 1 is returned, otherwise the value read is returned and the stored value is
     * incremented.
     */
    private synchronized Integer generateBrojNarudzbe(Session session, Long kasaId) throws SQLException, HibernateException {
        Connection conn = getConnection();
        int result;
        int rows;
        do {
            PreparedStatement qps = conn.prepareStatement(QUERY_BROJAC_NARUDZBE);
            qps.setLong(1, kasaId);
  
            try {
                ResultSet rs = qps.executeQuery();
                if (!rs.next()) {
                    // Nema brojaca
                    PreparedStatement ips = conn.prepareStatement(INSERT_BROJAC_NARUDZBE);
                    try {
                        ips.setLong(1, kasaId);
                        result = 1;
                        ips.setInt(2, result + 1);
                        rows = ips.executeUpdate();
                        logger.debug("sljedeci redniBroj narudzbe = "+result);
                        return new Integer(result);
                    } 
                    finally {
                        ips.close();
                    }
                }
                else {
                    result = rs.getInt(1);
                }
                rs.close();
            }
            catch (SQLException sqle) {
                logger.error("Greska u citanju broja narudzbe", sqle);
                throw sqle;
            }
            finally {
                qps.close();
            }
  
            // Postoji broj, update
            PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_NARUDZBE);
            try {
                // Advances the narudzbe counter by one; rows of 0 sends the loop back to read
                // again.
                ups.setInt(1, result + 1);
                ups.setLong(2, kasaId);
                rows = ups.executeUpdate();
            } 
            catch (SQLException sqle) {
                logger.error("Greska u brojacu narudzbe" , sqle);
                throw sqle; 
            } 
            finally {
                ups.close();
            }
        } while (rows==0);
        
        logger.debug("sljedeci redniBroj narudzbe = "+result);
        return result;      
	}
	
	/**
	 * Supplies the RacunService that findStanjeBlagajne needs.
	 */
	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

}
