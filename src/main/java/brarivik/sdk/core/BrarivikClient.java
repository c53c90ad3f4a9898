/*
 * Runs one speech session over a WebSocket. createSession connects either straight to a URL or to
 * a proxy URI fetched from HttpRouteClient, then sends a begin action and waits a bounded time for
 * its reply. Callers stream data with sendData and finish with endData, which sends end and, for
 * the ist engine, then polls with query actions. An anonymous BrarivikListenerWS turns incoming
 * ActionResults into BrarivikEvents, collects result payloads and emits SRT text once the engine
 * is over. Control actions and their replies are paired through mWaitEvent: senders reset it and
 * wait on it, and the listener sets it.
 */
package brarivik.sdk.core;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import brarivik.sdk.core.consts.BrarivikEventStautsCode;
import brarivik.sdk.websocket.WSConnection;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrarivikClient {
    private static final Logger LOG = LoggerFactory.getLogger(BrarivikClient.class);
    
    private String host;
    private String url;
    
    private boolean isDirect = false;
    
    private int connectTimeout;
    
    /**
     * Taken from the first begin, end or query reply that carries session content, and never
     * overwritten after that; events built before then carry a null session id.
     */
    private String sessionId;

    /**
     * Action id counter, recreated at 1 in createSession; every action takes incrementAndGet, so
     * begin gets id 2.
     */
    private AtomicInteger index;
    
    private WSConnection connection = null;
    
    /**
     * Holds the connect result; each send method does nothing while it is false.
     */
    private boolean isAvailable = false;
    /**
     * Set when the request engine equals ist, ignoring case; it makes endData poll status after
     * sending end.
     */
    private boolean isIst = false;
    
    /**
     * 是否结束
     */
    private boolean isEngineOver = false;
    
    /**
     * Shared by the caller thread and the listener, which also synchronizes on it while handling
     * each message.
     */
    private final ManualResetEvent mWaitEvent = new ManualResetEvent(false);
    
    /**
     * JSON content of each result message in arrival order; it is fed to ConvertToSrt once the
     * engine is over.
     */
    private List<String> vadList = new ArrayList<String>();
    
    private static final String IST = "ist";
    
    /**
     * Routed mode: createSession looks up the proxy URI for host.
     */
    public BrarivikClient(String host, int connectTimeout, String clientCrtPath, String clientKeyPath, String clientCaPath) {
        this.host = host;        
        this.connectTimeout = connectTimeout;
        this.connection = new WSConnection();
    }
    
    public BrarivikClient(String host, int connectTimeout) {
        this.host = host;        
        this.connectTimeout = connectTimeout;
        this.connection = new WSConnection();
    }
    
    /**
     * With isDirect true, createSession connects to url itself and skips routing.
     */
    public BrarivikClient(String url, int connectTimeout, boolean isDirect) {
        this.url = url;
        this.isDirect = isDirect;
        this.connectTimeout = connectTimeout;
        this.connection = new WSConnection();
    }
    
    /**
     * 创建链接
     * @param request 请求体
     * @param listener 回调接口
     */
    public boolean createSession(BrarivikRequest request, BrarivikListener listener) {
        boolean res = false;
        try {
        	
        	// Without a connection, nothing is attempted and false is returned.
        	if(null == this.connection) {
        		return false;
        	}
        	
            BrarivikListenerWS brarivikListenWs = buildBrarivikListener(listener);
            
            if(isDirect) {//直连
            	res = connection.connect(URI.create(url), connectTimeout, brarivikListenWs);
            }else {//双链
            	// The route lookup uses host and engine; the proxy_uri it returns becomes the
            	// socket endpoint.
            	RouteResult route = HttpRouteClient.getRoute(host, request.getEngine());
                res = connection.connect(URI.create(route.getProxy_identity().getProxy_uri()), connectTimeout, brarivikListenWs);
            }
            
            isAvailable = res;
            
            if(IST.equalsIgnoreCase(request.getEngine())) {
	    		isIst = true;
	    	}
            
            // Must exist before sendStartRequest, which takes the next id from it.
            index = new AtomicInteger(1);
            sendStartRequest();

            // Waits for the begin reply, bounded by connectTimeout; the return value still
            // reflects only the connect result.
            mWaitEvent.waitOne(connectTimeout);
        } catch (Exception e) {
            // Any failure, including the route lookup, is logged, and the connect result reached
            // so far is returned; it is false if connect never succeeded.
            LOG.error(e.getMessage(),e);
        }
        return res;
    }
    
    /**
     * 发送开始请求
     */
    private boolean sendStartRequest() {
    	// Sends a begin action only when connected; createSession ignores this boolean.
    	if(isAvailable) {    		
    		
    		if(null == connection) LOG.error("WSConnection is null!");
    		
    		ActionItem request = new ActionItem();
        	request.setId(index.incrementAndGet());
            request.setAction("begin");
            
            return connection.sendMessage(JSONObject.toJSONString(request));
    	}
        
        return false;
    }
    
    /**
     * Sends a query action about once a second until a reply marks the session free, a send fails,
     * or 10,000 rounds pass. Each round resets the event before sending, so an earlier signal does
     * not end the wait.
     */
    private void queryConnectionStatus() throws InterruptedException {
    	ActionItem request = null;
    	for(int i=0; i<10*1000; i++) {
    		if(isEngineOver)break;
    		Thread.sleep(1*1000);
    		request = new ActionItem();
    		request.setId(index.incrementAndGet());
    		request.setAction("query");
    		request.setParam(null);
    		
    		mWaitEvent.reset();
    		boolean ret = connection.sendMessage(JSONObject.toJSONString(request));
    		if(!ret) {
    			break;
    		}
    		mWaitEvent.waitOne(connectTimeout);
    	}
    }
    
    private BrarivikListenerWS buildBrarivikListener(BrarivikListener listener) {
        return new BrarivikListenerWS() {

            @Override
            public void onSessionMessage(ActionResult event) {
            	
            	synchronized(mWaitEvent) {
	            	// Control replies carry SessionContent JSON; the event is set even when that
	            	// content parses to null.
	            	if("begin".equals(event.action) || "end".equals(event.action) || "query".equals(event.action)) {
	            		LOG.info("onSessionMessage  " + event);
	            		SessionContent sessionContent = JSONObject.parseObject(event.content, SessionContent.class);
	            		if(null != sessionContent) {
	            			if(null == sessionId) {
	            				sessionId = sessionContent.getSession_context().getSession_id();
	            			}
	            			
	            			if(sessionContent.isFree()) {
	            				isEngineOver = true;
	            			}
	            		}
	            		mWaitEvent.set();
	            	}else if("result".equals(event.action)) {
	                	// Each result payload goes to the caller first and is then kept for the
	                	// SRT.
	                	BrarivikEvent eventBrarivik = buildBrarivikEvent(event);
	                    listener.onSessionMessage(eventBrarivik);
	                    vadList.add(eventBrarivik.getJsonContent());
	                }
	                
	               // Once isEngineOver is true, each message handled here rebuilds the SRT from
	               // all collected results; a JSON or IO failure passes null to onSrtResult.
	               if(isEngineOver) {
	                   String sb = null;
	            	   try {
					    sb = ConvertToSrt.convert(vadList);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
	            	   listener.onSrtResult(sb);
	               }
            	}
            }

            @Override
            public void onSessionError(ActionResult event) {
            	BrarivikEvent eventBrarivik = buildBrarivikEvent(event);
            	// Errors and closes start from the SUCC event template and override only the
            	// status code.
            	eventBrarivik.setStatusCode(BrarivikEventStautsCode.FAIL);
                listener.onSessionError(eventBrarivik);
                LOG.info("onSessionError ." + event);
            }

            @Override
            public void onSessionClose(ActionResult event) {
            	BrarivikEvent eventBrarivik = buildBrarivikEvent(event);
            	eventBrarivik.setStatusCode(BrarivikEventStautsCode.SESSION_CLOSE);
                listener.onSessionClose(eventBrarivik);
                LOG.info("onSessionClose ." + event);
            }
        };
    }
    
    /**
     * Returns null for a null event; otherwise it wraps the content with the current sessionId,
     * SUCC status and an empty description.
     */
    private BrarivikEvent buildBrarivikEvent(ActionResult event) {
	    BrarivikEvent eventBrarivik = null;
	    
	    if(null != event) {
	    	eventBrarivik = new BrarivikEvent();
	    	eventBrarivik.setJsonContent(event.content);
	    	eventBrarivik.setSessionId(sessionId);
	    	eventBrarivik.setStatusCode(BrarivikEventStautsCode.SUCC);
	    	eventBrarivik.setStatusDesc("");
	    }
	    
	    return eventBrarivik;
    }
    /**
     * 发送二进制数据
     */
    public void sendData(byte[] data) {
    	// Sends are dropped silently while not connected, and send failures are only logged.
    	if(isAvailable) {
    		if(!connection.sendMessage(data)){
    			LOG.error("send byte data error!");
    		}
    	}
    }

    public void sendData(byte[] data, int offset, int length) {
    	if(isAvailable) {
    		if(!connection.sendMessage(data, offset, length)){
    			LOG.error("send byte data error!");
    		}
    	}
    }
    
    /**
     * 发送文本消息
     */
    public void sendData(String data) {
    	if(isAvailable) {
    		if(!connection.sendMessage(data)){
    			LOG.error(String.format("send data error: %s!", data));
    		}
    	}
    }
    
    /**
     * 结束数据
     */
    public void endData() {
    	 // Sends end and waits for its reply; for the ist engine it then blocks in status polling.
    	 // Interruptions are printed and the method carries on.
    	 if(isAvailable) {
    		ActionItem request = new ActionItem();
	        request.setId(index.incrementAndGet());
	        request.setAction("end");
	        request.setParam(null);
	        // Resetting before the send makes the wait cover this end reply rather than an earlier
	        // signal.
	        mWaitEvent.reset();
	        boolean sendResult = connection.sendMessage(JSONObject.toJSONString(request));
	        LOG.info("send end."+sendResult);
	        try {
	        	mWaitEvent.waitOne(connectTimeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        LOG.info("send end ok");
	        if(isIst) {
	        	try {
	    			queryConnectionStatus();
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
	        }
    	 }
    }
    
    /**
     * 关闭链接
     */
    public void closeSession() {
        connection.closeConnection();
    }
    
    private URI getWSURI(boolean ssl, String host, int port) {
    	if(ssl) {
    		return URI.create("wss://" + host + ":" + port);
    	}else {
    		return URI.create("ws://" + host + ":" + port);
    	}
    }
}
