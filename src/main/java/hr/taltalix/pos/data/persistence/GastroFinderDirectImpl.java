/*
 * Loads master data for the point of sale and checks daily turnover and settlement status by
 * calling functions of the PRA_POS_GAS database package over the connection from getConnection().
 * Each lookup prepares a call, registers the first placeholder as the return value, binds the cash
 * register's gasId and related keys, and maps the returned cursor or number into domain objects.
 * The synchronising loads for waiters and price lists compare fetched rows with active local
 * records and deactivate any that are no longer returned, through the injected KonobarService and
 * CjenikService. All failures surface as ServiceException with a message from BUNDLE.
 * loadDataSource shows a Swing dialog that edits and stores the connection parameters held in
 * MISHSupport.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.data.AkcijaKonobara;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.KalendarPrometaDescriptor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaDogadjaja;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.model.OracleUtils;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.ui.GastroParametriPanel;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;

import oracle.jdbc.OracleTypes;

public class GastroFinderDirectImpl extends AbstractOracleService implements MaticniPodaciFinder {

	/**
	 * Supplies every error message and the dialog title; some handlers append the driver message
	 * or an id to the looked-up text.
	 */
	protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	/**
	 * Each statement is an anonymous PL/SQL block whose first placeholder receives the function
	 * result, so every caller registers index 1 as an out parameter and binds its inputs from
	 * index 2.
	 */
	private static final String SQL_FIND_KASE_ALL = "begin ? := PRA_POS_GAS.KASE(); end;";
	private static final String SQL_FIND_KONOBARI_BY_KASA = "begin ? := PRA_POS_GAS.KONOBARI(?); end;";
	private static final String SQL_FIND_KONOBARI_DOZVOLE_BY_KASA = "begin ? := PRA_POS_GAS.DOZVOLE(?,?); end;";
	private static final String SQL_FIND_KONOBARI_DOZVOLJENI_CJENICI_BY_KASA = "begin ? := PRA_POS_GAS.CJENICI_KONOBARA(?,?); end;";
	private static final String SQL_FIND_CJENICI_BY_KASA = "begin ? := PRA_POS_GAS.CJENICI(?); end;";
	private static final String SQL_FIND_VRSTE_NAPLATE_BY_KASA_AND_CJENIK = "begin ? := PRA_POS_GAS.VPLACANJA(?, ?); end;";
	private static final String SQL_FIND_MJESTA_TROSKA_BY_KASA = "begin ? := PRA_POS_GAS.MJESTA_TROSKA(?); end;";
	private static final String SQL_FIND_POREZNE_GRUPE_BY_KASA = "begin ? := PRA_POS_GAS.GPOREZI(); end;";
	private static final String SQL_FIND_ARTIKLI_BY_KASA = "begin ? := PRA_POS_GAS.ASORTIMAN(?); end;";
	private static final String SQL_FIND_POREZNI_DOGADJAJI_BY_KASA = "begin ? := PRA_POS_GAS.VPDOGADJAJA(); end;";
	private static final String SQL_FIND_POREZNE_ISPORUKE_ZAVRSNE_BY_KASA = "begin ? := PRA_POS_GAS.VPISPORUKAZ(); end;";
	private static final String SQL_FIND_POREZNE_ISPORUKE_DOGADJAJA_BY_KASA = "begin ? := PRA_POS_GAS.VPISPORUKAP_VPDOGADJAJA(); end;";
	private static final String SQL_POSTOJI_PROMET = "begin ? := PRA_POS_GAS.POSTOJI_PROMET(?, ?); end;";
	private static final String SQL_POSTOJI_DNEVNI_OBRACUN = "begin ? := PRA_POS_GAS.POSTOJI_DO(?); end;";
	private static final String SQL_FIND_ARTIKAL_ID = "begin ? := PRA_POS_GAS.POSTOJI_ARTIKAL(?,?); end;";
	private static final String SQL_FIND_MJESTO_TROSKA_ID = "begin ? := PRA_POS_GAS.POSTOJI_MT(?,?); end;";
	private static final String SQL_FIND_CJENIK_ID = "begin ? := PRA_POS_GAS.POSTOJI_NACPOT(?,?); end;";
	private static final String SQL_FIND_VRSTA_NAPLATE_ID = "begin ? := PRA_POS_GAS.POSTOJI_VPLACANJA(?,?); end;";
	private static final String SQL_FIND_KONOBAR_ID = "begin ? := PRA_POS_GAS.POSTOJI_KONOBAR(?,?); end;";
	private static final String SQL_FIND_POREZNA_ISPORUKA_ID = "begin ? := PRA_POS_GAS.POSTOJI_PISPORUKA(?,?); end;";
	private static final String SQL_FIND_POREZNA_GRUPA_ID = "begin ? := PRA_POS_GAS.POSTOJI_GPOREZ(?,?); end;";
	private static final String SQL_SUMA_IZNOSA_STAVKI = "begin ? := PRA_POS_GAS.SUMA_IZNOSA_STAVKI(?,?); end;";
	private static final String SQL_SUMA_RACUNA = "begin ? := PRA_POS_GAS.SUMA_RACUNA(?, ?); end;";
	private static final String SQL_BROJ_RACUNA = "begin ? := PRA_POS_GAS.BROJ_RACUNA(?, ?); end;";
	private static final String SQL_PROMET_ZA_RAZDOBLJE = "begin ? := PRA_POS_GAS.PROMET_ZA_RAZDOBLJE(?, ?, ?); end;";
	private static final String SQL_IS_AUTOMATSKA_SIHKRONIZACIJA_MATICNIH = "begin ? := PRA_POS_GAS.AUTOMATSKA_SINKRONIZACIJA(?); end;";
	/**
	 * Unlike the other statements this is a plain procedure call with no return value, so its only
	 * placeholder is the input at index 1.
	 */
	private static final String SQL_AZURIRAJ_OZNAKU_AUTOMATSKE_SIHKRONIZACIJE = "{call PRA_POS_GAS.AZURIRAJ_OZN_SINKRONIZACIJE(?)}";
	private static final String SQL_NACINI_POTROSNJE_ZA_POPUST_GOSTA = "begin ? := PRA_POS_GAS.NP_LISTA(?); end;";

	/**
	 * Both collaborators are injected through the setters near the end of the class and must be
	 * set before the synchronising loads run; if one is left null, the resulting
	 * NullPointerException is caught and comes back wrapped in ServiceException.
	 */
	private CjenikService cjenikService;
	private KonobarService konobarService;

	/**
	 * Fetches every cash register; the function takes no arguments, so the result does not depend
	 * on any current register.
	 */
	@Override
	public Collection<Kasa> findKaseAll() throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_KASE_ALL);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			// The function result is a ref cursor, read back as a ResultSet; DbUtil.closeSafely in
			// the finally block releases both the cursor and the statement whether mapping
			// succeeds or fails.
			rs = (ResultSet) cs.getObject(1);

			final LinkedList<Kasa> list = new LinkedList<Kasa>();
			while (rs.next()) {
				// OracleUtils.fetchData builds each Kasa from the current row instead of reading
				// columns by hand as most methods here do.
				Kasa kasa = OracleUtils.fetchData(rs, Kasa.class);
				list.add(kasa);
			}
			return list;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findKaseAll"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Runs the full cursor query and counts the mapped list, so it costs as much as findKaseAll.
	 */
	public int countKaseAll() throws ServiceException {
		return findKaseAll().size();
	}

	/**
	 * Returns the permission codes granted to one waiter on one register, one AkcijaKonobara per
	 * row.
	 */
	@Override
	public Collection<AkcijaKonobara> findKonobariDozvoleByKasa(Kasa kasa, Konobar konobar) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_KONOBARI_DOZVOLE_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			// DOZVOLE takes the register id first and the waiter id second; the price-list query
			// below binds the same two ids in the opposite order, so each order has to match its
			// own function signature.
			OracleUtils.setObjectToCallableStatement(cs, 2, kasa.getGasId(), Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 3, konobar.getGasId(), Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			final LinkedList<AkcijaKonobara> akcijeKaseList = new LinkedList<AkcijaKonobara>();
			while (rs.next()) {
				AkcijaKonobara akcijaKase = new AkcijaKonobara();
				akcijaKase.setSifraAkcije(rs.getString(1));
				// Links the action to the waiter's local id, not to the gasId sent to the
				// database.
				akcijaKase.setKonobarId(konobar.getId());
				akcijeKaseList.add(akcijaKase);
			}
			return akcijeKaseList;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findKonobariByKasa"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Returns the price lists the waiter may use on this register; each Cjenik carries only its
	 * sifra from column 1, with no gasId or name.
	 */
	@Override
	public Collection<Cjenik> findKonobariDozvoljeniCjeniciByKasa(Kasa kasa, Konobar konobar) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_KONOBARI_DOZVOLJENI_CJENICI_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			// CJENICI_KONOBARA expects the waiter first and the register second.
			OracleUtils.setObjectToCallableStatement(cs, 2, konobar.getGasId(), Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 3, kasa.getGasId(), Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			final LinkedList<Cjenik> cjenici = new LinkedList<Cjenik>();
			while (rs.next()) {
				Cjenik cjenik = new Cjenik();
				cjenik.setSifra(rs.getString(1));
				cjenici.add(cjenik);
			}
			return cjenici;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.konobariByKasa"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Loads the register's waiters and marks every locally active waiter that the database no
	 * longer returns as inactive.
	 */
	@Override
	public Collection<Konobar> findKonobariByKasa(Kasa kasa) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		
		try {
			final Connection connection = getConnection();
			cs = connection.prepareCall(SQL_FIND_KONOBARI_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, kasa.getGasId(), Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			final LinkedList<Konobar> list = new LinkedList<Konobar>();
			final LinkedList<Konobar> konobari = new LinkedList<Konobar>();
			// Snapshot of the locally active waiters, taken before the cursor is read; matches are
			// removed from it in the loop, so whatever remains afterwards is stale.
			konobari.addAll(konobarService.findAktivni(kasa));

			while (rs.next()) {
				Konobar konobar = OracleUtils.fetchData(rs, Konobar.class);
				konobar.setKasaId(kasa.getId());
				// Replaces the fetched lozinka with the result of Utilities.getMD5 before the
				// object leaves this method.
				konobar.setLozinka(Utilities.getMD5(konobar.getLozinka()));
				
				// U slucaju da je strani fiskalizator dodajemo oznaku na konobara
				if (!OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava()).equals(OznakaFiskalnogSustava.HR)) {
					// Only for a register whose fiscal system mark is other than HR: a waiter
					// whose OIB is empty or null is flagged as a foreign operator, and a waiter
					// with any OIB keeps the default.
					if ("".equals(konobar.getOib()) || konobar.getOib() == null) {
						konobar.setForeignOperator(true);
					}
				}

				// Matching relies on Konobar.equals; for example, with A, B and C active locally
				// and a cursor returning A and C, only B is left and is passed to
				// deactivateKonobar. Deactivation runs only once the whole cursor has been read
				// without error, so a failure mid-loop deactivates nothing.
				if (konobari.contains(konobar)) {
					konobari.remove(konobar);
				}

				list.add(konobar);
			}

			// dosli maticni nije vise sadrzi te konobare
			konobarService.deactivateKonobar(konobari);

			return list;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findKonobariByKasa"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Loads the register's price lists and deactivates every locally active one that is missing
	 * from the result, following the same pattern as findKonobariByKasa.
	 */
	@Override
	public Collection<Cjenik> findCjeniciByKasa(Kasa kasa) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_CJENICI_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, kasa.getGasId(), Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			final LinkedList<Cjenik> list = new LinkedList<Cjenik>();
			final LinkedList<Cjenik> cjenici = new LinkedList<Cjenik>();
			// Snapshot of the active local price lists; Cjenik.equals decides which fetched rows
			// remove an entry.
			cjenici.addAll(cjenikService.findAktivniByKasa(kasa));

			while (rs.next()) {
				Cjenik cjenik = new Cjenik();
				cjenik.setGasId(rs.getLong(1));
				cjenik.setKasaId(kasa.getId());
				cjenik.setSifra(rs.getString(2));
				cjenik.setNaziv(rs.getString(3));
				cjenik.setSifraMjestaPrihoda(rs.getString(4));

				if (cjenici.contains(cjenik)) {
					cjenici.remove(cjenik);
				}

				list.add(cjenik);
			}
			// Called even when nothing is left over, in which case the list passed is empty.
			cjenikService.deactivateCjenik(cjenici);
			return list;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findCjeniciByKasa"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	@Override
	public List<CjenikVrstaNaplate> findCjeniciVrstaNaplateByKasa(Kasa kasa) throws ServiceException {
		return null;
	}

	/**
	 * Returns the payment types allowed for the register and price list, deriving the plugin type
	 * and the required-data flag from the row.
	 */
	@Override
	public Collection<VrstaNaplate> findVrsteNaplateByKasaCjenik(Kasa kasa, Cjenik cjenik) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_VRSTE_NAPLATE_BY_KASA_AND_CJENIK);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, kasa.getGasId(), Types.NUMERIC);

			// Resolves the price list's database id through POSTOJI_NACPOT using its gasId and
			// sifra, on a second statement opened while this one is still prepared; a lookup
			// failure is wrapped twice before reaching the caller.
			final Long cjenikId = findCjenikIdBySifra(kasa, cjenik);

			OracleUtils.setObjectToCallableStatement(cs, 3, cjenikId, Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			final List<VrstaNaplate> list = new ArrayList<VrstaNaplate>();
			while (rs.next()) {
				final VrstaNaplate vrstaNaplate = new VrstaNaplate();
				vrstaNaplate.setGasId(rs.getLong(1));
				vrstaNaplate.setKasaId(kasa.getId());
				vrstaNaplate.setSifra(rs.getString(2));
				vrstaNaplate.setNaziv(rs.getString(3));
				vrstaNaplate.setIrn(rs.getBigDecimal(4));
				// A null in column 5 throws NullPointerException here, and the whole load ends in
				// ServiceException.
				vrstaNaplate.setObr(rs.getString(5).equals("D"));//Oracle vraca 'D' ako je da
				vrstaNaplate.setBrojKopija(rs.getInt(7));
				vrstaNaplate.setSifraZaFiskalizaciju(rs.getString(8));

				// pluginTip je irn ako postoji, inace ovisi o oznaci obr
				BigDecimal irn = vrstaNaplate.getIrn();
				// Example: irn 3 gives plugin type 3; with no irn, obr 'D' gives -1 and any other
				// obr gives 0.
				if (null != irn) {
					vrstaNaplate.setPluginTip(vrstaNaplate.getIrn().intValue());
				} else {
					vrstaNaplate.setPluginTip(vrstaNaplate.isObr() ? -1 : 0);
				}

				// Required data is true when column 6 holds anything other than "N" or when irn is
				// present; for example "N" with irn 2 still gives true, and a null column 6 fails
				// the load.
				vrstaNaplate.setObavezniPodaci(!rs.getString(6).equals("N") || null != irn);
				list.add(vrstaNaplate);
			}
			return list;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findVrsteNaplateByKasaCjenik"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Maps each cost-centre row to gasId, sifra and naziv, tagging it with the register's local
	 * id.
	 */
	@Override
	public Collection<MjestoTroska> findMjestaTroskaByKasa(Kasa kasa) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_MJESTA_TROSKA_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, kasa.getGasId(), Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			final LinkedList<MjestoTroska> list = new LinkedList<MjestoTroska>();
			while (rs.next()) {
				MjestoTroska mjestoTroska = new MjestoTroska();
				mjestoTroska.setGasId(rs.getLong(1));
				mjestoTroska.setKasaId(kasa.getId());
				mjestoTroska.setSifra(rs.getString(2));
				mjestoTroska.setNaziv(rs.getString(3));
				list.add(mjestoTroska);
			}
			return list;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findMjestaTroskaByKasa"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * GPOREZI takes no arguments; the register is only used to stamp kasaId onto each tax group.
	 */
	@Override
	public Collection<PoreznaGrupa> findPorezneGrupeByKasa(Kasa kasa) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_POREZNE_GRUPE_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			final LinkedList<PoreznaGrupa> list = new LinkedList<PoreznaGrupa>();
			while (rs.next()) {
				PoreznaGrupa poreznaGrupa = new PoreznaGrupa();
				poreznaGrupa.setGasId(rs.getLong(1));
				poreznaGrupa.setKasaId(kasa.getId());
				poreznaGrupa.setSifra(rs.getString(2));
				poreznaGrupa.setNaziv(rs.getString(3));
				poreznaGrupa.setPdv(rs.getBigDecimal(4));
				poreznaGrupa.setPpot(rs.getBigDecimal(5));
				// getLong returns 0 for SQL NULL, so a missing initial tax supply id is stored as
				// 0.
				poreznaGrupa.setPocetnaPoreznaIsporukaId(rs.getLong(6));
				// The final tax supply is attached as a placeholder object holding only its gasId,
				// which leaves it to the caller to resolve against the loaded supplies.
				long gasId = rs.getLong(7);
				PoreznaIsporuka poreznaIsporuka = new PoreznaIsporuka();
				poreznaIsporuka.setGasId(gasId);
				poreznaGrupa.setZavrsnaPoreznaIsporuka(poreznaIsporuka);
				list.add(poreznaGrupa);
			}
			return list;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findPorezneGrupeByKasa"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Loads the register's articles from ASORTIMAN; the same cursor feeds
	 * findArtikliCjenikaByKasa, which reads its price columns.
	 */
	@Override
	public Collection<Artikal> findArtikliByKasa(Kasa kasa) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_ARTIKLI_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, kasa.getGasId(), Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			// A set drops rows that Artikal.equals treats as equal, because the cursor can repeat
			// an article, and as a result the returned order does not follow the cursor order.
			final Set<Artikal> rsSet = new HashSet<Artikal>();
			while (rs.next()) {
				Artikal artikal = new Artikal();
				artikal.setGasId(rs.getLong(1));
				artikal.setKasaId(kasa.getId());
				artikal.setSifra(rs.getString(2));
				artikal.setNaziv(rs.getString(3));

				Long gasId = rs.getLong(4);
				PoreznaGrupa poreznaGrupa = new PoreznaGrupa();
				poreznaGrupa.setGasId(gasId);
				artikal.setPoreznaGrupa(poreznaGrupa);

				// Columns 8 and 11 hold "Y" for true; any other value reads as false, and a null
				// throws and fails the whole load.
				String b = rs.getString(8);
				artikal.setIzmjenjivaCijena((b.equals("Y")));

				b = rs.getString(11);
				artikal.setPostotakRacuna((b.equals("Y")));

				artikal.setIdKalkulacije(rs.getLong(12));

				// dodatni stupci se citaju samo ako ih procedura vraca
				if (rs.getMetaData().getColumnCount() > 12) {
					// Columns 13 to 19 are read only when the cursor has that many columns; for
					// example, with 15 columns the short name, bar code and deposit amount are set
					// and the remaining fields keep their defaults.
					artikal.setKraciNaziv(rs.getString(13));
				}

				if (rs.getMetaData().getColumnCount() > 13) {
					artikal.setBarCode(rs.getString(14));
				}

				if (rs.getMetaData().getColumnCount() > 14) {
					artikal.setPovratnaNaknada(rs.getBigDecimal(15));
				}
				if (rs.getMetaData().getColumnCount() > 15) {
					artikal.setKnjigovodstvenaGrupa(rs.getString(16));
				}
				if (rs.getMetaData().getColumnCount() > 16) {
					artikal.setTehnoloskaGrupa(rs.getString(17));
				}
				if (rs.getMetaData().getColumnCount() > 17) {
					artikal.setOznakaProizvoda(rs.getInt(18));
				}
				if (rs.getMetaData().getColumnCount() > 18) {
					artikal.setSubtotal(rs.getInt(19));
				}

				if (!rsSet.contains(artikal)) {
					rsSet.add(artikal);
				}
			}
			// The result is a fresh list copied from the set, so the caller can modify it without
			// touching the set.
			return new LinkedList<Artikal>(rsSet);
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findArtikliByKasa"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Reads the same ASORTIMAN cursor as findArtikliByKasa, but turns each row into a price-list
	 * entry with price, maximum and mandatory discount, plus stub article and cost centre objects
	 * that hold only their gasIds.
	 */
	@Override
	public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(Kasa kasa) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_ARTIKLI_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, kasa.getGasId(), Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			final List<ArtikalCjenika> list = new LinkedList<ArtikalCjenika>();
			while (rs.next()) {
				ArtikalCjenika ac = new ArtikalCjenika();

				ac.setCijena(rs.getBigDecimal(7));
				ac.setMaksimalanPopust(rs.getBigDecimal(9));
				ac.setObavezanPopust(rs.getBigDecimal(10));

				Long gasId = rs.getLong(1);
				Artikal artikal = new Artikal();
				artikal.setGasId(gasId);
				ac.setArtikal(artikal);

				gasId = rs.getLong(6);
				MjestoTroska mjestoTroska = new MjestoTroska();
				mjestoTroska.setGasId(gasId);
				ac.setMjestoTroska(mjestoTroska);

				gasId = rs.getLong(5);
				// Column 5 is a price-list gasId that must already be known to cjenikService for
				// this register; it is translated to the local id stored on the entry.
				Cjenik cjenikGasId = cjenikService.findByGasId(kasa, gasId);
				// An unknown gasId stops the whole load, and the message names the id; the outer
				// catch wraps this exception once more.
				if (null == cjenikGasId){
					throw new ServiceException(BUNDLE.getString("error.nepostojeciCjenikGasId") + gasId + ")");
				}
				ac.setCjenikId(cjenikGasId.getId());
				ac.setAktivno(true);
				list.add(ac);
			}
			return list;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findArtikliCjenikaByKasa"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * VPDOGADJAJA takes no arguments; the register only supplies kasaId.
	 */
	@Override
	public Collection<PorezniDogadjaj> findPorezniDogadjajiByKasa(Kasa kasa) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_POREZNI_DOGADJAJI_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			List<PorezniDogadjaj> list = new LinkedList<PorezniDogadjaj>();
			while (rs.next()) {
				PorezniDogadjaj porezniDogadjaj = new PorezniDogadjaj();
				porezniDogadjaj.setGasId(rs.getLong(1));
				porezniDogadjaj.setKasaId(kasa.getId());
				porezniDogadjaj.setSifra(rs.getString(2));
				porezniDogadjaj.setNaziv(rs.getString(3));
				// A non-null date in column 4 marks the event inactive; with a null date the
				// aktivno flag keeps the PorezniDogadjaj default.
				if (rs.getDate(4) != null) {
					porezniDogadjaj.setAktivno(false);
				}
				porezniDogadjaj.setOpis(rs.getString(5));
				list.add(porezniDogadjaj);
			}
			return list;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findPorezniDogadjajiByKasa"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Loads the final tax supplies with rate and the code in column 5;
	 * findPorezneIsporukeDogadjajaByKasa links these to tax events.
	 */
	@Override
	public Collection<PoreznaIsporuka> findPorezneIsporukeByKasa(Kasa kasa) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_POREZNE_ISPORUKE_ZAVRSNE_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			List<PoreznaIsporuka> list = new LinkedList<PoreznaIsporuka>();
			while (rs.next()) {
				PoreznaIsporuka poreznaIsporuka = new PoreznaIsporuka();
				poreznaIsporuka.setGasId(rs.getLong(1));
				poreznaIsporuka.setKasaId(kasa.getId());
				poreznaIsporuka.setSifra(rs.getString(2));
				poreznaIsporuka.setNaziv(rs.getString(3));
				poreznaIsporuka.setStopa(rs.getBigDecimal(4));
				poreznaIsporuka.setSzmpSifra(rs.getString(5));
				list.add(poreznaIsporuka);
			}
			return list;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findPorezneIsporukeByKasa"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Each row links an initial supply id, a tax event and a final supply, with the last two
	 * carried as stubs holding only their gasIds.
	 */
	@Override
	public Collection<PoreznaIsporukaDogadjaja> findPorezneIsporukeDogadjajaByKasa(Kasa kasa) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_FIND_POREZNE_ISPORUKE_DOGADJAJA_BY_KASA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			List<PoreznaIsporukaDogadjaja> list = new LinkedList<PoreznaIsporukaDogadjaja>();
			while (rs.next()) {
				PoreznaIsporukaDogadjaja poreznaIsporukaDogadjaja = new PoreznaIsporukaDogadjaja();
				// Column 1 is kept as a bare id rather than as an object.
				poreznaIsporukaDogadjaja.setPocetnaIsporukaId(rs.getLong(1));

				PorezniDogadjaj porezniDogadjaj = new PorezniDogadjaj();
				porezniDogadjaj.setGasId(rs.getLong(2));
				poreznaIsporukaDogadjaja.setPorezniDogadjaj(porezniDogadjaj);

				PoreznaIsporuka poreznaIsporuka = new PoreznaIsporuka();
				poreznaIsporuka.setGasId(rs.getLong(3));
				poreznaIsporukaDogadjaja.setZavrsnaIsporuka(poreznaIsporuka);
				list.add(poreznaIsporukaDogadjaja);
			}
			return list;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findPorezneIsporukeByKasa") + e.getMessage(), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Asks POSTOJI_PROMET whether turnover exists for the register on the given date, which is
	 * passed at day precision as java.sql.Date.
	 */
	@Override
	public boolean findPrometIzvezen(Kasa kasa, java.util.Date datum) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();

			cs = conn.prepareCall(SQL_POSTOJI_PROMET);
			cs.registerOutParameter(1, Types.NUMERIC);
			cs.setLong(2, kasa.getGasId());
			cs.setDate(3, new java.sql.Date(datum.getTime()));
			cs.execute();

			// Only a result of -1 counts as true; 0, any other value and SQL NULL, which getInt
			// reads as 0, all give false.
			return cs.getInt(1) == -1;
		} catch (SQLException e) {
			// Driver error code 17002 gets the message about being unable to connect; any other
			// SQL error gets the generic message with the driver text appended.
			if (e.getErrorCode() == 17002) {
				throw new ServiceException(BUNDLE.getString("error.greskaNijeMoguceUspostavitiVezuPremaMish"), e);
			} else {
				throw new ServiceException(BUNDLE.getString("error.findPrometIzvezen") + e.getMessage(), e);
			}
		} catch (final Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findPrometIzvezen") + e.getMessage(), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Returns one descriptor per cursor row for the date range: a date, an amount and four integer
	 * counters. This method declares no throws clause, so ServiceException must be unchecked; only
	 * SQLException is wrapped, and any other runtime exception propagates unchanged.
	 */
	@Override
	public List<KalendarPrometaDescriptor> findPrometIzvezenRange(Kasa kasa, Date datumOd, Date datumDo) {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();

			cs = conn.prepareCall(SQL_PROMET_ZA_RAZDOBLJE);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			cs.setLong(2, kasa.getGasId());
			cs.setDate(3, new java.sql.Date(datumOd.getTime()));
			cs.setDate(4, new java.sql.Date(datumDo.getTime()));
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			final List<KalendarPrometaDescriptor> list = new ArrayList<KalendarPrometaDescriptor>();
			while (rs.next()) {
				KalendarPrometaDescriptor descriptor = new KalendarPrometaDescriptor(rs.getDate(1), rs.getBigDecimal(2),
						rs.getInt(3), rs.getInt(4), rs.getInt(5), rs.getInt(6));
				list.add(descriptor);
			}
			return list;
		} catch (SQLException e) {
			if (e.getErrorCode() == 17002) {
				throw new ServiceException(BUNDLE.getString("error.greskaNijeMoguceUspostavitiVezuPremaMish"), e);
			} else {
				throw new ServiceException(BUNDLE.getString("error.findPrometIzvezen") + e.getMessage(), e);
			}
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	// Provjerava dali za neki datum postoji zatvoreni dnevni obracun
	@Override
	public boolean postojiDnevniObracun(java.util.Date datum) throws ServiceException {
		// Only the date is sent, with no register id, so the answer covers whatever scope
		// POSTOJI_DO applies.
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();

			cs = conn.prepareCall(SQL_POSTOJI_DNEVNI_OBRACUN);
			cs.registerOutParameter(1, Types.NUMERIC);
			cs.setDate(2, new java.sql.Date(datum.getTime()));
			cs.execute();
			// As in findPrometIzvezen, -1 is true and every other value, including NULL, is false.
			return cs.getInt(1) == -1;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.postojiDnevniObracun") + e.getMessage(), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Shared lookup behind the find...IdBySifra methods: it passes a gasId and a sifra to the
	 * given POSTOJI_* function and returns its numeric result.
	 */
	private Long findGasId(final String sql, Long gasId, String sifra) throws ServiceException {
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(sql);
			cs.registerOutParameter(1, Types.INTEGER);
			OracleUtils.setObjectToCallableStatement(cs, 2, gasId, Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 3, sifra, Types.VARCHAR);
			cs.execute();
			// getLong maps SQL NULL to 0, so the returned Long is never null; callers receive 0
			// when the function returns nothing.
			return cs.getLong(1);
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findGasId"), e);
		} finally {
			DbUtil.closeSafely(cs);
		}
	}

	/**
	 * This and the following wrappers pass only the object's gasId and sifra to findGasId; the
	 * register argument is not sent. Each one rewraps failures with its own message, giving
	 * callers a two-level cause chain.
	 */
	@Override
	public Long findPoreznaGrupaIdBySifra(Kasa kasa, PoreznaGrupa poreznaGrupa) throws ServiceException {
		try {
			return findGasId(SQL_FIND_POREZNA_GRUPA_ID, poreznaGrupa.getGasId(), poreznaGrupa.getSifra());
		} catch (ServiceException e) {
			throw new ServiceException(BUNDLE.getString("error.findPoreznaGrupaIdBySifra"), e);
		}
	}

	@Override
	public Long findPoreznaIsporukaIdBySifra(Kasa kasa, PoreznaIsporuka poreznaIsporuka) throws ServiceException {
		try {
			return findGasId(SQL_FIND_POREZNA_ISPORUKA_ID, poreznaIsporuka.getGasId(), poreznaIsporuka.getSifra());
		} catch (ServiceException e) {
			throw new ServiceException(BUNDLE.getString("error.findPoreznaIsporukaIdBySifra"), e);
		}
	}

	@Override
	public Long findKonobarIdBySifra(Kasa kasa, Konobar konobar) throws ServiceException {
		try {
			return findGasId(SQL_FIND_KONOBAR_ID, konobar.getGasId(), konobar.getSifra());
		} catch (ServiceException e) {
			throw new ServiceException(BUNDLE.getString("error.findKonobarIdBySifra"), e);
		}
	}

	@Override
	public Long findVrstaNaplateIdBySifra(Kasa kasa, VrstaNaplate vrstaNaplate) throws ServiceException {
		try {
			return findGasId(SQL_FIND_VRSTA_NAPLATE_ID, vrstaNaplate.getGasId(), vrstaNaplate.getSifra());
		} catch (ServiceException e) {
			throw new ServiceException(BUNDLE.getString("error.findVrstaNaplateIdBySifra"), e);
		}
	}

	@Override
	public Long findCjenikIdBySifra(Kasa kasa, Cjenik cjenik) throws ServiceException {
		try {
			return findGasId(SQL_FIND_CJENIK_ID, cjenik.getGasId(), cjenik.getSifra());
		} catch (ServiceException e) {
			throw new ServiceException(BUNDLE.getString("error.findCjenikIdBySifra"), e);
		}
	}

	@Override
	public Long findMjestoTroskaIdBySifra(Kasa kasa, MjestoTroska mjestoTroska) throws ServiceException {
		try {
			return findGasId(SQL_FIND_MJESTO_TROSKA_ID, mjestoTroska.getGasId(), mjestoTroska.getSifra());
		} catch (ServiceException e) {
			throw new ServiceException(BUNDLE.getString("error.findMjestoTroskaIdBySifra"), e);
		}
	}
	
	/**
	 * Same lookup as the overload above, for callers that hold the raw gasId and sifra instead of
	 * a MjestoTroska.
	 */
	@Override
	public Long findMjestoTroskaIdBySifra(Kasa kasa, Long mjestoTroskaGasId, String mjestoTroskaSifra) throws ServiceException {
		try {
			return findGasId(SQL_FIND_MJESTO_TROSKA_ID, mjestoTroskaGasId, mjestoTroskaSifra);
		} catch (ServiceException e) {
			throw new ServiceException(BUNDLE.getString("error.findMjestoTroskaIdBySifra"), e);
		}
	}

	@Override
	public Long findArtikalId(Kasa kasa, Artikal artikal) throws ServiceException {
		try {
			return findGasId(SQL_FIND_ARTIKAL_ID, artikal.getGasId(), artikal.getSifra());
		} catch (ServiceException e) {
			throw new ServiceException(BUNDLE.getString("error.findArtikalId"), e);
		}
	}

	/**
	 * The date is bound before the register here, the reverse of findPrometIzvezen, to match
	 * SUMA_RACUNA's parameter order.
	 */
	@Override
	public BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, java.util.Date datum) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();

			cs = conn.prepareCall(SQL_SUMA_RACUNA);
			cs.registerOutParameter(1, Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 2, new java.sql.Date(datum.getTime()), Types.DATE);
			OracleUtils.setObjectToCallableStatement(cs, 3, kasa.getGasId(), Types.NUMERIC);
			cs.execute();

			// A NUMERIC out parameter is returned as BigDecimal, so the cast holds; the result is
			// null when the function returns NULL.
			BigDecimal suma = (BigDecimal) cs.getObject(1);
			return suma;
		} catch (final Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findSumaSvihRacunaZaDatum"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * The count comes back as BigDecimal, following the same NUMERIC mapping and null behaviour as
	 * the sum above.
	 */
	@Override
	public BigDecimal findBrojRacunaZaDatum(Kasa kasa, java.util.Date datum) throws ServiceException {
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_BROJ_RACUNA);
			cs.registerOutParameter(1, Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 2, new java.sql.Date(datum.getTime()), Types.DATE);
			OracleUtils.setObjectToCallableStatement(cs, 3, kasa.getGasId(), Types.NUMERIC);
			cs.execute();

			BigDecimal brojRacuna = (BigDecimal) cs.getObject(1);
			return brojRacuna;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findBrojRacunaZaDatum"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Reads the register's automatic master-data sync flag; JDBC getBoolean reads a numeric 0 as
	 * false and 1 as true.
	 */
	@Override
	public boolean isAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException {
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_IS_AUTOMATSKA_SIHKRONIZACIJA_MATICNIH);
			cs.registerOutParameter(1, Types.NUMERIC);
			OracleUtils.setObjectToCallableStatement(cs, 2, kasa.getGasId(), Types.NUMERIC);
			cs.execute();
			// A NULL result reads as false.
			return cs.getBoolean(1);
		} catch (final Exception e) {
			throw new ServiceException(BUNDLE.getString("error.isAutomatskaSinkronizacijaMaticnih"), e);
		} finally {
			DbUtil.closeSafely(cs);
		}
	}

	/**
	 * Returns the first column of each row from NP_LISTA as plain strings, in cursor order.
	 */
	@Override
	public List<String> findNacinePotrosnjeZaPopustGosta(Kasa kasa) throws ServiceException {
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_NACINI_POTROSNJE_ZA_POPUST_GOSTA);
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			OracleUtils.setObjectToCallableStatement(cs, 2, kasa.getGasId(), Types.NUMERIC);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);

			final List<String> list = new LinkedList<>();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list;
		} catch (final Exception e) {
			throw new ServiceException(BUNDLE.getString("error.findNacinePotrosnjeZaPopustGosta"), e);
		} finally {
			DbUtil.closeSafely(cs, rs);
		}
	}

	/**
	 * Calls AZURIRAJ_OZN_SINKRONIZACIJE for the register; the call returns nothing, and the method
	 * relies on the connection's commit behaviour for the change to persist.
	 */
	@Override
	public void finishedAutomastskaSinkronizacijaMaticnih(Kasa kasa) throws ServiceException {
		CallableStatement cs = null;
		try {
			final Connection conn = getConnection();
			cs = conn.prepareCall(SQL_AZURIRAJ_OZNAKU_AUTOMATSKE_SIHKRONIZACIJE);
			OracleUtils.setObjectToCallableStatement(cs, 1, kasa.getGasId(), Types.NUMERIC);
			cs.execute();
		} catch (final Exception e) {
			throw new ServiceException(BUNDLE.getString("error.finishedAutomatskaSinkronizacijaMaticnih"), e);
		} finally {
			DbUtil.closeSafely(cs);
		}
	}

	/**
	 * The ask preference defaults to "true" when nothing is stored. Because the condition
	 * short-circuits, MISHSupport.testConnection() runs only when both ask and force are false,
	 * and the dialog then appears only if that test fails.
	 */
	@Override
	/**
	 * Prikazuje panel s parametrima veze ako je ukljuceno pitanje, ako je
	 * zadan force ili ako veza ne radi, te sprema unesene parametre.
	 */
	public void loadDataSource(boolean force, final JFrame parentFrame) throws ServiceException {
		final Preferences preferences = UtilitiesConfiguration.getClassPreferences(getClass());

		final boolean ask = Boolean.parseBoolean(preferences.get(MISHSupport.getAsk(), "true"));
		if (ask || force || !MISHSupport.testConnection()) {
            // The anonymous subclass turns the SQLException-based connection test into a boolean
            // so that the panel can test user-entered parameters.
            final GastroParametriPanel panel = new GastroParametriPanel(ask) {

                protected boolean testConnection(String server, String port, String sid, String username, String password) {
                    try {
						MISHSupport.testConnection(server, port, sid, username, password);
                        return true;
                    } catch (SQLException e) {
                        return false;
                    }
                }
            };
            // The panel starts from the values currently held in MISHSupport; alternate is true
            // only for ConnectionType.NOVA_VEZA.
            boolean alternate = MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA);
            String server = MISHSupport.getServer();
            String port = MISHSupport.getPort();
            String sid = MISHSupport.getSID();
            String username = MISHSupport.getUsername();
            String password = MISHSupport.getPassword();
            panel.setAlternateConnectionData(alternate, server, port, sid, username, password);
            final JDialog dialog = panel.getDialog(parentFrame, BUNDLE.getString("title.gastroParametri"), true);
            // Commit closes the dialog and writes the ask flag, the connection type and every
            // parameter back; cancel only closes it, leaving the stored settings unchanged.
            panel.addCommitCancelListener(new CommitCancelListener() {
				@Override
                public void onCommit(CommitEvent e) {
                    dialog.dispose();
                    preferences.put(MISHSupport.getAsk(), String.valueOf(panel.isAsk()));
                    MISHSupport.setConnectionType(panel.useAlternateConnection() ? ConnectionType.NOVA_VEZA : ConnectionType.POSTOJECA_VEZA);
                    MISHSupport.setServer(panel.getServer());
                    // A non-numeric port makes Integer.parseInt throw at this point, after the ask
                    // flag, connection type and server have already been stored, so the SID,
                    // username and password keep their earlier values.
                    MISHSupport.setPort(Integer.parseInt(panel.getPort()));
                    MISHSupport.setSID(panel.getSid());
                    MISHSupport.setUsername(panel.getUsername());
                    MISHSupport.setPassword(panel.getPassword());
                }

                public void onCancel(CancelEvent e) {
                    dialog.dispose();
                }
            });
            // The dialog is given a size and centred before setVisible opens it.
            UtilitiesSwing.safeSetSize(dialog, 1280, 1024);
            UtilitiesSwing.centerOnScreen(dialog);
            dialog.setVisible(true);
        }
	}

	/**
	 * Must be called before findCjeniciByKasa or findArtikliCjenikaByKasa, which both use this
	 * service.
	 */
	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	/**
	 * The parameter is the concrete KonobarServiceImpl, stored in the interface-typed field that
	 * findKonobariByKasa uses.
	 */
	public void setKonobarService(KonobarServiceImpl konobarService) {
		this.konobarService = konobarService;
	}

	private Boolean getBooleanFromDaNe(String daNe) throws SQLException {
		if (daNe.toUpperCase().equals("DA")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean getBooleanFrom10(String string) {
		if (string.toUpperCase().equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	private Boolean getBooleanFrom_1and0(String string) throws SQLException {
		if (string.toUpperCase().equals("-1")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Integer[] findPrviIZadnjiBrojRacunaZaDatum(Kasa kasa, Date date) {
		return new Integer[] {};
	}

}
