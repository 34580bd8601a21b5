/*
 * Shared base for the per-command XML serializers: each subclass names its code, creates an empty
 * command, and converts between that command and an <fms version="2.0"> document. It supplies
 * lenient parsers that turn blank input into 0 or null, and helpers that append escaped XML
 * elements to a StringBuilder.
 */
package melletec.jwfm.marshaller;

import java.text.SimpleDateFormat;
import java.util.Date;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.ICommand;
import melletec.util.StringUtil;
import melletec.util.XmlUtil;

/**
 * 命令基础序列化
 */
public abstract class BaseCommandMarshaller implements IFmsCommandMarshaller
{
	public static final String ROOT_START = "<fms version=\"2.0\">";
	public static final String ROOT_END = "</fms>";
	/**
	 * 日期格式
	 */
	public static final String DATE_FORMMAT_TEM = "yyyy-MM-dd HH:mm:ss";

	@Override
	abstract public byte getCommandType();

	@Override
	abstract public ICommand createCommand();

	@Override
	abstract public String marshal(IFmsFormat format, ICommand command);

	@Override
	abstract public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception;

	public int parseInt(String text)
	{
		// Blank text gives 0, so a missing numeric element reads as 0; non-numeric text such as
		// "abc" still throws NumberFormatException.
		if (StringUtil.isNullOrEmpty(text))
		{
			return 0;
		}
		return Integer.parseInt(text);
	}

	public long parseLong(String text)
	{
		if (StringUtil.isNullOrEmpty(text))
		{
			return 0;
		}
		return Long.parseLong(text);
	}

	/**
	 * 解析日期
	 * 
	 * @param dateStr
	 * @return
	 */
	public Date parseDate(String dateStr)
	{
		Date date = null;
		if (StringUtil.isNullOrEmpty(dateStr))
		{
			return date;
		}

		// A new SimpleDateFormat is made on each call because its instances are not thread-safe;
		// text that does not match yyyy-MM-dd HH:mm:ss gives null rather than an exception.
		try
		{
			date = new SimpleDateFormat(DATE_FORMMAT_TEM).parse(dateStr);
		}
		catch (Exception e)
		{
			// do nothing
		}
		return date;
	}

	/**
	 * 格式化日期
	 * 
	 * @param date
	 * @return
	 */
	public String formatDate(Date date)
	{
		String dateStr = "";
		if (date == null)
		{
			return dateStr;
		}
		return new SimpleDateFormat(DATE_FORMMAT_TEM).format(date);
	}

	protected void appendXmlNode(StringBuilder builder, String nodeName, String nodeValue)
	{
		// A null value adds no element at all, and dom4j's elementTextTrim later reads that absent
		// element back as null.
		if (nodeValue == null)
		{
			return;
		}
		builder.append(StringUtil.format("<%s>%s</%s>", new Object[] { nodeName, XmlUtil.escapeXml(nodeValue), nodeName }));
	}

	protected void appendXmlNode(StringBuilder builder, String nodeName, int nodeValue)
	{
		// Always writes the element, with the name, value and name filling the three %s slots.
		builder.append(StringUtil.format("<%s>%s</%s>", new Object[] { nodeName, nodeValue, nodeName }));
	}
}
