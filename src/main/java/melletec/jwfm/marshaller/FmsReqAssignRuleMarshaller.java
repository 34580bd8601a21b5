/*
 * Serialises an FmsReqAssignRule as an empty fmsReqAssignRule element inside the fms version 2.0
 * wrapper, ignoring the command's contents. unmarshal reads nothing and leaves the passed command
 * untouched.
 */
package melletec.jwfm.marshaller;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsReqAssignRule;
import melletec.jwfm.command.ICommand;

public class FmsReqAssignRuleMarshaller extends BaseCommandMarshaller {

	@Override
	public byte getCommandType() {
		return CommandTypes.FMS_REQ_ASSIGN_RULE;
	}

	@Override
	public ICommand createCommand() {
		return new FmsReqAssignRule();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command) {
		// The output is always exactly <fms
		// version="2.0"><fmsReqAssignRule></fmsReqAssignRule></fms>.
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append("<fms version=\"2.0\">");
		sbMessage.append("<fmsReqAssignRule>");
		sbMessage.append("</fmsReqAssignRule>");
		sbMessage.append("</fms>");

		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
	}
}
