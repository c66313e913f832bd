/*
 * Immutable pair of a port string and an uredaj string, fixed at construction and only read
 * afterwards.
 */
package hr.taltalix.pos.plugins.data;

public class PortUredaj {
	
	private final String port;
	private final String uredaj;
	
	public PortUredaj(String port, String uredaj) {
		super();
		this.port = port;
		this.uredaj = uredaj;
	}
	
	public String getPort() {
		return port;
	}
	public String getUredaj() {
		return uredaj;
	}

}
