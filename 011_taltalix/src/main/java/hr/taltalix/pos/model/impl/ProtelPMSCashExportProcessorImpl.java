/*
 * Sends a POS bill to a Protel PMS as a cash invoice. The invoice is closed for a normal bill and
 * opened again for a reversed one. Callers set the till, bill, payment type and payment records
 * through setters, then run doProcessorStuff(). That method connects, calls the matching invoice
 * operation, marks the payment records as sent on success, and logs the outcome. Unlike the Opera
 * guest processor, a PMS refusal is only logged; an exception is raised only when a call throws.
 * Validation and the resend flag are not used.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.PosLogService;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.pms.opera.SubtotalException;
import hr.taltalix.pos.pms.protel.ProtelPMSResponse;
import hr.taltalix.pos.pms.protel.client.ProtelPmsService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ProtelPMSCashExportProcessorImpl extends AbstractProcessor
		implements PMSExportProcessor {

	private Kasa kasa;
	
	private Racun racun;
	private ProtelPmsService pmsService;
        private StavkaService stavkaService;
        private VrstaNaplate vrstaNaplate;

	/**
	 * Last Protel reply. It is null until a call returns, and is replaced by an error response
	 * with okResponse false when processing throws.
	 */
	private ProtelPMSResponse answer;
        
	private NaplataRacunaService naplataRacunaService;
	
	private static final Log LOGGER = LogFactory.getLog(PMSExportProcessor.class);
	
	private PosLogService posLogService;

        private NaplataRacuna naplataRacuna;
        /**
         * Payment record of the reversed original, when the caller supplies one. It is marked and
         * saved alongside a successful send.
         */
        private NaplataRacuna stornoNaplataRacuna;

        
	@Override
	protected void doProcessorStuff() throws ProcessorException {
            try {
		checkFinish();

		// A reversed bill reopens the invoice; any other bill closes it. Both calls use the same
		// valid items and payment type code.
		if (!racun.isStorniran()) {
                    answer = pmsService.closeCashInvoice(kasa, racun, stavkaService.findValidneStavke(racun), vrstaNaplate.getSifra());
		} else {
                    answer = pmsService.openCashInvoice(kasa, racun, stavkaService.findValidneStavke(racun), vrstaNaplate.getSifra());
		}

                if (isFinishedSuccesfuly()) {
                    // The flag on naplataRacuna is only set in memory here. Only the storno record
                    // is saved in this method.
                    naplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());

                    if (null != stornoNaplataRacuna) {
                        stornoNaplataRacuna.setPoslanoVanjskiSustav(isFinishedSuccesfuly());
                        naplataRacunaService.save(stornoNaplataRacuna);
                    }

                } else {
                    // A refusal is reported to the console and log, but no exception follows, so
                    // the caller must check isFinishedSuccesfuly().
                    System.out.println("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna());
                    System.out.println(answer.getResponseText());
                    LOGGER.error("Neuspješno slanje računa u vanjski sustav! RBR:" + racun.getRedniBrojRacuna() + " " + answer.getResponseText());
                }

            } catch(Exception e) {
                // The okResponse flag is forced to false so that isFinishedSuccesfuly() and the
                // log report failure. The bill number is guarded because checkFinish may have
                // thrown on a missing bill.
                answer = ProtelPMSResponse.createPOSErrorAnswer(BUNDLE.getString("title.greska") + ": " + e.getMessage());
                answer.setOkResponse(false);

                throw new ProcessorException(BUNDLE.getString("error.slanjeUVanjskiSustavRBR")
                    + (null != racun ? racun.getRedniBrojRacuna() : "") + " "
                    + answer.getResponseText());
            }  finally {      
		// saveLog dereferences both the till and the bill, so no log is written when checkFinish
		// rejected a missing one.
		if (null != kasa && null != racun) {
			saveLog();
		}
            }
	}

        /**
         * Writes one Protel log line, for example "C:Y Datum racuna: <time>Datum blagajne:
         * <date>--  // <text>". Unlike the Opera line, it has no room segment and no status value.
         */
        private void saveLog() {

        String sucessful = "N";
        if(isFinishedSuccesfuly()) {
            sucessful = "Y";
        }

        StringBuilder sb = new StringBuilder(100);
        sb.append("C:").append(sucessful);
        sb.append(" Datum racuna: ").append(racun.getDatumVrijeme());
        sb.append("Datum blagajne: ").append(racun.getDatum());
        sb.append("-- ").append(" // ").append(answer.getResponseText());

        KasaLog kasaLog = new KasaLog(kasa.getId(), racun.getRedniBrojRacuna().toString(),
            racun.getKonobarPodaci(), sb.toString(), LogType.PROTEL);
        
        posLogService.save(kasaLog);
    }

        @Override
	protected void checkFinish() throws ProcessorException {
            
            if (null == kasa) {
                throw new ProcessorException(BUNDLE.getString("error.kasa.nijePostavljena"));
            }
            if (null == racun) {
                throw new ProcessorException(BUNDLE.getString("error.racun.nijePostavljen"));
            }
            
            try {
                pmsService.connect(kasa);
            } catch (Exception e) {
                
                throw new ProcessorException(BUNDLE.getString("error.vanjskiSustavSpajanje") + e.getMessage());
            }
	}

    @Override
    public boolean isFinishedSuccesfuly() {
    	if (null == answer) {
            return false;
    	}
    	return answer.isOkResponse();
    }

    public ProtelPMSResponse getAnswer() {
        return answer;
    }

    @Override
     public String getAnswerResponseText() {
        return answer.getResponseText();
    }

    @Override
    public void setPonovnoSlanje(Boolean ponovnoSlanje) {
        //NOP
    }
    
    @Override
    public void setKasa(Kasa kasa) {
    	this.kasa = kasa;
    }

    @Override
    public void setRacun(Racun racun) {
    	this.racun = racun;
    }

    @Override
    public void validate() throws SubtotalException {
        // NOP
    }
    
    @Override
    public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
        this.naplataRacuna = naplataRacuna;
    }

    @Override
    public void setStornoNaplataRacuna(NaplataRacuna stornoNaplataRacuna) {
        this.stornoNaplataRacuna = stornoNaplataRacuna;
    }

    @Override
    public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
    }
    
    public void setPmsService(ProtelPmsService pmsService) {
    	this.pmsService = pmsService;
    }

    public void setStavkaService(StavkaService stavkaService) {
    	this.stavkaService = stavkaService;
    }
    
    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
    	this.naplataRacunaService = naplataRacunaService;
    }
    
    public void setPosLogService(PosLogService posLogService) {
        this.posLogService = posLogService;
    }
}
