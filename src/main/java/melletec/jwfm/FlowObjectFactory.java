/*
 * Supplies the IFmsFormat implementation, returning a new FmsFormat on every call.
 */
package melletec.jwfm;

/**
 * 创建对象
 *
 */
public class FlowObjectFactory {

    public static IFmsFormat createFmsFormat() {
        return new FmsFormat();
    }
}
