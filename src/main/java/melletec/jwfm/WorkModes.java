/*
 * Two int codes for running as master (1) or slave (2).
 */
package melletec.jwfm;

public interface WorkModes {
	static final int	MASTER	= 1;	//主机
	static final int	SLAVE 	= 2;	//从机
}
