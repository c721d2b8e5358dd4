/*
 * Holds the content of one query with the remote ip it came from; both are set once by the
 * constructor.
 */
package zalleren.toolbox.socketservice;

/**
 * socket request unit with the ip of remote
 *
 */
public class SocketQuery implements ISocketQuery {

	private String ip;
	private String content;

	public SocketQuery(String ip, String content){
		this.ip = ip;
		this.content = content;
	}

	public String getIp() {
		return ip;
	}

	public String getContent() {
		return content;
	}
}
