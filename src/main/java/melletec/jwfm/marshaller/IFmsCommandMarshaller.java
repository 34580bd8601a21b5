package melletec.jwfm.marshaller;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.ICommand;

/**
 * 自动化命令的序列化类接口
 * 
 * 
 */
public interface IFmsCommandMarshaller {

    /**
     * 获得命令类型ID
     * 
     * @return 命令类型ID
     */
    byte getCommandType();

    /**
     * 创建自动化命令
     * 
     * @return 命令
     */
    ICommand createCommand();

    /**
     * 将自动化命令序列化，生成命令文本
     * 
     * @param format 文本的格式，包括对协议名、发个协议版本等要求
     * @param command 要序列化的命令
     * @return 序列化后的命令文本
     */
    String marshal(IFmsFormat format, ICommand command);

    /**
     * 将自动化命令文本反序列化为自动化命令
     * 
     * @param format 文本的格式，包括对协议名、发个协议版本等要求
     * @param command 命令
     * @param commandText 要反序列化的自动化文本
     * @throws Exception 反序列化过程中出现的异常
     */
    void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception;
}
