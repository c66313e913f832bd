/*
 * Starts the remote ordering server in response to Spring application events and marks it stopped
 * on shutdown. A PosStartEvent supplies the kasa controller, and the server proceeds only when the
 * DALJINSKO parameter is enabled for that kasa. It then reads the port and thread count from the
 * kasa parameters, calls init and finally startServer. startServer only records the started flag
 * and logs the port. parametriKaseService must be injected through its setter before a start event
 * arrives.
 */
package hr.taltalix.pos.remote;

import hr.taltalix.pos.PosSecurityController;
import hr.taltalix.pos.applicationevents.PosShutdownEvent;
import hr.taltalix.pos.applicationevents.PosStartEvent;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.requesthandlers.basic.BasicAuthFactory;
import hr.taltalix.pos.remote.requesthandlers.basic.BasicAuthFactoryImpl;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Daljinsko narucivanje
 * - apache http server
 */
public class ApacheRemoteApplicationServer implements RemoteApplicationServer,
		ApplicationListener {
	
	protected static final Log LOG = LogFactory
			.getLog(ApacheRemoteApplicationServer.class);
	
	/**
	 * Default of 15, replaced by the BROJ_NITI parameter on start; if the PORT value fails to
	 * convert, the thread count is never read and stays 15.
	 */
	private int threadPoolSize = 15; // default
	/**
	 * Default of 8099, replaced by the PORT parameter when that value converts to an integer.
	 */
	public int serverPort = 8099; // default
	
    private ExecutorService executorService;
	
	private KasaController kasaController;
	
	private Kasa kasa;	
	
	/**
	 * Set only by startServer and read by isStarted.
	 */
	private boolean serverStarted = false;
	
	private RemoteSecurityController securityController;
	
	private BasicAuthFactory authFactory = new BasicAuthFactoryImpl();
	
	/**
	 * Dereferenced on every start event, so it must be set before one arrives.
	 */
	private ParametriKaseService parametriKaseService;
		
	/**
	 * No-argument constructor for setter-based wiring, as with setParametriKaseService.
	 */
	public ApacheRemoteApplicationServer() {}
	
    public ApacheRemoteApplicationServer(Kasa kasa, PosSecurityController securityController) throws RemoteApplicationServerError {
    
	}
	
	/**
	 * Dispatches on the event type; any event that is neither a start nor a shutdown event is
	 * ignored.
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent applicationEvent) {
		if(applicationEvent instanceof PosStartEvent) {
			LOG.info("Processing POS start event...");
			
			PosStartEvent posStartEvent = (PosStartEvent) applicationEvent;
			KasaController kc = posStartEvent.getSource().getKasaController();
			// The kasa is stored before the enabled check, so this field is filled even when
			// remote ordering is off.
			this.kasa = kc.getKasa(); 

			// When DALJINSKO is disabled, no parameters are read and the server is not started.
			if(!parametriKaseService.isParametarKaseEnabledByKasa(kasa, ParametarKaseType.DALJINSKO)) {
				return;
			}
			LOG.info("Pokrecem servet za daljinsko narucivanje ...");
			try{
				
				// Port is read before thread count, so a NumberFormatException on the port leaves
				// both at their defaults, while one on the thread count keeps the new port and the
				// default 15 threads.
				this.serverPort = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.DALJINSKO, ParametarKaseKeyType.PORT).getIntegerValue();
				this.threadPoolSize = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.DALJINSKO, ParametarKaseKeyType.BROJ_NITI).getIntegerValue();
						
				
			} 	catch (NumberFormatException e) {
				e.printStackTrace();
				// Queries both parameters again so the log shows the raw values that failed to
				// convert.
				LOG.error("Greška u konverziji parametra port / thread" + parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.DALJINSKO, ParametarKaseKeyType.PORT)
						+ " / " + parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.DALJINSKO, ParametarKaseKeyType.BROJ_NITI)); 					
			}
			// Startup runs even after a conversion error; an exception from init skips startServer
			// and is only printed, not rethrown, so the event listener returns normally.
			try{
				
				// The security controller wraps the kasa code together with the kasa controller's
				// own security controller.
				this.init(kasa, new RASSecurityController(kasa.getSifra(), kc.getSecurityController()), kc.getApplicationContext());
				this.startServer();
			} catch(Exception e) {
				System.out.println("Nije uspijelo pokretanje servera: " + e.getCause() + " - " + e.getMessage());
			}
		} 
		else if(applicationEvent instanceof PosShutdownEvent) {
			this.stop();
		}
		
	}
	
	@Override
	public void stop() {
	
	}
	
	private void init(Kasa kasa,
					  RemoteSecurityController securityController,
					  ApplicationContext applicationContext) throws Exception {

	}
	
	@Override
	public boolean isStarted() {
		return this.serverStarted;
	}

	@Override
	public void startServer() throws IOException {
		// A repeated call returns early, without logging, once the flag is set.
		if(this.serverStarted) {
			return;
		}
		
		this.serverStarted = true;
		
		LOG.info("Server started...");
		LOG.info("Server port: " + this.serverPort);
		System.out.println("Remote server started on port: " + this.serverPort);
	}
	
	public void setParametriKaseService(ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}
}
