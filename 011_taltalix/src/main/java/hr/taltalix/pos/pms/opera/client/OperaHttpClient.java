/*
 * Sends an XML message to a configured host and port as an HTTP POST and returns the response body
 * as one string. sendMessage prepends an XML declaration, builds a new client whose connect and
 * read timeouts both come from the constructor, runs the request through execute, reads the body
 * with entityToString and shuts the client down in a finally block. No connection outlives a call,
 * so connect, isConnected and disconnect only throw MessageException. Every failure inside
 * sendMessage reaches the caller as MessageException.
 */
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.pos.pms.MessageException;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.opera.VanjskiSustavClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

class OperaHttpClient implements VanjskiSustavClient {
	
	private static final String NO_SERVER = "Nema servera!";

	private String server;
	private int port;
    /**
     * Milliseconds, used by getClient for both connection setup and socket reads; it is unboxed
     * there, so it must be non-null.
     */
    private Integer timeout;
					

    public OperaHttpClient(String server, int port,Integer timeout) {
        this.server =server;
        this.port = port;
        this.timeout = timeout;
    }


    @Override
    public void connect() throws ConnectException {
        throw new MessageException("Ne koristiti!");
    }



	@Override
	public String sendMessage(String message) throws ConnectionClosedException, MessageException {
    	try {		    
    	    
    	    HttpPost httpPost = new HttpPost("");

    	    // The declaration is always prepended, so message should be a bare XML element. The
    	    // body is encoded as UTF-8, and the content type declares UTF-8.
    	    StringEntity entity = new StringEntity("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>" + message, "UTF-8");

    	    entity.setContentType("text/xml; charset=UTF-8");
    	    entity.setContentEncoding("UTF-8");
    	    httpPost.setEntity(entity );
    	    
		 System.out.println("C>>S: " + message);
		 // A new client is created for each message, and its connection manager is shut down in
		 // finally, so sockets are released whether execute returns or throws.
		 DefaultHttpClient client = getClient();
		 String xmlResponse;
		 try {
			 xmlResponse = execute(httpPost, getHost(), client);
		 } finally {
			 client.getConnectionManager().shutdown();
		 }
		 System.out.println("C<<S: " + xmlResponse);
		return xmlResponse;
	    }
		catch(Exception e)
		{
			// Any exception from the block is wrapped here with the same message and the original
			// as cause. This includes ConnectException and PmsRequestException from execute.
			throw new MessageException(e.getMessage(), e);
		}
	}

    @Override
    public boolean isConnected() {
        throw new MessageException("Ne koristiti!");        
    }

    @Override
    public void disconnect() throws ConnectException {
        throw new MessageException("Ne koristiti!");        
    }


	/**
	 * ConnectException passes through unchanged, and any other failure of the request becomes
	 * PmsRequestException naming server and port. The body is returned whatever the HTTP status of
	 * the response.
	 */
	private String execute(HttpRequest request, HttpHost target, DefaultHttpClient httpclient) throws IOException {
	        CloseableHttpResponse response;
			try {
				response = httpclient.execute(target, request, new BasicHttpContext());
			} catch ( ConnectException ce ){
				throw ce;
			} catch (Exception e) {
				throw new PmsRequestException("\nIII Opera Proxy service gre\u0161ka \n" +  server  + ":" + port
						+ "<br/>" + e.getMessage());
			}
			HttpEntity entity = ((HttpResponse) response).getEntity();
	        return entityToString(entity);
	}
	

	public HttpHost getHost(){
		return new HttpHost(server, port, "http");
	}	
	
	
	public DefaultHttpClient getClient(){

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
	    HttpConnectionParams.setSoTimeout(params, timeout);
		return new DefaultHttpClient(params);
	}
	
	/**
	 * Lines are appended without separators, so a body of "<a>", newline, "<b>" becomes "<a><b>".
	 * An empty body gives an empty string.
	 */
	private String entityToString(HttpEntity responseHttpEntity) throws IOException{
		String line = "";
        StringBuilder total = new StringBuilder();

        InputStream inputStream = responseHttpEntity.getContent();
        // Bytes are decoded as UTF-8.
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        while ((line = rd.readLine()) != null) {
            total.append(line);
        }
        rd.close();

        return total.toString();
	}
}
