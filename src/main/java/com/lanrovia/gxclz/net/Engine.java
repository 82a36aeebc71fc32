/*
 * Declares post and get, which send a parameter map to a URL and report through an OnReceiveJSON.
 * getImpl hands out the shared EngineImpl.
 */
package com.lanrovia.gxclz.net;

import java.util.Map;

/**
 * 各个模块任务向服务器发送信息并同时接受服务器下发信息的任务类
 */
public abstract class Engine
{
	public static Engine getImpl()
	{
		return EngineImpl.getInstance();
	}
	
	public abstract void post(String url,Map<String,String> body,OnReceiveJSON receiveHandler);
	
	public abstract void get(String url,Map<String,String> body,OnReceiveJSON receiveHandler);
}
