/*
 * A payment listener that handles cancellation of pay-card payments. canAddNaplata claims a
 * payment only when the bill is cancelled and the payment's NaplataPluginName detail is
 * "PayCardPlugin", and before claiming it checks that the guest recorded on the payment can still
 * be found. consumeEvent then reads the card number and organisational unit from the payment
 * details and asks PaycardService to cancel the booking. Service failures are logged and rethrown
 * as HibernateException, the exception type the listener's methods declare.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.UserException;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.event.naplata.NaplataListener;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

public class PaycardStornoListener extends NaplataListener {
    private final static Log LOGGER = LogFactory.getLog(PaycardStornoListener.class);
    
    private PaycardService paycardService;
    private NaplataGostDataService naplataGostDataService;
    private KasaService kasaService;

	/**
	 * Every payment type is accepted here; the real filtering happens in canAddNaplata.
	 */
	protected boolean isCorrectType(int tip) {
        return true;
    }
    
    /**
     * A UserException from checkValidRacun propagates to the caller instead of returning false, so
     * an invalid guest blocks the cancellation rather than passing it to another listener.
     */
    public boolean canAddNaplata(Racun racun, NaplataRacuna naplataRacuna) throws HibernateException {
        
    	DetaljNaplate detaljNaplate = naplataRacuna.getDetaljById("NaplataPluginName");
        // The conditions are checked left to right, so a payment without the plugin detail, or
        // with a null value, is never compared and simply yields false.
        if (racun.isStorniran()
                && null != detaljNaplate
                && null != detaljNaplate.getVrijednost()
                && detaljNaplate.getVrijednost().equals("PayCardPlugin"))
        {
    		checkValidRacun(racun, naplataRacuna);
    		return true;
        }
        return false;
    }

	/**
	 * Guest validation is optional: it runs only when both the accommodation object id and the
	 * guest id details are present, and otherwise the bill is accepted without it.
	 */
	private void checkValidRacun(Racun racun, NaplataRacuna naplataRacuna) {
		if(null == racun)
			throw new IllegalArgumentException("Račun ne smije biti null!");
		
		if(null == naplataRacuna)
			throw new IllegalArgumentException("Naplata Računa ne smije biti null!");
		   
		Long smjestajniObjektId = null;
		Long gostId = null; 
		DetaljNaplate smjestajniObjektIdStr = naplataRacuna.getDetaljById("SmjestajniObjektID");
		DetaljNaplate payCardGostIdStr = naplataRacuna.getDetaljById("PayCardGostId");
		naplataRacuna.getDetaljById("ImeIPrezime");
		
		if(null == smjestajniObjektIdStr || null == payCardGostIdStr)
			return;

		Kasa kasa = kasaService.findById(racun.getKasaId());
		// Long.decode also accepts hex and octal forms, so "0x1F" gives 31 and "010" gives 8;
		// non-numeric text throws NumberFormatException, which is not caught here.
		smjestajniObjektId = Long.decode(smjestajniObjektIdStr.getVrijednost());
		gostId = Long.decode(payCardGostIdStr.getVrijednost());
	
		if(null == gostId || null == smjestajniObjektId)
			throw new UserException("Nije moguće stornirati račun,\nne postoji gost ili OJ za racun " + racun.getRedniBrojRacuna());
			
		// The guest is looked up for the bill's date at the bill's till, so a guest who is no
		// longer found for that date makes the storno fail.
		NaplataGost gost = naplataGostDataService.findById(kasa, smjestajniObjektId, gostId, racun.getDatum());
			
		if(null == gost)
			throw new UserException("Nije moguće stornirati račun,\ngost je odjavljen ili ne postoji.");
    }
    
    
   

    @Override
    public boolean consumeEvent(Kasa kasa, Racun racun, NaplataRacuna naplata) throws HibernateException {
        // Both details must be present and the unit id numeric; otherwise this fails before the
        // try block and is not wrapped.
        String brojKartice = naplata.getDetaljById("PaycardBrojKartice").getVrijednost();
        Long organizacijskaJedinicaId = Long.decode(naplata.getDetaljById("OrganizacijskaJedinicaID").getVrijednost());
        try {
            paycardService.stornoRacun(racun, brojKartice, organizacijskaJedinicaId);
            return true;
        } catch(Exception e) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(e.getMessage(), e);
            // Logging happens before the rethrow, so the original cause is recorded even if the
            // caller reports only the wrapper.
            throw new HibernateException(e);
        }
    }
    
    /**
     * No details are shown to users for this payment kind.
     */
    public Collection<DetaljNaplate> getHumanReadableDetalji(NaplataRacuna naplataRacuna) {
        return new ArrayList<DetaljNaplate>(0);
    }

    public void setPaycardService(PaycardService paycardService) {
        this.paycardService = paycardService;
    }


	public void setNaplataGostDataService(NaplataGostDataService naplataGostDataService) {
		this.naplataGostDataService = naplataGostDataService;
	}


	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}
    
}
