package zalleren.toolbox.socketservice;

/**
 * create service instance for manager
 *
 */
public interface IServiceFactory {
	
	/**
	 * get a vertical service
	 * 
	 * @return
	 */
	public IVerticalService getService();
}
