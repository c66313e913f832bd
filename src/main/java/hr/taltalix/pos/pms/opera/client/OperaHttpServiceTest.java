/*
 * Manual driver that runs guest lookups against an Opera service and prints the results; it is a
 * main method, not an automated test. main wires OperaPmsHttpServiceImp with the default subtotal
 * divider and a mock parameter service, then connects for a register. It then searches by room
 * number and by name, printing each list through IspisiListu. The mock answers only the PORT,
 * SERVER and TIMEOUT keys; every other lookup returns null or false, or does nothing.
 */
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.pms.opera.DefaultOperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.ConnectionClosedException;

public class OperaHttpServiceTest
{
	private static double totalTimeCash = 0.;
	private static double totalTimeGuest = 0.;
	private static double totalTimeGuestList = 0.;

	public static void main(String[] args) throws ConnectionClosedException
	{
		Kasa kasa = new Kasa();
		kasa.setSifra("31105");

		OperaPmsHttpServiceImp serviceCash = new OperaPmsHttpServiceImp();
		serviceCash.setOperaSubtotalDivider(new DefaultOperaSubtotalDivider());
		serviceCash.setParametriKaseService(new MockCashVanjskiSustaviServiceImpl());

		// The boolean result is ignored, so the lookups below run whether or not the connection is
		// valid.
		serviceCash.connect(kasa);


		// The same bill, with an order number and the current time, is passed to every lookup.
		Racun racun = new Racun();
		racun.setRedniBrojNarudzbe(3534);
		racun.setDatumVrijeme(new Date());

		IspisiListu("0833", serviceCash.getGuestsByRoomNumber("083311", "99", "11", racun, kasa));
		IspisiListu("Primjeri\u0107", serviceCash.getGuestsByName("Primjeri\u0107", "99", "11", racun, kasa));
		IspisiListu("916711", serviceCash.getGuestsByRoomNumber("916711", "99", "11", racun, kasa));
		IspisiListu("9167", serviceCash.getGuestsByRoomNumber("9167", "99", "11", racun, kasa));
		IspisiListu("KICKBOXING", serviceCash.getGuestsByName("KICKBOXING", "99", "11", racun, kasa));
	}

	/**
	 * Prints a header with the label, the list's own toString, each item on its own line, then a
	 * footer. The label is only display text and need not match the search term.
	 */
	private static void IspisiListu(String s, OperaPMSPostList lista)
	{
		System.out.println("------ " + s + " ------");
		System.out.println(lista.toString());

		for (OperaPMSPostListItem i : lista.getListItems())
			System.out.println(i);

		System.out.println("-----------------\n");
	}

	/**
	 * Parameter service stub. The register argument is ignored, so every register gets the same
	 * values, and the overloads taking a register id return null.
	 */
	private static class MockCashVanjskiSustaviServiceImpl implements ParametriKaseService
	{
		@Override
		public ParametarKase findByKasaTypeAndStringKey(Kasa kasa, ParametarKaseType parametarKaseType, String vsKey)
		{
			return null;
		}

		@Override
		public ParametarKase findByKasaTypeAndKey(Kasa kasa, ParametarKaseType vanjskiSustavTip,
		                                          ParametarKaseKeyType vsKey)
		{
			if (vsKey.equals(ParametarKaseKeyType.PORT))
			{
				ParametarKase parametarKase = new ParametarKase();
				parametarKase.setValue("8090");

				return parametarKase;
			}

			if (vsKey.equals(ParametarKaseKeyType.SERVER))
			{
				ParametarKase parametarKase = new ParametarKase();
				parametarKase.setValue("10.1.32.10");

				return parametarKase;
			}

			if (vsKey.equals(ParametarKaseKeyType.TIMEOUT))
			{
				ParametarKase parametarKase = new ParametarKase();
				parametarKase.setValue("200000");

				return parametarKase;
			}
			// Any other key yields null, including SERVER2 and PORT2, which
			// OperaPmsGuestHttpServiceImp reads.
			return null;
		}

		@Override
		public ParametarKase findByKasaTypeAndStringKey(Long kasaId, ParametarKaseType parametarKaseType, String vsKey)
		{
			return null;
		}

		@Override
		public ParametarKase findByKasaTypeAndKey(Long kasaId, ParametarKaseType vanjskiSustavTip,
		                                          ParametarKaseKeyType vsKey)
		{
			return null;
		}

		@Override
		public Boolean isParametarKaseEnabledByKasa(Kasa kasa, ParametarKaseType vanjskiSustavTip)
		{
			return null;
		}

		@Override
		public void save(ParametarKase parametarKase)
		{

		}

		@Override
		public void save(Collection<ParametarKase> parametriKase)
		{

		}

		@Override
		public List<ParametarKase> findAllByKasa(Kasa kasa)
		{
			return null;
		}

		@Override
		public void deleteAll(Kasa kasa)
		{

		}


		@Override
		public boolean hasAnyPMSEnabled(Kasa kasa) {
			return false;
		}

		@Override
		public ParametarKaseType findEnabledPMS(Kasa kasa) {
			return null;
		}

		@Override
		public Map<String, ParametarKase> initParametarsCache(Kasa kasa) {
			return null;
		}

		@Override
		public ParametarKase findByTypeAndKey(ParametarKaseType vs, ParametarKaseKeyType vsKey) {
			// Delegates with a null register, which the stub ignores, so it returns the same three
			// values.
			return findByKasaTypeAndKey((Kasa) null, vs, vsKey);
		}

		@Override
		public Boolean isParametarKaseEnabled(ParametarKaseType vs) {
			return null;
		}

		@Override
		public boolean isLicenceValid(Kasa kasa, LicenceType tip) {
			// Every licence check fails in this stub.
			return false;
		}
	}
}
