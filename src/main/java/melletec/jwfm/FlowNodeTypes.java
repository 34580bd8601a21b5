package melletec.jwfm;

/**
 * Fms中流程节点的类型定义
 *
 */
public interface FlowNodeTypes {
	/**
	 * Ranges group the kinds: 0-3 task nodes, 10-14 control structures, 51-52 connections, 100
	 * end.
	 */
	static final int	BEGIN		= 0;	// 开始节点
	static final int	TASK		= 1;	// 手动节点
	static final int	AUTO_TASK	= 2;	// 自动节点
	static final int	STRATEGY	= 3;	// 预留

	static final int	SEQUENCE	= 10;	// 顺序
	static final int	IFELSE		= 11;	// 条件
	static final int	PARALLEL	= 12;	// 并发
	static final int	LISTEN		= 13;	// 侦听
	static final int	WHILE		= 14;	// 循环

	static final int	LINK		= 51;	// 连线
	static final int	BREAK_LINK	= 52;	// 断线

	static final int	END			= 100;	// 结束节点
}
