/*
 * Integer state codes for a flow definition, from NEW through the activation states to
 * CANCEL_ACTIVED and DELET.
 */
package melletec.jwfm;

/**
 * wfm库中的流程定义状态定义
 *
 */
public interface FlowStatus {
	static final int	NEW                 = 0;
	static final int	DEFAULT_ACTIVED     = 10;
	static final int	ACTIVED             = 11;
	static final int	CANCEL_ACTIVED      = 100;
	static final int	DELET 			    = 200;
}
