/*
 * Serves queries upper-cased: the framework is given this object as factory, which returns itself
 * as the one service whose getResult answers each query.
 */
import zalleren.toolbox.socketservice.ISocketQuery;
import zalleren.toolbox.socketservice.IServiceFactory;
import zalleren.toolbox.socketservice.IVerticalService;
import zalleren.toolbox.socketservice.SocketServerFramework;

/**
 * example caller: answers each query upper-cased, with the ip of remote
 *
 */
public class UpperCaseService implements IServiceFactory, IVerticalService {

	public IVerticalService getService() {
		return this;
	}

	public String getResult(ISocketQuery query) {
		return query.getContent().toUpperCase() + " (from " + query.getIp() + ")";
	}

	public static void main(String[] args) {
		SocketServerFramework framework = new SocketServerFramework();
		// args[0] must be present and numeric, or main throws before the framework starts.
		framework.setPort(Integer.parseInt(args[0]));
		framework.setServiceFactory(new UpperCaseService());
		framework.startService();
	}
}
