/*
 * Immutable pair linking a vrstaNaplate string to a bankaPort string; the constructor sets both
 * final fields, and the getters return them unchanged, null included.
 */
package hr.taltalix.pos.plugins.data;

public class VrstaNaplateBanka {
	
	private final String vrstaNaplate;
	private final String bankaPort;
	
	public VrstaNaplateBanka(String vrstaNaplate, String bankaPort) {
		super();
		this.vrstaNaplate = vrstaNaplate;
		this.bankaPort = bankaPort;
	}
	
	public String getVrstaNaplate() {
		return vrstaNaplate;
	}
	public String getBankaPort() {
		return bankaPort;
	}

}
