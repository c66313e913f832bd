/*
 * Implements the bill service contract with method bodies that ignore their arguments and keep no
 * fields, so no call changes what a later call returns and no order of calls is required. Queries
 * return null, false or 0 as constants. Only save, the private helper it calls, and getTestData do
 * any work. save writes id 1 into a bill whose id is negative, and the helper then sets its order
 * number to 1. getTestData builds a list holding one sample bill. None of the declared exceptions
 * is ever thrown, so callers' error branches are not reached through this class.
 */
package hr.taltalix.pos.data.impl;

import hr.taltalix.common.model.data.persistence.AbstractIdableTestService;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.GasRacunJIR;
import hr.taltalix.pos.data.GasRacunNapojnica;
import hr.taltalix.pos.data.KalendarPrometaDescriptor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.PrintStavka;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StolRacuna;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.TehnoloskaGrupaStavke;
import hr.taltalix.pos.data.TipDokumenta;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * Every query answers with a fixed value and never looks at its arguments. Object results are
 * null, including collections, lists and maps, never empty ones. Booleans are false and counts are
 * 0. A caller that iterates a result must check it for null first.
 */
public class RacunServiceTestImpl extends AbstractIdableTestService<Racun> implements RacunService {

  /**
   * Returns null for any cash register, year and order number, nulls included, so a caller that
   * reads a field of the result throws NullPointerException.
   */
  public Racun find(Kasa pCurKasa, Integer pCurGodina, Integer pCurRedniBrojNarudzbe) throws ServiceException {
    return null;
  }

  /**
   * Gives null even for the bill number held by the sample bill in getTestData, because that list
   * is not consulted here.
   */
  public Racun findNaplaceni(Kasa pKasa, Date pDatum, Integer pRedniBrojRacuna) throws ServiceException {
    return null;
  }

  /**
   * The date range is not checked, so a start date after the end date also yields null rather than
   * an error.
   */
  public List<Racun> findNaplacene(Date pOdDatum, Date pDoDatum) throws ServiceException {
    return null;
  }

  /**
   * Declares DataAccessException, which in Spring is unchecked, but never throws it.
   */
  public Collection<Racun> find(Kasa pKasa) throws DataAccessException {
    return null;
  }
  
  /**
   * Declares no exception, unlike the finders around it, so the null result is the only thing a
   * caller receives.
   */
  public Collection<Integer> getRbrNeFiskaliziranihRacuna(Kasa pKasa){
      return null;
  }

  /**
   * Same result as the one-argument find by cash register: null whatever the year.
   */
  public Collection<Racun> find(Kasa pCurKasa, Integer pCurGodina) throws DataAccessException {
    return null;
  }

  public Collection<Racun> find(Kasa pKasa, Date pDatum) throws DataAccessException {
    return null;
  }

  /**
   * Takes a combined register and operator string but never splits or reads it, so its format is
   * not checked here.
   */
  public List<Racun> find(String sifraKasePlusOperater, Date pDatum) throws ServiceException {
    return null;
  }

  /**
   * Always 0, which is consistent with the finders for the same arguments returning null rather
   * than a list.
   */
  public int count(Kasa pKasa, Date pDatum) throws DataAccessException {
    return 0;
  }

  /**
   * The bounds are not compared, so a range whose from number exceeds its to number also returns
   * null instead of an error.
   */
  public Collection<Racun> find(Kasa pKasa, Date pDatum, Integer pOdBroja, Integer pDoBroja) throws DataAccessException {
    return null;
  }

  /**
   * A null minimum together with the null maximum from findMaxBrojRacuna leaves a caller with no
   * range to pass to the four-argument find.
   */
  public Integer findMinBrojRacuna(Kasa pKasa, Date pDatum) throws DataAccessException {
    return null;
  }

  /**
   * All three findMaxBrojRacuna overloads return a null Integer. Unboxing it for arithmetic, such
   * as adding 1 for the next number, throws NullPointerException.
   */
  public Integer findMaxBrojRacuna(Kasa pKasa) throws ServiceException {
    return null;
  }

  public Integer findMaxBrojRacuna(Kasa pKasa, Integer pGodina) throws ServiceException {
    return null;
  }

  public Integer findMaxBrojRacuna(Kasa pKasa, Date pDatum) throws DataAccessException {
    return null;
  }

  /**
   * Filtering by waiter gives the same null as the unfiltered find by register and year.
   */
  public Collection<Racun> find(Kasa pCurKasa, Integer pCurGodina, Konobar pKonobar) throws DataAccessException {
    return null;
  }

  /**
   * Open bills and empty open bills both come back null, so a caller cannot tell the two sets
   * apart through this class.
   */
  public Collection<Racun> findOtvoreni(Kasa pKasa) throws DataAccessException {
    return null;
  }
  
  /**
   * Declares ServiceException where the neighbouring findOtvoreni overloads declare
   * DataAccessException; neither is thrown.
   */
  public Collection<Racun> findEmptyOtvoreni(Kasa pKasa) throws ServiceException {
      return null;
    }

  /**
   * A null table is handled the same as any other, since the table is never read.
   */
  public Collection<Racun> findOtvoreni(Kasa pKasa, BasicStol pBasicStol) throws DataAccessException {
    return null;
  }

  public Collection<Racun> findOtvoreniSaStolovima(Kasa pKasa) throws DataAccessException {
    return null;
  }
  
//TODO: odradi ova tri metode na jedan nacin
	public Collection<Racun> findOtvoreniSaStolovima(Kasa pKasa, Konobar pKonobar) throws ServiceException {
		return null;
	}

  @Override
	public Collection<Racun> findOtvoreni(Kasa pCurKasa, Konobar pKonobar) throws DataAccessException {
		return null;
	}

	/**
	 * Returns null, so navigation that starts from the last open bill of a waiter has no bill to
	 * start from.
	 */
	public Racun findLastOtvoreni(Kasa pCurKasa, Konobar pKonobar) throws DataAccessException {
    return null;
  }

  /**
   * The isFirst and isLast checks in this class answer false for every bill, while the matching
   * find methods return null. A caller therefore sees no first or last bill, and also no bill to
   * move to.
   */
  public boolean isLastOtvoreni(Kasa pKasa, Konobar pKonobar, Racun pRacun) {
    return false;
  }

	/**
	 * Like findLastOtvoreni, returns null for any register and waiter.
	 */
	public Racun findFirstOtvoreni(Kasa pCurKasa, Konobar pKonobar) throws DataAccessException {
	  return null;
	}

	public boolean isFirstOtvoreni(Kasa pCurKasa, Konobar pKonobar, Racun pCurRacun) {
	  return false;
	}
	
  /**
   * Neither the current bill nor its position is read, so previous and next both return null even
   * when the current bill is null.
   */
  public Racun findPreviousOtvoreni(Kasa pCurKasa, Konobar pKonobar, Racun pCurRacun) throws DataAccessException {
    return null;
  }

  public Racun findNextOtvoreni(Kasa pCurKasa, Konobar pKonobar, Racun pCurRacun) throws DataAccessException {
    return null;
  }

	/**
	 * The has* checks all return false, so code that branches on them always takes the branch for
	 * no bills.
	 */
	public boolean hasOtvoreni(Kasa pKasa, Konobar pKonobar) {
		return false;
	}
	
	/**
	 * Both overloads of findContainsRacuniZaNaplatu report no bills to be charged, whatever the
	 * cash register or waiter.
	 */
	public boolean findContainsRacuniZaNaplatu(Kasa pKasa) throws ServiceException {
	  return false;
	}

	public boolean findContainsRacuniZaNaplatu(Kasa pCurKasa, Konobar pKonobar) throws ServiceException {
	  return false;
	}	

	/**
	 * The overloads without a waiter follow the same pattern: each find returns null and each
	 * is-check returns false.
	 */
	public Racun findLastOtvoreni(Kasa pCurKasa) throws DataAccessException {
	    return null;
	  }

	  /**
	   * The bill argument is not compared with anything, so even a null bill gets false.
	   */
	  public boolean isLastOtvoreni(Kasa pKasa, Racun pRacun) {
	    return false;
	  }

		public Racun findFirstOtvoreni(Kasa pKasa) throws DataAccessException {
		  return null;
		}

		public boolean isFirstOtvoreni(Kasa pKasa, Racun pCurRacun) {
		  return false;
		}
		
	  public Racun findPreviousOtvoreni(Kasa pKasa, Racun pCurRacun) throws DataAccessException {
	    return null;
	  }

	  public Racun findNextOtvoreni(Kasa pKasa, Racun pCurRacun) throws DataAccessException {
	    return null;
	  }

		/**
		 * Declares no exception, unlike the find overloads next to it.
		 */
		public boolean hasOtvoreni(Kasa pKasa)  {
			return false;
		}
		
		/**
		 * Returns false for any date, including null, so no bills after a date are ever reported.
		 */
		public boolean hasRacuniZaDatumVeciOd(Kasa pKasa, Date pDatum) throws DataAccessException {
		  return false;
		}


	/**
	 * Table and waiter together filter nothing; the result matches the overload with only the
	 * table.
	 */
	public Collection<Racun> findOtvoreni(Kasa pKasa, Konobar pKonobar, BasicStol pBasicStol) throws DataAccessException {
    return null;
  }

  public Racun findLastOtvoreni(Kasa pCurKasa, Konobar pKonobar, BasicStol pBasicStol) throws DataAccessException {
    return null;
  }

  /**
   * Same false answer as the overload without a table, so adding a table changes nothing.
   */
  public boolean isLastOtvoreni(Kasa pKasa, Konobar pKonobar, BasicStol pBasicStol, Racun pRacun) {
    return false;
  }

	public Racun findFirstOtvoreni(Kasa pCurKasa, Konobar pKonobar, BasicStol pBasicStol) throws DataAccessException {
	  return null;
	}

	public boolean isFirstOtvoreni(Kasa pCurKasa, Konobar pKonobar, BasicStol pBasicStol, Racun pCurRacun) {
	  return false;
	}
	
  public Racun findPreviousOtvoreni(Kasa pCurKasa, Konobar pKonobar, BasicStol pBasicStol, Racun pCurRacun) throws DataAccessException {
    return null;
  }

  public Racun findNextOtvoreni(Kasa pCurKasa, Konobar pKonobar, BasicStol pBasicStol, Racun pCurRacun) throws DataAccessException {
    return null;
  }

	public boolean hasOtvoreni(Kasa pKasa, Konobar pKonobar, BasicStol pBasicStol) {
		return false;
	}

  public Racun findLastOtvoreni(Kasa pCurKasa, BasicStol pBasicStol) throws DataAccessException {
    return null;
  }

  /**
   * None of the four table-only navigation methods below reads the table or the current bill.
   */
  public boolean isLastOtvoreni(Kasa pKasa, BasicStol pBasicStol, Racun pRacun) {
    return false;
  }

  public Racun findFirstOtvoreni(Kasa pCurKasa, BasicStol pBasicStol) throws DataAccessException {
    return null;
  }

  public boolean isFirstOtvoreni(Kasa pCurKasa, BasicStol pBasicStol, Racun pCurRacun) {
    return false;
  }

  public Racun findPreviousOtvoreni(Kasa pCurKasa, BasicStol pBasicStol, Racun pCurRacun) throws DataAccessException {
    return null;
  }

  public Racun findNextOtvoreni(Kasa pCurKasa, BasicStol pBasicStol, Racun pCurRacun) throws DataAccessException {
    return null;
  }

	public boolean hasOtvoreni(Kasa pKasa, BasicStol pBasicStol) {
		return false;
	}

	/**
	 * Takes the table as an Integer, not as a BasicStol like the other table overloads, yet the
	 * result is the same null.
	 */
	public Racun findNajnovijiValjaniZaStol(Kasa pKasa, Integer pStol) throws DataAccessException {
		return null;
	}


  /**
   * The card number string is never read, so its format is not checked.
   */
  public Racun findNajnovijiValjaniZaDetaljNaplate(Kasa pKasa, String pBrojKartice)
			throws DataAccessException {
	  return null;
  }

  /**
   * Open bills by waiter and date return null, as do all the other findOtvoreni overloads.
   */
  public Collection<Racun> findOtvoreni(Kasa pKasa, Konobar pKonobar, Date pDatum) throws DataAccessException {
    return null;
  }


  //TODO: odradi ove metode sa parametrima datum i naziv naplate
  public Collection<Racun> findZatvoreni(Kasa pKasa, Integer pGodina) throws DataAccessException {
	  return null;
  }

  /**
   * The date is not read, so any date, null included, gives the same null.
   */
  public Collection<Racun> findZatvoreni(Kasa pKasa, Date pDatum) throws DataAccessException  {
	  return null;
  }
  
  /**
   * Bills with their payments come back null like the plain closed-bill lists, so no
   * RacunSNaplatom is created anywhere in this class.
   */
  public Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa pKasa, Date pDatum) throws ServiceException  {
	  return null;
  }  

  /**
   * Adding a waiter to the date filter gives the same null as findZatvoreni by register and date.
   */
  public Collection<Racun> findZatvoreni(Kasa pKasa, Konobar pKonobar, Date pDatum) throws DataAccessException {
    return null;
  }
  
  public Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa pKasa, Konobar pKonobar, Date pDatum) throws ServiceException {
    return null;
  }
  
  /**
   * Returns a null List; the single-bill overload below also returns null for any bill number.
   */
  public List<Racun> findNaplaceniZaPromjenuPlacanja(Kasa pKasa, Konobar pKonobar, Date pDatum) throws ServiceException  {
	  return null;
  }  
  
  public Racun findNaplaceniZaPromjenuPlacanja(Kasa pKasa, Konobar pKonobar, Date pDatum, Integer pRedniBrojRacuna) throws ServiceException  {
	  return null;
  } 
  
  /**
   * The closed-bill navigation mirrors the open-bill one: finds return null and is-checks return
   * false, so no closed bill is reached by stepping to the first, last, previous or next one.
   */
  public Racun findLastZatvoreni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum) throws DataAccessException {
    return null;
  }

  public boolean isLastZatvoreni(Kasa pKasa, Konobar pKonobar, Date pDatum, Racun pRacun) {
    return false;
  }

  public Racun findFirstZatvoreni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum) throws DataAccessException {
	  return null;
	}

	public boolean isFirstZatvoreni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum, Racun pCurRacun) {
	  return false;
	}
	
  public Racun findPreviousZatvoreni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
    return null;
  }

  public Racun findNextZatvoreni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
    return null;
  }

  /**
   * Declares DataAccessException but never throws it and returns false.
   */
  public boolean hasZatvoreni(Kasa pKasa, Konobar pKonobar, Date pDatum) throws DataAccessException {
	  return false;
  }
  
  /**
   * Returns a null Date, so calling before or after on the result throws NullPointerException.
   */
  public Date findDatumZadnjeZatvoreneBlagajne(Kasa pKasa) throws DataAccessException {
	  return null;
  }

  public Racun findLastZatvoreni(Kasa pCurKasa, Date pCurDatum) throws DataAccessException {
    return null;
  }

  /**
   * The bill argument is ignored, so no bill is ever reported as the last closed one.
   */
  public boolean isLastZatvoreni(Kasa pKasa, Date pDatum, Racun pRacun) {
    return false;
  }

  public Racun findFirstZatvoreni(Kasa pCurKasa, Date pCurDatum) throws DataAccessException {
	  return null;
	}

	public boolean isFirstZatvoreni(Kasa pCurKasa, Date pCurDatum, Racun pCurRacun) {
	  return false;
	}
	
  public Racun findPreviousZatvoreni(Kasa pCurKasa, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
    return null;
  }

  public Racun findNextZatvoreni(Kasa pCurKasa, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
    return null;
  }

  public boolean hasZatvoreni(Kasa pKasa, Date pDatum) throws DataAccessException {
	  return false;
  }

/**
 * The range is not validated, so reversed dates are accepted and give the same null.
 */
public Collection<Racun> findZatvoreni(Kasa pKasa, Date pOdDatuma, Date pDoDatuma) throws DataAccessException {
    return null;
  }

  public Collection<Racun> findZatvoreniIStornirani(Kasa pKasa, Date pDatum) throws DataAccessException {
    return null;
  }
  
  /**
   * Declares ServiceException, while the findZatvoreniIStornirani overloads around it declare
   * DataAccessException; none of them throws.
   */
  public Collection<Racun> findNeprebaceni(Kasa pKasa, Date pDatum) throws ServiceException {
	    return null;
	  }

  public Collection<Racun> findZatvoreniIStornirani(Kasa pKasa, Date pOdDatuma, Date pDoDatuma) throws DataAccessException {
    return null;
  }

	public Collection<Racun> findZatvoreniIStornirani(Kasa pCurKasa, Konobar pKonobar,
			Date pDatum) throws DataAccessException {
    return null;
  }
	
	/**
	 * Takes no cash register, yet returns the same null as the per-register finders.
	 */
	public List<Racun> findOtvoreniZatvoreniIStornirani(Konobar pKonobar, Date pCurDatum) throws ServiceException {
	  return null;
	}

	public Collection<Racun> findStornirani(Kasa pKasa, Integer pCurGodina) throws DataAccessException {
	  return null;
	}

	/**
	 * The date is not read, so the result does not depend on the cash date passed in.
	 */
	public Collection<Racun> findStornirani(Kasa pKasa, Date pCurDate) throws DataAccessException {
	  return null;
	}
	
	public Collection<RacunSNaplatom> findStorniraniSNaplatom(Kasa pKasa, Date pCurDate) throws ServiceException {
	  return null;
	}

	/**
	 * Like findZatvoreni over a date range, the two dates are not compared and the result is null.
	 */
	public Collection<Racun> findStornirani(Kasa pKasa, Date pOdDatuma, Date pDoDatuma) throws DataAccessException {
    return null;
  }	

	public Collection<Racun> findStornirani(Kasa pCurKasa, Konobar pKonobar,
			Date pDatum) throws DataAccessException {
    return null;
	}

	/**
	 * Named with get rather than find, yet behaves like the find methods and returns null.
	 */
	public Collection<RacunSNaplatom> getStorniraniRacuniSNaplatom(Kasa pKasa, Konobar pKonobar, Date pDatum) throws ServiceException {
		return null;
	}

	/**
	 * The navigation methods for stornirani bills mirror the others: first, last, previous and
	 * next all return null.
	 */
	public Racun findLastStornirani(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum) throws DataAccessException {
	  return null;
	}

  public boolean isLastStornirani(Kasa pKasa, Konobar pKonobar, Date pDatum, Racun pRacun) {
    return false;
  }

	public Racun findFirstStornirani(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum) throws DataAccessException {
	  return null;
	}

	public boolean isFirstStornirani(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum, Racun pCurRacun) {
	  return false;
	}
	
  public Racun findPreviousStornirani(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
    return null;
  }

  public Racun findNextStornirani(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
    return null;
  }

  public boolean hasStornirani(Kasa pKasa, Konobar pKonobar, Date pDatum) throws DataAccessException {
	  return false;
  }

	public Racun findLastStornirani(Kasa pCurKasa, Date pCurDatum) throws DataAccessException {
	    return null;
	  }

	  /**
	   * Returns false even for a bill that a caller believes is the last one.
	   */
	  public boolean isLastStornirani(Kasa pKasa, Date pDatum, Racun pRacun) {
	    return false;
	  }

		public Racun findFirstStornirani(Kasa pCurKasa, Date pCurDatum) throws DataAccessException {
		  return null;
		}

		public boolean isFirstStornirani(Kasa pCurKasa, Date pCurDatum, Racun pCurRacun) {
		  return false;
		}
		
	  public Racun findPreviousStornirani(Kasa pCurKasa, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
	    return null;
	  }

	  public Racun findNextStornirani(Kasa pCurKasa, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
	    return null;
	  }

	  public boolean hasStornirani(Kasa pKasa, Date pDatum) throws DataAccessException {
		  return false;
	  }

	public Collection<Racun> findPonisteni(Kasa pKasa, Integer pGodina) throws DataAccessException {
	  return null;
	}

	/**
	 * Returns null for any date, as findPonisteni by year does for any year.
	 */
	public Collection<Racun> findPonisteni(Kasa pKasa, Date pDatum) throws DataAccessException {
	  return null;
	}

	/**
	 * The navigation methods for ponisteni bills follow the same pattern: finds return null, and
	 * is-checks return false.
	 */
	public Racun findLastPonisteni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum) throws DataAccessException {
    return null;
  }

  public boolean isLastPonisteni(Kasa pKasa, Konobar pKonobar, Date pDatum, Racun pRacun) {
    return false;
  }

	public Racun findFirstPonisteni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum) throws DataAccessException {
	  return null;
	}

	public boolean isFirstPonisteni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum, Racun pCurRacun) {
	  return false;
	}
	
  public Racun findPreviousPonisteni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
    return null;
  }

  public Racun findNextPonisteni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
    return null;
  }
  
  public boolean hasPonisteni(Kasa pKasa, Konobar pKonobar, Date pDatum) throws DataAccessException {
	  return false;
  }

	public Racun findLastPonisteni(Kasa pCurKasa, Date pCurDatum) throws DataAccessException {
	    return null;
	  }

	  public boolean isLastPonisteni(Kasa pKasa, Date pDatum, Racun pRacun) {
	    return false;
	  }

		public Racun findFirstPonisteni(Kasa pCurKasa, Date pCurDatum) throws DataAccessException {
		  return null;
		}

		/**
		 * The current bill is not read, so a null bill is accepted.
		 */
		public boolean isFirstPonisteni(Kasa pCurKasa, Date pCurDatum, Racun pCurRacun) {
		  return false;
		}
		
	  public Racun findPreviousPonisteni(Kasa pCurKasa, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
	    return null;
	  }

	  public Racun findNextPonisteni(Kasa pCurKasa, Date pCurDatum, Racun pCurRacun) throws DataAccessException {
	    return null;
	  }

	  public boolean hasPonisteni(Kasa pKasa, Date pDatum) throws DataAccessException {
		  return false;
	  }

	/**
	 * Returns null for a register and date, like every other findOtvoreni overload.
	 */
	public Collection<Racun> findOtvoreni(Kasa pCurKasa, Date pCurDatum) throws DataAccessException {
	  return null;
	}
	
	/**
	 * Spelled SStolovima, distinct from findOtvoreniSaStolovima above; both return null.
	 */
	public Collection<Racun> findOtvoreniSStolovima(Kasa pCurKasa, Date pCurDatum) throws DataAccessException {
	  return null;
	}
	
	public Collection<Racun> findPonisteni(Kasa pCurKasa, Konobar pKonobar, Date pCurDatum) throws DataAccessException {
	  return null;
	}

  /**
   * One fixed bill: id 1, table 5, bill number 306762, waiter id 4, total 200. The list is built
   * anew on each call, so changing one returned bill does not carry over to the next call.
   */
  protected LinkedList<Racun> getTestData() {
    LinkedList<Racun> lr = new LinkedList<Racun>();
    Racun r = new Racun();

    // Id 1 is also the id save gives any bill with a negative id, so such a saved bill shares its
    // id with this sample bill.
    r.setId(1L);
    r.setStol(5);
    r.setRedniBrojRacuna(306762);
    // The lowercase suffix in 4l makes a long literal with value 4, the same as 4L.
    r.setKonobarId(4l);
    r.setDatumVrijeme(UtilitiesDate.getDate(1998, 9, 25, 19, 17));
    // BigDecimal built from the int 200 has scale 0. It equals new BigDecimal("200") but not new
    // BigDecimal("200.00"), so compare totals with compareTo, not equals.
    r.setTotal(new BigDecimal(200));
    lr.add(r);
    // The list has size 1, so getFirst and getLast both return the bill built above.
    return lr;
  }

  /**
   * A null bill is rejected with IllegalArgumentException before anything else is read. Only a
   * bill whose id is below zero is changed: it gets id 1 and order number 1. A bill with id zero
   * or above passes through unchanged, and nothing is stored either way.
   */
  public void save(Racun pRacun) throws DataAccessException {
    if(null == pRacun) { throw new IllegalArgumentException(); }
		// Every bill saved with a negative id ends up with id 1, so two such bills saved in a row
		// carry the same id and the same order number afterwards.
		if(pRacun.getId() < 0L) {
			pRacun.setId(1L);
			// This runs after the id is set, so the order number is assigned only on the branch
			// that assigned the id.
			setNextRedniBrojNarudzbe(pRacun);
		}  	
  }
  

  /**
   * Removes nothing. A bill passed in stays as it was, and later finds still return null as
   * before.
   */
  public void delete(Racun pRacun) throws ServiceException {
  }

  /**
   * flush and clear do nothing, so the order of calls to save, flush and clear has no effect here.
   */
  public void flush() throws ServiceException {}
  public void clear() throws ServiceException {}

  /**
   * Ignores the item. The find and findStavka methods do not reflect any update.
   */
  public void updateStavka(Stavka pStavka) throws DataAccessException {}
  public Date getMaxDatumNaplacenogRacuna(Kasa pKasa) throws DataAccessException {return null;}
  
  /**
   * Reports every sequence as unused, including a null one.
   */
  public boolean isUsedSljed(Slijed pSljed) throws ServiceException {return false;}
  
  /**
   * Always refuses the table, for any cash register, date, waiter or table.
   */
  public boolean canSetStol(Kasa pKasa, Date pDatumKase, Konobar pKonobar, BasicStol pBasicStol){return false;}
  
  /**
   * A bill just passed to save is not found again here, because save keeps no reference to it.
   */
  public Racun find(Racun pRacun) throws DataAccessException {return null;}
  public Racun find(Racun pRacun, Konobar pKonobar) throws DataAccessException{return null;}

  /**
   * Each hasOtvoreniRacuni overload returns false whatever mix of register, year, waiter or waiter
   * code it is given.
   */
  public boolean hasOtvoreniRacuni(Kasa pCurKasa, Integer pCurGodina, Konobar pKonobar) throws DataAccessException{return false;}
  public boolean hasOtvoreniRacuni(Integer pCurGodina, Konobar pKonobar) throws DataAccessException{return false;}
  public boolean hasOtvoreniRacuni(Integer pCurGodina, String pSifKonobar) throws ServiceException{return false;}
  public boolean hasOtvoreniRacuni(Kasa pCurKasa) throws DataAccessException{return false;}
  /**
   * Returns false, in line with findNebonirane returning null for the same arguments.
   */
  public boolean hasNebonirane(Kasa pCurKasa, Long pKonobarId,  Date pCurDatum) throws DataAccessException{return false;}
  public Collection<Stavka> findNebonirane(Kasa pCurKasa, Long pKonobarId,  Date pCurDatum) throws DataAccessException{return null;}
  /**
   * Both findStavka overloads return null, whether the bill is given as an object or as its id.
   */
  public Stavka findStavka(Racun pCurRacun, Stavka pCurrentStavka) throws DataAccessException {return null;}
  public Stavka findStavka(Long pRacunId, Stavka pCurrentStavka) throws DataAccessException{return null;}

  public BasicStol findStol(Long pRacunId) throws ServiceException{return null;}

  /**
   * Returns null rather than the collection passed in, so a caller gets nothing back to work with.
   */
  public Collection<Stavka> find(Collection<Stavka> pNebonirane) throws DataAccessException{return null;}

  /**
   * Reports that no next bill exists for any cash register.
   */
  public boolean nextRacunExits(Kasa pCurKasa) throws DataAccessException {return false;}
  
  /**
   * Each BigDecimal amount here is null; passing one as the argument to BigDecimal.add or
   * compareTo throws NullPointerException.
   */
  public BigDecimal findBaznaCijena(Long pRacunId) throws ServiceException  {return null;}
  public BigDecimal findBaznaCijenaOriginal(Long pRacunId) throws ServiceException{return null;}
  public BigDecimal findIznos(Racun pRacun) throws ServiceException{return null;}
  public BigDecimal findPorezNaPotrosnjuIznos(Racun pRacun) throws ServiceException{return null;}
  /**
   * Every bill id is reported as not storniran, including ids of bills never saved.
   */
  public boolean findIsStorniran(Long pRacunId) throws ServiceException {return false;	}
  
  /**
   * All four min and max lookups by date window return null, so no number range can be formed from
   * them.
   */
  public Integer findMinRedniBrojRacuna(Kasa pKasa, Date pDatumOdKojegTrebaBitiStorno, Date pDatumKase) throws ServiceException{return null;}
  public Integer findMaxRedniBrojRacuna(Kasa pKasa, Date pDatumOdKojegTrebaBitiStorno, Date pDatumKase) throws ServiceException{return null;}
  public Integer findMinRedniBrojNarudzbe(Kasa pKasa, Date pDatumOdKojegTrebaBitiStorno, Date pDatumKase) throws ServiceException{return null;}
  public Integer findMaxRedniBrojNarudzbe(Kasa pKasa, Date pDatumOdKojegTrebaBitiStorno, Date pDatumKase) throws ServiceException{return null;}
  /**
   * Stores nothing and does not assign an id, unlike save, which sets one for negative ids.
   */
  public void saveImportedRacun(Racun pRacun) throws DataAccessException{}
	/**
	 * Returns 0, in line with the hasOtvoreniRacuni overloads returning false.
	 */
	public int countOtvoreniRacuni(Konobar pKonobar) throws ServiceException{return 0;}
	/**
	 * Raw LinkedList, so callers get no element type. The result is null in any case.
	 */
	public LinkedList findRacuniZaKupca(String pVrstaPlacanja, String pNazivFirme, String pOib, Date pDatumOd, Date pDatumDo) throws ServiceException{return null;}
	/**
	 * Like findRacuniZaKupca, a raw LinkedList that is null for any filter values.
	 */
	public LinkedList findSumaRacunaZaKupca(String pVrstaPlacanja, String pNazivFirme, String pOib, Date pDatumOd, Date pDatumDo) throws ServiceException{return null;}

	
	/**
	 * Both the sum and the count for a cash date are null, not zero, so no daily total can be
	 * derived from them.
	 */
	public BigDecimal findSumaSvihRacunaZaDatum(Kasa pKasa, Date pDatumKase) throws ServiceException{return null;}
	public Integer findBrojRacunaZaDatum(Kasa pKasa, Date pDatumKase) throws ServiceException{return null;}
	/**
	 * Declares no exception and returns null for any date range.
	 */
	public Collection<KalendarPrometaDescriptor> findRacuniDescriptor(Kasa pKasa, Date pOdDatum, Date pDoDatum){return null;}

	/**
	 * Answers false for every cash register, including one with no bills.
	 */
	public boolean checkAllRacuniIfEmpty(Kasa pKasa) throws ServiceException{return false;}
	
	/**
	 * Both overloads of getNeFiskaliziraniRacuni return null, with or without a cash register.
	 */
	public Collection<Racun> getNeFiskaliziraniRacuni(Kasa pKasa){return null;}
	public Collection<GasRacunJIR> getFiskaliziraniRacuniZaDatum(Kasa pKasa, Date pDatumKase){return null;}
	public Collection<Racun> findNeprebaceniOperaRacuni(Kasa pKasa){return null;}

  /**
   * Always sets order number 1, whatever the bill, cash register or year.
   */
  private void setNextRedniBrojNarudzbe(Racun pRacun) {
    pRacun.setRedniBrojNarudzbe(1);
  }

	/**
	 * The pAktivno flag is ignored in the overload below; both return null.
	 */
	public List<Racun> findByKasa(Kasa pKasa) throws ServiceException{return null;}
	
	public List<Racun> findByKasa(Kasa pKasa, boolean pAktivno) throws ServiceException{return null;}
	
	public BigDecimal findIznosZaOslobodjenoOdPorez_11_12_13(Racun pRacun) throws ServiceException{return null;}
	public BigDecimal findIznosNePodlijezePorez_10(Racun pRacun) throws ServiceException{return null;}
	public boolean hasNeFiskaliziraniRacuni(Kasa pKasa) {	return false;}
  public boolean hasNeprebaceniVanjskiSustavRacuni(Kasa pCurKasa){return false;}
  
	/**
	 * Both counts return 0 while hasNeFiskaliziraniRacuni returns false, so the count and the
	 * has-check agree.
	 */
	public int countNeFiskaliziraniRacuni(Kasa pKasa) {	return 0;}
	public int countNeprebaceniOperaRacuni(Kasa pKasa) {return 0;}

	/**
	 * The pNaziv filter is not read, so this returns the same null as the two-argument
	 * findNaplacene.
	 */
	public List<Racun> findNaplacene(Date pOdDatum, Date pDoDatum, String pNaziv)	throws ServiceException {
		return null;
	}
  /**
   * Returns null for item groups and print items alike, matching findNebonirane for the same
   * register, waiter and date.
   */
  public List<TehnoloskaGrupaStavke> findNeboniraneITehGrupe(Kasa pKasa, Long pKonobarId, Date pDatumKase){ return null;}
  public List<PrintStavka> findNeboniranePrintStavke(Kasa pKasa, Long pKonobarId, Date pDatumKase) {return null;}
  
  /**
   * Reports that no bill contains a reservation.
   */
  public boolean containsRezervaciju(Racun pRacun) {
	return false;
  }
  
  /**
   * The waiter argument in the second overload changes nothing; both return null.
   */
  public Collection<StolRacuna> findStoloveRacuna(Kasa pKasa){return null;}
  public Collection<StolRacuna> findStoloveRacuna(Kasa pKasa, Konobar pKonobar){return null;}
  
  /**
   * Returns a boxed 0, not null, unlike the Integer finders above. Callers that unbox this one get
   * 0.
   */
  public Integer countNeFiskaliziraniRacuniZaDatum(Kasa pKasa, Date pDatum){return 0;}

  /**
   * Returns 0 for any cash register, like the other count methods here.
   */
  public int countNeprebaceniPka(Kasa pCurKasa){return 0;}
  
  /**
   * Returns null even for 306762, the bill number on the sample bill from getTestData.
   */
  public Racun findByRedniBrojRacuna(Kasa pCurKasa, Integer pCurGodina, Integer pCurRedniBrojRacuna) throws ServiceException{return null;}
  
  /**
   * Returns a null Long; unboxing it to long throws NullPointerException.
   */
  public Long findStornoIdByUK(Integer pRbr, Integer pCurGodina, Long pKasaId) throws ServiceException {
  	return null;
  }
  
  public Collection<Racun> findAllPredracune(Kasa pCurKasa, Date pDate){
	  return null;
  }

  /**
   * The TipDokumenta overloads give the same answers as the plain ones: the range find and the min
   * and max lookups all return null, whatever the document type.
   */
  public Collection<Racun> find(Kasa pKasa, Date pDatum, Integer pOdBroja, Integer pDoBroja, TipDokumenta pTipDokumenta) throws ServiceException {return null;}
  public Integer findMinBrojRacuna(Kasa pKasa, Date pDatum, TipDokumenta pTipDokumenta) throws ServiceException {return null;}
  public Integer findMaxBrojRacuna(Kasa pKasa, TipDokumenta pTipDokumenta) throws ServiceException {return null;}
  public Integer findMaxBrojRacuna(Kasa pKasa, Integer pGodina, TipDokumenta pTipDokumenta) throws ServiceException {return null;}
  public Integer findMaxBrojRacuna(Kasa pKasa, Date pDatum, TipDokumenta pTipDokumenta) throws ServiceException {return null;}
  public Integer findMaxFiskBrojRacuna(Kasa pKasa) throws ServiceException {return null;}
  public Integer findMaxFiskBrojRacuna(Kasa pKasa, Integer pGodina) throws ServiceException {return null;}
  /**
   * Both next-exists checks report false, as nextRacunExits without a type does.
   */
  public boolean nextRacunExits(Kasa pCurKasa, TipDokumenta pTipDokumenta) throws ServiceException {return false;}
  public boolean nextFiskRacunExits(Kasa pCurKasa) throws ServiceException {return false;}
  public Collection<Racun> findNeprebaceni(Kasa pKasa) throws ServiceException {return null;}
  /**
   * Returns null for any bill id, so no closed bill with its payments is found.
   */
  public RacunSNaplatom findZatvoreniSNaplatomByRacunId(Long pRacunId) throws ServiceException {return null;}
  public BigDecimal findSumaFiskaliziranihNapojnicaZaDatum(Kasa pKasa, Date pDatumKase) throws ServiceException {return null;}
  /**
   * The bill id filter is not read, so the tips list is null even when a bill is named.
   */
  public Collection<GasRacunNapojnica> getFiskaliziraneNapojniceZaDatum(Kasa pKasa, Date pDatumKase, Long pRacunId) {return null;}
  public Collection<Racun> getNeFiskaliziraniRacuni() {return null;}
  public Collection<Racun> findNeprebaceneInvoiceRacune(Kasa pKasa) {return null;}
  public Racun findRacunForNapojnica(Long pRacunId) {return null;}
  /**
   * pIncludeDeleted is ignored in both overloads; the result is null whether deleted entries are
   * requested or not.
   */
  public Collection<Racun> findAllPredracuneForKasa(Kasa pCurKasa, Date pOdDatum, Date pDoDatum, boolean pIncludeDeleted) {return null;}
  public Collection<Racun> findAllPredracune(Date pOdDatum, Date pDoDatum, boolean pIncludeDeleted) {return null;}
  public boolean containsHoldedStavke(Racun pRacun) {return false;}
  /**
   * The storno type is not read, so every StornoTip value gives the same null.
   */
  public Collection<Racun> findRacuniForStornoTip(Kasa pKasa, Date pDatum, StornoTip pStornoTip) {return null;}
  public List<Racun> findRacuniIncludedInPromjenaVP(Long pRacunId) {return null;}
  /**
   * Returns false for every bill, including null, and locks nothing.
   */
  public boolean lockRacun(Racun pRacun) {return false;}

}
