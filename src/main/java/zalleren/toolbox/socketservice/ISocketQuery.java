package zalleren.toolbox.socketservice;

/**
 * socket request unit
 *
 */
public interface ISocketQuery {
	
	/**
	 * get the ip address of remote
	 * 
	 * @return
	 */
	public String getIp();
	
	/**
	 * get the content of this unit
	 * 
	 * @return
	 */
	public String getContent();
}
