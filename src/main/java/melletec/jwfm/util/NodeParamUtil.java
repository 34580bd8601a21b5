/*
 * Pulls tagged sections out of a node parameter string with case-insensitive regexes, parsing the
 * condition section into an SqlCondition and returning each event section as raw text. Null or
 * empty input yields null, and a missing tag yields an empty string, or null for the condition.
 */
package melletec.jwfm.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melletec.sqlclient.SqlCondition;
import melletec.sqlclient.SqlParser;
import melletec.util.StringUtil;

public class NodeParamUtil {
	
	public static SqlCondition getNodeCondition( String actParam ){
		if(StringUtil.isNullOrEmpty(actParam)) return null;
		// DOTALL lets the condition span lines, and the greedy group runs from the first opening
		// tag to the last closing tag.
		Pattern p = Pattern.compile("<condition>(.*)</condition>",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(actParam);
		if( m.find()) actParam = m.group(1); else actParam = "";
		SqlCondition c = null;
		// Parsing is skipped when the tag is absent or empty, so the result is null rather than an
		// empty condition.
		if(!StringUtil.isNullOrEmpty(actParam)) c = new SqlParser().parseSqlCondition(actParam);
		return c;		
	}
	
	public static String getNodeOnStartEvent(String actParam){
		if(StringUtil.isNullOrEmpty(actParam)) return null;
		// Without DOTALL the event text must sit on one line, otherwise find() fails and "" is
		// returned.
		Pattern p = Pattern.compile("<onstart>(.*)</onstart>",Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(actParam);
		String startEvent = "";
		if( m.find()) startEvent = m.group(1);		
		return startEvent;
	}

	public static String getNodeOnFinishedEvent(String actParam){
		if(StringUtil.isNullOrEmpty(actParam)) return null;
		Pattern p = Pattern.compile("<onfinished>(.*)</onfinished>",Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(actParam);
		String finishedEvent = "";
		if( m.find()) finishedEvent = m.group(1);		
		return finishedEvent;
	 }

	public static String getNodeOnPushbackEvent(String actParam){
		if(StringUtil.isNullOrEmpty(actParam)) return null;
		Pattern p = Pattern.compile("<onpushback>(.*)</onpushback>",Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(actParam);
		String pushbackEvent = "";
		if( m.find()) pushbackEvent = m.group(1);		
		return pushbackEvent;
	 }

	public static String getNodeOnReturnedEvent(String actParam){
		if(StringUtil.isNullOrEmpty(actParam)) return null;
		Pattern p = Pattern.compile("<onreturned>(.*)</onreturned>",Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(actParam);
		String returnedEvent = "";
		if( m.find()) returnedEvent = m.group(1);		
		return returnedEvent;
	 }	
}
