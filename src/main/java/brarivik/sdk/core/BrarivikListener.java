package brarivik.sdk.core;

/**
 * 说明：hisee回调接口
 */
public interface BrarivikListener {

    /**
     * 消息回调消息
     * @param event
     */
     void onSessionMessage(BrarivikEvent event);

    /**
     * 发生异常回调
     * @param event
     */
    void onSessionError(BrarivikEvent event);

    /**
     * 关闭连接回调
     * @param event
     */
    void onSessionClose(BrarivikEvent event);

    
    /**
    * srt结果回调
    * @param srt
    */
    void onSrtResult(String srt); 
}
