package melletec.jwfm.services;

/**
 * 任务管理对象基类
 */
public interface IFlowObject {

    /**
     * 获取对象类型
     */
    byte getObjectType();
}
