/*
 * Serves master data for a cash register by forwarding each query to one of two
 * MaticniPodaciFinder delegates, chosen once in the constructor by the multitenant flag. Most
 * methods pass straight through. The id lookups for porezna grupa, konobar, vrsta naplate, cjenik,
 * artikal and the id/sifra form of mjesto troska first search a per-type list of
 * MaticniPodataciHolder entries. They ask the delegate only on a miss and then append the result.
 * Those lists are the only state this object adds, and they grow for its whole life.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.ExportOptimizable;
import hr.taltalix.pos.data.KalendarPrometaDescriptor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.MaticniPodataciHolder;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;

public class GastroFinderSPImpl extends AbstractOracleService implements MaticniPodaciFinder {

	/**
	 * Per-type lookup caches filled only by the id lookup methods and never cleared here. Each
	 * lookup scans its list linearly, so cost grows with the number of distinct items seen.
	 */
	private List<MaticniPodataciHolder> listaCjenika = new ArrayList<MaticniPodataciHolder>();

	private List<MaticniPodataciHolder> listaArtikala = new ArrayList<MaticniPodataciHolder>();

	private List<MaticniPodataciHolder> listaVrstaNaplate = new ArrayList<MaticniPodataciHolder>();

	private List<MaticniPodataciHolder> listaKonobara = new ArrayList<MaticniPodataciHolder>();

	private List<MaticniPodataciHolder> listaPoreznihGrupa = new ArrayList<MaticniPodataciHolder>();

	private List<MaticniPodataciHolder> listaMjestaTroska = new ArrayList<MaticniPodataciHolder>();
	
	/**
	 * Delegate fixed in the constructor. Every call this class does not answer from a cache goes
	 * here.
	 */
	private MaticniPodaciFinder maticniPodaciFinder;
	
	/**
	 * The remote finder is used when multitenant support is on and the direct one otherwise.
	 */
	public GastroFinderSPImpl(MultitenantSupport multitenantSupport, MaticniPodaciFinder gastroFinderDirect, MaticniPodaciFinder gastroFinderRemote) {
		if (multitenantSupport.isMultitenant()) {
			maticniPodaciFinder = gastroFinderRemote;
		} else {
			maticniPodaciFinder = gastroFinderDirect;
		}
	}
	
	@Override
	public Collection<Kasa> findKaseAll() throws ServiceException {
		return maticniPodaciFinder.findKaseAll();
	}
	
	/**
	 * Fetches the full collection of registers and counts it, so each call costs a complete
	 * findKaseAll round trip.
	 */
	public int countKaseAll() throws ServiceException {
		return findKaseAll().size();
	}

	@Override
	public Collection<AkcijaKonobara> findKonobariDozvoleByKasa(Kasa kasa, Konobar konobar) throws ServiceException {
		return maticniPodaciFinder.findKonobariDozvoleByKasa(kasa, konobar);
	}
	
	@Override
	public Collection<Cjenik> findKonobariDozvoljeniCjeniciByKasa(Kasa kasa, Konobar konobar) throws ServiceException {
		return maticniPodaciFinder.findKonobariDozvoljeniCjeniciByKasa(kasa, konobar);
	}
	
	@Override
	public Collection<Konobar> findKonobariByKasa(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.findKonobariByKasa(kasa);
	}
	
	@Override
	public Collection<Cjenik> findCjeniciByKasa(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.findCjeniciByKasa(kasa);
	}

	@Override
	public List<CjenikVrstaNaplate> findCjeniciVrstaNaplateByKasa(Kasa kasa) throws ServiceException {
		// Pairs every price list of the register with each payment type allowed for it. This takes
		// one delegate call for the price lists plus one per price list. Example: price lists A
		// with 3 payment types and B with 1 give 4 pairs, all of A's first. A price list with no
		// payment types adds nothing.
		List<CjenikVrstaNaplate> list = new LinkedList<CjenikVrstaNaplate>();
		Collection<Cjenik> cjenici = findCjeniciByKasa(kasa);
		for (Cjenik cjenik : cjenici) {
			Collection<VrstaNaplate> vrsteNaplate = findVrsteNaplateByKasaCjenik(kasa, cjenik);
			for (VrstaNaplate vrstaNaplate : vrsteNaplate) {
				list.add(new CjenikVrstaNaplate(cjenik, vrstaNaplate));
			}
		}
		return list;
	}
	
	@Override
	public Collection<VrstaNaplate> findVrsteNaplateByKasaCjenik(Kasa kasa, Cjenik cjenik) throws ServiceException {
		return maticniPodaciFinder.findVrsteNaplateByKasaCjenik(kasa, cjenik);
	}

	@Override
	public Collection<MjestoTroska> findMjestaTroskaByKasa(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.findMjestaTroskaByKasa(kasa);
	}
	
	@Override
	public Collection<PoreznaGrupa> findPorezneGrupeByKasa(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.findPorezneGrupeByKasa(kasa);
	}

	@Override
	public Collection<Artikal> findArtikliByKasa(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.findArtikliByKasa(kasa);
	}

	@Override
	public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.findArtikliCjenikaByKasa(kasa);
	}
	
	@Override
	public Collection<PorezniDogadjaj> findPorezniDogadjajiByKasa(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.findPorezniDogadjajiByKasa(kasa);
	}
	
	@Override
	public Collection<PoreznaIsporuka> findPorezneIsporukeByKasa(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.findPorezneIsporukeByKasa(kasa);
	}
	
	@Override
	public Collection<PoreznaIsporukaDogadjaja> findPorezneIsporukeDogadjajaByKasa(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.findPorezneIsporukeDogadjajaByKasa(kasa);
	}

	@Override
	public boolean findPrometIzvezen(Kasa kasa, Date datum) throws ServiceException {
		return maticniPodaciFinder.findPrometIzvezen(kasa, datum);
	}
	
	@Override
	public List<KalendarPrometaDescriptor> findPrometIzvezenRange(Kasa kasa, Date datumOd, Date datumDo) {
		return maticniPodaciFinder.findPrometIzvezenRange(kasa, datumOd, datumDo);
	}

	@Override
	public boolean postojiDnevniObracun(Date datum) throws ServiceException {
		return maticniPodaciFinder.postojiDnevniObracun(datum);
	}

	@Override
	public Long findPoreznaGrupaIdBySifra(Kasa kasa, PoreznaGrupa poreznaGrupa) throws ServiceException {
		// Cached lookup. The kasa is not part of the cache key, so a second call for an equal item
		// returns the stored id even with a different register. On a miss the delegate's id is
		// stored in the new holder, whatever value it has, and the holder is appended.
		MaticniPodataciHolder poreznaGrupaHolder = localCheck(poreznaGrupa, listaPoreznihGrupa);
		if (!poreznaGrupaHolder.isPresent()) {
			Long gasGrupaId = maticniPodaciFinder.findPoreznaGrupaIdBySifra(kasa, poreznaGrupa);
			poreznaGrupaHolder.setId(gasGrupaId);
			listaPoreznihGrupa.add(poreznaGrupaHolder);
		}
		return poreznaGrupaHolder.getId();
	}
	
	@Override
	public Long findPoreznaIsporukaIdBySifra(Kasa kasa, PoreznaIsporuka poreznaIsporuka) throws ServiceException {
		// Not cached: every call goes to the delegate.
		return maticniPodaciFinder.findPoreznaIsporukaIdBySifra(kasa, poreznaIsporuka);
	}
	
	@Override
	public Long findKonobarIdBySifra(Kasa kasa, Konobar konobar) throws ServiceException {
		// Same cached pattern as findPoreznaGrupaIdBySifra, using the waiter cache.
		MaticniPodataciHolder konobarHolder = localCheck(konobar, listaKonobara);
		if (!konobarHolder.isPresent()) {
			Long gasKonobarId = maticniPodaciFinder.findKonobarIdBySifra(kasa, konobar);
			konobarHolder.setId(gasKonobarId);
			listaKonobara.add(konobarHolder);
		}
		return konobarHolder.getId();
	}

	@Override
	public Long findVrstaNaplateIdBySifra(Kasa kasa, VrstaNaplate vrstaNaplate) throws ServiceException {
		// Same cached pattern, using the payment type cache.
		MaticniPodataciHolder vrstaNaplateHolder = localCheck(vrstaNaplate, listaVrstaNaplate);
		if (!vrstaNaplateHolder.isPresent()) {
			Long gasVrstaNaplateId = maticniPodaciFinder.findVrstaNaplateIdBySifra(kasa, vrstaNaplate);
			vrstaNaplateHolder.setId(gasVrstaNaplateId);
			listaVrstaNaplate.add(vrstaNaplateHolder);
		}
		return vrstaNaplateHolder.getId();
	}

	@Override
	public Long findCjenikIdBySifra(Kasa kasa, Cjenik cjenik) throws ServiceException {
		// Same cached pattern, using the price list cache.
		MaticniPodataciHolder cjenikHolder = localCheck(cjenik, listaCjenika);
		if (!cjenikHolder.isPresent()) {
			Long cjenikGasId = maticniPodaciFinder.findCjenikIdBySifra(kasa, cjenik);
			cjenikHolder.setId(cjenikGasId);
			listaCjenika.add(cjenikHolder);
		}
		return cjenikHolder.getId();
	}

	@Override
	public Long findMjestoTroskaIdBySifra(Kasa kasa, MjestoTroska mjestoTroska) throws ServiceException {
		// This overload is not cached, unlike the id/sifra overload below.
		return maticniPodaciFinder.findMjestoTroskaIdBySifra(kasa, mjestoTroska);
	}
	
	@Override
	public Long findMjestoTroskaIdBySifra(Kasa kasa, Long mjestoTroskaGasId, String mjestoTroskaSifra) throws ServiceException {
		// Cached by the given gas id and sifra instead of by an item object. A miss passes both
		// values to the delegate and caches the answer.
		MaticniPodataciHolder mjestoTroskaHolder = localCheck(mjestoTroskaGasId, mjestoTroskaSifra, listaMjestaTroska);
		if (!mjestoTroskaHolder.isPresent()) {
			Long newMjestoTroskaGasId = maticniPodaciFinder.findMjestoTroskaIdBySifra(kasa, mjestoTroskaGasId, mjestoTroskaSifra);
			mjestoTroskaHolder.setId(newMjestoTroskaGasId);
			listaMjestaTroska.add(mjestoTroskaHolder);
		}
		return mjestoTroskaHolder.getId();
	}

	@Override
	public Long findArtikalId(Kasa kasa, Artikal artikal) throws ServiceException {
		// Same cached pattern, using the article cache. The kasa is ignored when matching.
		MaticniPodataciHolder artikalHolder = localCheck(artikal, listaArtikala);
		if (!artikalHolder.isPresent()) {
			Long artikalGasId = maticniPodaciFinder.findArtikalId(kasa, artikal);
			artikalHolder.setId(artikalGasId);
			listaArtikala.add(artikalHolder);
		}
		return artikalHolder.getId();
	}
	
	@Override
	public BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException {
		return maticniPodaciFinder.findSumaSvihRacunaZaDatum(kasa, datum);
	}
	
	@Override
	public BigDecimal findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException {
		return maticniPodaciFinder.findBrojRacunaZaDatum(kasa, datum);
	}

	@Override
	public boolean isAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.isAutomastskaSinkronizacijaMaticnih(kasa);
	}
	
	@Override
	public List<String> findNacinePotrosnjeZaPopustGosta(Kasa kasa) throws ServiceException {
		return maticniPodaciFinder.findNacinePotrosnjeZaPopustGosta(kasa);
	}

	@Override
	public void finishedAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException {
		maticniPodaciFinder.finishedAutomastskaSinkronizacijaMaticnih(kasa);		
	}
	
	@Override
	public void loadDataSource(boolean force, JFrame parentFrame) throws ServiceException {
		maticniPodaciFinder.loadDataSource(force, parentFrame);
	}

	@Override
	public Integer[] findPrviIZadnjiBrojRacunaZaDatum(Kasa kasa, Date date) {
		return maticniPodaciFinder.findPrviIZadnjiBrojRacunaZaDatum(kasa, date);
	}
	
	/**
	 * Builds a probe holder from the whole item and returns the first cached holder that equals
	 * it. On a miss it returns a fresh holder made from the sifra alone, and callers decide by its
	 * isPresent flag whether to query the delegate. The probe is only used for comparison.
	 */
	private MaticniPodataciHolder localCheck(ExportOptimizable item, List<MaticniPodataciHolder> lista) {
		MaticniPodataciHolder maticniPodataciHolder = MaticniPodataciHolder.create(item);
		for (MaticniPodataciHolder holder : lista) {
			if (maticniPodataciHolder.equals(holder)) {
				return holder;
			}
		}
		return MaticniPodataciHolder.create(item.getSifra());
	}
	
	/**
	 * Same search as the item form, with the probe built from the id and sifra pair. A miss
	 * returns a holder made from the sifra only.
	 */
	private MaticniPodataciHolder localCheck(Long id, String sifra, List<MaticniPodataciHolder> lista) {
		MaticniPodataciHolder maticniPodataciHolder = MaticniPodataciHolder.create(id, sifra);
		for (MaticniPodataciHolder holder : lista) {
			if (maticniPodataciHolder.equals(holder)) {
				return holder;
			}
		}
		return MaticniPodataciHolder.create(sifra);
	}
}
