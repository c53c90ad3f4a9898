/*
 * Asks a routing service over plain HTTP for an engine's WebSocket endpoint and parses the JSON
 * body into a RouteResult.
 */
package brarivik.sdk.core;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpRouteClient {

	private static int ROUTE_PORT = 2232;
	
	public static RouteResult getRoute(String host, String engine) throws IOException {
		String ret = "";
		CloseableHttpClient httpclient = HttpClients.createDefault();
		String url = "http://" + host + ":" + ROUTE_PORT + "?";
		if(null != engine && 0 != engine.length()) {
			url += "engine=" + engine;
		}else {
			url += "engine=ast";
		}
		url += "&protocol=ws";
		System.out.println("start get:" + url);
		HttpGet httpget = new HttpGet(url);

		CloseableHttpResponse response = httpclient.execute(httpget);
		try {
		    HttpEntity entity = response.getEntity();
		    if (entity != null) {
		    	ret = EntityUtils.toString(entity);
		    }
		} finally {
		    response.close();
		    httpclient.close();
		}
		
		RouteResult result = JSONObject.parseObject(ret,RouteResult.class);
		System.out.println("result:" + ret);
		return result;
	}
}
