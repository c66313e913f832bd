/*
 * Prints an EFT slip as a till function. execute takes the request, the terminal data and the
 * printer from this function's arguments, hands them to an IspisEftSlipaProcessor together with
 * the controller's till and waiter and the ISPIS_EFT_SLIPA parameter, and then calls finish. The
 * processor comes from the Spring context in setApplicationContext, which must run before execute.
 * Printer and processor failures reach the caller as UserException.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.IspisEftSlipaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.IspisEftSlipaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.print.RacunPrinter;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IspisEftSlipaFunkcija extends Funkcija<IspisEftSlipaFunkcijaArguments, IspisEftSlipaFunkcijaArgumentsBuilder> implements ApplicationContextAware {

    private ApplicationContext applicationContext;
    private IspisEftSlipaProcessor ispisEftSlipaProcessor;
    protected IspisEftSlipaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }
    
    @Override
    public boolean isEnabled(final RacuniController controller) {
        // A null controller is the only case that disables this function.
        if (null == controller) {
            return false;
        }
        return true;
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }                
        final String request = getFunctionArguments().getRequest();        
        final TerminalEft data = getFunctionArguments().getData();                        
        final RacunPrinter racunPrinter = getFunctionArguments().getRacunPrinter();
        print(request, data, racunPrinter, controller);
    }

    protected void print(String request, TerminalEft data, RacunPrinter racunPrinter, RacuniController controller) throws UserException {
        // The same processor instance serves every call of this function, so each of its fields is
        // set again here before finish, which stops values from the previous slip carrying over.
        ispisEftSlipaProcessor.setKasa(controller.getKasa());
        ispisEftSlipaProcessor.setKonobar(controller.getKonobar());
        ispisEftSlipaProcessor.setFromRequest(request);                       
        ispisEftSlipaProcessor.setRacunPrinter(racunPrinter);
        // the slip is printed when the till prints EFT confirmations (ISPIS_EFT_SLIPA), as on its bills
        ispisEftSlipaProcessor.setIspisPotvrdeAutorizacije(parametriKaseService.isParametarKaseEnabled(ParametarKaseType.ISPIS_EFT_SLIPA));
        ispisEftSlipaProcessor.setEftData(data);
        // Keeps the original exception as the cause and uses its message for the UserException.
        try {
            ispisEftSlipaProcessor.finish();
        } catch (PrinterException | ProcessorException e1) {
            throw new UserException(e1.getMessage(), e1);
        }
    }

    @Override
    protected IspisEftSlipaFunkcijaArgumentsBuilder createBuilderInstance() {
        return IspisEftSlipaFunkcijaArgumentsBuilder.getInstance();
    }
   
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
        // Looked up by bean name and cast. A bean of another type fails here with
        // ClassCastException.
        ispisEftSlipaProcessor = (IspisEftSlipaProcessor) this.applicationContext.getBean("ispisEftSlipaProcessor");
		
	}
}
