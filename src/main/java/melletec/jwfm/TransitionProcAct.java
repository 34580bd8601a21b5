/*
 * Holds one link between two template nodes: the source flowActId, the target nextFlowActId and a
 * transRule string, plus parentId and actType, each mapped to a lower-case column by @FieldName.
 * Values are plain and unchecked; transRule is only stored here, and nothing in this class
 * evaluates it.
 */
package melletec.jwfm;

import melletec.sqlclient.FieldName;

/**
 * 连线
 *
 */
public class TransitionProcAct extends FlowObjectBase {
	private static final long	serialVersionUID	= 1L;
	@FieldName(name = "procact_id")
	private int					flowActId;
	@FieldName(name = "nextact_id")
	private int					nextFlowActId;
	@FieldName(name = "trans_rule")
	private String				transRule;
	@FieldName(name = "parent_id")
	private int					parentId;
	/**
	 * Int type code with no tie to FlowNodeTypes enforced here.
	 */
	@FieldName(name = "act_type")
	private int					actType;

	public int getParentId() {
		return parentId;
	}

	public int getActType() {
		return actType;
	}

	/**
	 * 获取前置实例节点
	 */
	public int getFlowActId() {
		return flowActId;
	}

	/** 
	 * 设置前置实例节点
	 */
	public void setFlowActId(final int flowActId) {
		this.flowActId = flowActId;
	}

	/** 
	 * 获取后续节点
	 */
	public int getNextFlowActId() {
		return nextFlowActId;
	}

	/** 
	 * 设置后续节点
	 */
	public void setNextFlowActId(final int nextFlowActId) {
		this.nextFlowActId = nextFlowActId;
	}

	/** 
	 * 获取连线条件
	 */
	public String getTransRule() {
		return transRule;
	}

	/** 
	 * 设置连线条件
	 */
	public void setTransRule(final String transRule) {
		this.transRule = transRule;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setActType(int actType) {
		this.actType = actType;
	}

}
