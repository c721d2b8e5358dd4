package zalleren.toolbox.socketservice;

/**
 * interface for service
 *
 */
public interface IVerticalService {
	
	/**
	 * process the query
	 * 
	 * @param query
	 * @return
	 */
	public String getResult(ISocketQuery query);
}
