package melletec.jwfm;

import melletec.jwfm.command.ICommand;

/**
 * Fms协议的序列化、反序列化类
 *
 */
public interface IFmsFormat {
	/**
	 * 序列化命令
	 * @param command
	 * @return
	 */
	String marshal(ICommand command);

	/**
	 * 反序列化
	 * @param commandText
	 * @return
	 * @throws Exception 
	 */
	ICommand unmarshal(String commandText) throws Exception;
}
