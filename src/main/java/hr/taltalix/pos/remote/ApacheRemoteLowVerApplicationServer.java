/*
 * Runs an embedded HTTP server on Apache HttpCore's blocking API so remote devices can work with
 * the till over URL paths. A PosStartEvent leads to start, which reads the port and thread count
 * from the till parameters, builds a security controller if none was injected and registers the
 * request handlers; a PosShutdownEvent calls stop. One non-daemon listener thread accepts sockets
 * and gives each connection its own daemon worker thread, and all of them share one HttpService
 * and handler registry. The listener reference and the started flag are the state that start, stop
 * and isStarted share.
 */
package hr.taltalix.pos.remote;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.applicationevents.PosShutdownEvent;
import hr.taltalix.pos.applicationevents.PosStartEvent;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.requesthandlers.ApiFreeRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.AsyncRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.BinaryRequestHandlerImpl;
import hr.taltalix.pos.remote.requesthandlers.ConfigurationRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.InfoRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.LoginRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.LogoutRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.OrdersRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.PriceListRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.ReceiptsRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.ReportsRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.BasicAuthFactory;
import hr.taltalix.pos.remote.requesthandlers.basic.BasicAuthFactoryImpl;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpConnectionFactory;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.impl.DefaultBHttpServerConnectionFactory;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class ApacheRemoteLowVerApplicationServer implements RemoteApplicationServer, ApplicationListener {

    protected final static Log LOG = LogFactory.getLog(ApacheRemoteLowVerApplicationServer.class);
	/**
	 * Default used when the configured value cannot be read; start overwrites it with the
	 * BROJ_NITI parameter.
	 */
	private int threadPoolSize = 15;

	/**
	 * Default port, replaced in start by the PORT parameter of the DALJINSKO group.
	 */
	public int serverPort = 8099;
	private Kasa kasa;

	private boolean serverStarted = false;
	private RemoteSecurityController securityController;
	private BasicAuthFactory authFactory = new BasicAuthFactoryImpl();

	private ParametriKaseService parametriKaseService;
	private RequestListenerThread t;
	private KasaController kasaController;

	/**
	 * Events other than start and shutdown are ignored.
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent applicationEvent) {
		if (applicationEvent instanceof PosStartEvent) {
			PosStartEvent event = (PosStartEvent) applicationEvent;
			kasaController = event.getSource().getKasaController();
			start(kasaController);
		} else if (applicationEvent instanceof PosShutdownEvent) {
			stop();
		}
	}

	 /**
	  * If the DALJINSKO parameter group is disabled, only kasa is stored and no server is created,
	  * so isStarted stays false.
	  */
	 public void start(KasaController controller) {
		 LOG.info("Processing POS start event...");
		 kasa = controller.getKasa();
		 if (!parametriKaseService.isParametarKaseEnabled(ParametarKaseType.DALJINSKO)){
			 return;
		 }

		 LOG.info("Pokrecem servet za daljinsko narucivanje ...");

		// If the port parses but the thread count does not, serverPort already holds the new value
		// and threadPoolSize keeps its previous one, because the assignments run in order.
		try{
			 serverPort = parametriKaseService.findByTypeAndKey(ParametarKaseType.DALJINSKO, ParametarKaseKeyType.PORT).getIntegerValue();
			 threadPoolSize = parametriKaseService.findByTypeAndKey(ParametarKaseType.DALJINSKO, ParametarKaseKeyType.BROJ_NITI).getIntegerValue();
		}catch(NumberFormatException e){
			e.printStackTrace();
			// The error message looks both parameters up again so the raw values appear in the
			// log.
			LOG.error("Greška u konverziji parametra port / thread" + parametriKaseService.findByTypeAndKey(ParametarKaseType.DALJINSKO, ParametarKaseKeyType.PORT) + " / " + parametriKaseService.findByTypeAndKey(ParametarKaseType.DALJINSKO, ParametarKaseKeyType.BROJ_NITI));
		}
		// Without an injected controller the remote devices log on through the till's own one.
		if (null == securityController) {
			securityController = new RASSecurityController(kasa.getSifra(), controller.getSecurityController());
		}
		// A failure to bind the port surfaces here as the IOException from the listener
		// constructor; it is printed and not rethrown, so the till keeps running without the
		// remote server.
		try {
			 init(kasa, securityController, controller.getApplicationContext());
			 startServer();
		 } catch (Exception e) {
			 System.out.println("Nije uspijelo pokretanje servera: " + e.getCause()
					 + " - " +  e.getMessage());
		 }
	 }

	/**
	 * Does nothing if the server was never created, for example when the DALJINSKO group is
	 * disabled.
	 */
	@Override
	public void stop() {
		if (null != t){
			t.stopExec();
			serverStarted = false;
		}
	}
	

	/**
	 * Stores the collaborators and creates the listening server on the
	 * configured port.
	 *
	 * @throws Exception
	 */
	private void init(Kasa kasa, RemoteSecurityController securityController,
			ApplicationContext applicationContext) throws Exception {

		this.securityController = securityController;
		this.kasa = kasa;
		createAndStartServer(serverPort, threadPoolSize, securityController,
				applicationContext);
	}

	/**
	 * Reports the port the server was started on.
	 *
	 * @throws IOException
	 */
	public void startServer() throws IOException {
		// Only prints the port; the server is already listening once init has returned.
		System.out.println("Remote server started on port: " + serverPort);
	}

	@Override
	public boolean isStarted() {
		return serverStarted;
	}

	/**
	 * Creates and starts server
	 *
	 * @throws Exception
	 */

	private void createAndStartServer(int port, int threadPoolSize,
			RemoteSecurityController securityController,
			ApplicationContext applicationContext) throws Exception {
		// These interceptors add the Date, Server, content-length or chunking, and Connection
		// headers to every response.
		HttpProcessor httpproc = HttpProcessorBuilder.create()
				.add(new ResponseDate()).add(new ResponseServer())
				.add(new ResponseContent()).add(new ResponseConnControl())
				.build();

		// Set up request handlers

		HttpRequestHandlerRegistry handlerResolver = new HttpRequestHandlerRegistry();
		DefaultConnectionReuseStrategy connStrategy = new DefaultConnectionReuseStrategy();
		DefaultHttpResponseFactory responseFactory = new DefaultHttpResponseFactory();
		BasicHttpParams params = new BasicHttpParams();

		// Timeouts are in milliseconds: 10 s to connect and 20 s of socket inactivity.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		ConnManagerParams.setMaxTotalConnections(params, 20);
		ConnManagerParams.setTimeout(params, 10000);

		// The registry tries an exact path match first and then picks the longest matching
		// wildcard pattern, so "/price_lists/5" matches both "/price_list*" and "/price_lists*"
		// and the longer second one wins; "/price/" has no wildcard and matches only that exact
		// path.
		handlerResolver.register("/price_list*", new PriceListRequestHandler(
				securityController));
		handlerResolver.register("/price_lists*", new PriceListRequestHandler(
				securityController));
		handlerResolver.register("/price/", new PriceListRequestHandler(
				securityController));

		handlerResolver.register("/orders*", new OrdersRequestHandler(
				securityController, applicationContext, kasa));

		handlerResolver.register("/configuration*",
				new ConfigurationRequestHandler(securityController,
						applicationContext, kasa));
		handlerResolver.register("/receipts*", new ReceiptsRequestHandler(
				securityController, applicationContext, kasa));

		handlerResolver.register("/info*", new InfoRequestHandler(
				securityController, applicationContext, kasa));
		handlerResolver.register("/auth/login", new LoginRequestHandler(
				securityController, authFactory));

		handlerResolver.register("/auth/logout", new LogoutRequestHandler(
				securityController));

		handlerResolver.register("/reports*", new ReportsRequestHandler(
				securityController, applicationContext, kasa));

		// Being longer than "/info*", this pattern takes precedence for paths under
		// "/info/configuration/".
		handlerResolver.register("/info/configuration/*",
				new ApiFreeRequestHandler(securityController, applicationContext, kasa));

		// api za upravljanje konfiguracijom
		handlerResolver.register("/config/*", new BinaryRequestHandlerImpl(securityController, applicationContext, kasa));
		// The async endpoint exists only when the controller supplies a non-empty waiter code for
		// async use.
		if (!UtilitiesText.isNullOrEmpty(kasaController.getSifraKonobaraForAsync())){
			handlerResolver.register("/async/*", new AsyncRequestHandler(securityController, applicationContext, kasaController));
		}

		// Set up the HTTP service

		HttpService httpService = new HttpService(httpproc, connStrategy,
				responseFactory, handlerResolver, params);

		// With a null factory the listener opens a plain, non-TLS ServerSocket.
		SSLServerSocketFactory sf = null;
		// The constructor binds the port immediately, so a port already in use throws here before
		// the started flag is set.
		t = new RequestListenerThread(port, httpService, sf,
				securityController);
		// Non-daemon, so the listener keeps the JVM alive until stop closes it.
		t.setDaemon(false);
		t.start();
		// Set only after the thread has started, so isStarted reports true only once the port is
		// bound.
		serverStarted = true;
	}

	/**
	 * Accepts connections on a bound socket until interrupted or until the socket is closed.
	 */
	static class RequestListenerThread extends Thread {

		private final HttpConnectionFactory<DefaultBHttpServerConnection> connFactory;

		private final ServerSocket serversocket;

		private final HttpService httpService;

		private final int port;
		private final SSLServerSocketFactory sf;
		private final RemoteSecurityController securityController;

		public RequestListenerThread(final int port,
				final HttpService httpService,
				final SSLServerSocketFactory sf,
				RemoteSecurityController securityController) throws IOException {
			this.port = port;
			this.sf = sf;
			this.securityController = securityController;

			this.connFactory = DefaultBHttpServerConnectionFactory.INSTANCE;
	
				this.serversocket = sf != null ? sf
						.createServerSocket(port) : new ServerSocket(port);
				this.httpService = httpService;

		}

		@Override
		public void run() {
			System.out.println("Listening on port "
					+ this.serversocket.getLocalPort());
			// stopExec closes the server socket, which makes the blocked accept throw a
			// SocketException; that lands in the IOException branch and ends the loop.
			while (!Thread.interrupted()) {
				try {
					// Set up HTTP connection
					Socket socket = this.serversocket.accept();
					System.out.println("Incoming connection from "
							+ socket.getInetAddress());
					DefaultBHttpServerConnection conn = this.connFactory
							.createConnection(socket);

					// Start worker thread
					Thread t = new WorkerThread(this.httpService, conn);
					// Workers are daemon threads, so open client connections do not stop the JVM
					// from exiting.
					t.setDaemon(true);
					t.start();
				} catch (InterruptedIOException ex) {
					break;
				} catch (IOException e) {
					System.err
							.println("I/O error initialising connection thread: "
									+ e.getMessage());
					break;
				}
			}
		}
		
		/**
		 * Logs out every remote session before closing the socket, so no new request can be
		 * accepted after the logout; if close throws, the exception is printed and the thread is
		 * not stopped.
		 */
		public void stopExec(){
			try {
				securityController.logoutAll();
				System.out.println("Stopping Remote server");
				serversocket.close();
				stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setParametriKaseService(
			ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}

	public void setSecurityController(RemoteSecurityController securityController) {
		this.securityController = securityController;
	}

	/**
	 * Serves every request on one kept-alive connection in sequence.
	 */
	static class WorkerThread extends Thread {

		private final HttpService httpservice;
		private final HttpServerConnection conn;

		public WorkerThread(final HttpService httpservice,
				final HttpServerConnection conn) {
			super();
			this.httpservice = httpservice;
			this.conn = conn;
		}

		@Override
		public void run() {
			System.out.println("New connection thread");
			// One context per connection, shared by every request on it.
			HttpContext context = new BasicHttpContext(null);
			try {
				// Keeps serving while the connection stays open, so a client can send several
				// requests over the same socket.
				while (!Thread.interrupted() && this.conn.isOpen()) {
					this.httpservice.handleRequest(this.conn, context);
				}

			} catch (ConnectionClosedException ex) {
				System.err.println("Client closed connection");
			} catch (IOException ex) {
				System.err.println("I/O error: " + ex.getMessage());
			} catch (HttpException ex) {
				System.err
						.println("Unrecoverable HTTP protocol violation: "
								+ ex.getMessage());
			} finally {
				try {
					// Runs on every exit path so the socket is always released; an error during
					// shutdown is ignored.
					this.conn.shutdown();
				} catch (IOException ignore) {
				}
			}
		}

	}

}
