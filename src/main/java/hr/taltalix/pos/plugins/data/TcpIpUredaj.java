/*
 * Immutable pair of an address-and-port string and an uredaj string; the constructor sets both,
 * and the getters return them as given.
 */
package hr.taltalix.pos.plugins.data;

public class TcpIpUredaj {
	
	private final String ipAdresaPort;
	private final String uredaj;
	
	public TcpIpUredaj(String ipAdresaPort, String uredaj) {
		super();
		this.ipAdresaPort = ipAdresaPort;
		this.uredaj = uredaj;
	}
	
	public String getIpAdresaPort() {
		return ipAdresaPort;
	}
	public String getUredaj() {
		return uredaj;
	}
}
