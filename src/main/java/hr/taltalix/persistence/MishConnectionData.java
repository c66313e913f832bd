package hr.taltalix.persistence;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.utilities.DesEncrypter;

import java.sql.Types;

public class MishConnectionData
{	
	@StoredFPCall(parametarName = "MISH_SERVER", targetType = Types.VARCHAR)
	private String server;
	@StoredFPCall(parametarName = "MISH_SERVICE", targetType = Types.VARCHAR)
	private String serviceName;	
	@StoredFPCall(parametarName = "MISH_PORT", targetType = Types.VARCHAR)
	private String port;
	@StoredFPCall(parametarName = "MISH_USERNAME", targetType = Types.VARCHAR)
	private String username;
	@StoredFPCall(parametarName = "MISH_PASSWORD", targetType = Types.VARCHAR)
	private String password;
	@StoredFPCall(parametarName = "MISH_USE_SERVICE_NAME", targetType = Types.VARCHAR)
	private Boolean useServiceName;
	
	
	/**
	 * Constructor.
	 */
	public MishConnectionData()
	{	
		
	}
	
	
	/**
	 * Constructor.
	 * @param server
	 * @param serviceName
	 * @param port
	 * @param username
	 * @param password
	 */
	public MishConnectionData(String server, String serviceName, String port, String username, String password)
	{			
  		super();
  		
		this.server = server;
		this.serviceName = serviceName;
		this.port = port;
		this.username = username;
		this.password = password;
	}
	
	
	/**
	 * Constructor.
	 * @param server
	 * @param serviceName
	 * @param port
	 * @param username
	 * @param password
	 * @param useServiceName true when serviceName is an Oracle service name, not a SID
	 */
	public MishConnectionData(String server, String serviceName, String port, String username, String password, Boolean useServiceName)
	{
		this(server, serviceName, port, username, password);
		this.useServiceName = useServiceName;
	}
	
	
	/**
	 * Constructor.
	 * @param server
	 * @param serviceName
	 * @param port
	 * @param username
	 */
	public MishConnectionData(String server, String serviceName, String port, String username)
	{			
  		super();
  		
		this.server = server;
		this.serviceName = serviceName;
		this.port = port;
		this.username = username;
	}
	
	
	/**
	 * @return the server
	 */
	public String getServer()
	{
		return server;
	}
	
	
	/**
	 * @return the serviceName
	 */
	public String getServiceName()
	{
		return serviceName;
	}
	
	
	/**
	 * @return the port
	 */
	public String getPort()
	{
		return port;
	}
	
	
	/**
	 * @return the username
	 */
	public String getUsername()
	{
		return username;
	}
	
	
	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return password;
	}
	
	
	/**
	 * @return true when serviceName is an Oracle service name, not a SID
	 */
	public Boolean getUseServiceName()
	{
		return useServiceName;
	}
	
	
	/**
	 * @return the decrypted password
	 */
	public String getDecryptedPassword()
	{
		DesEncrypter crypter = new DesEncrypter();
		
		return crypter.decrypt(password);
	}
	
	
	/**
	 * Encrypts and stores the given password
	 * @param password
	 */
	public void encryptPassword(String password)
	{
		DesEncrypter crypter = new DesEncrypter();
		
		this.password = crypter.encrypt(password);
	}

}
