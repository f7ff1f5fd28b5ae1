/*
 * Keeps one process-wide WebSocket link to an MQ server. registerMq connects and sends a register
 * message once the socket opens, then reports the server's REGISTER reply through a
 * RegisterCallback. The session id from a successful reply is stored and stamped on every outgoing
 * message. It is cleared when the socket closes, so isAlive and sendMessage both depend on it.
 * Incoming frames other than the heartbeat go to the current ParseMessageCb, and COMMUNICATION
 * messages are answered automatically with an empty RESPONSE.
 */
package com.lannoro.mq;

import com.lannoro.foundation.lang.EException;
import com.lannoro.foundation.lang.ERuntimeException;
import com.lannoro.foundation.utils.StringX;
import com.google.gson.Gson;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/** 消息管家管理者。
 * @see Constants 消息类型
 *
 */
public class MqManager {
	private  MqManager() {
		mgrGson = new Gson();
	}//private constructor
	/**
	 * The holder class defers creating the single MqManager until getInstance first touches it.
	 */
	private static class ManagerHolder {
		private final static MqManager instance = new MqManager();
	}
	public static synchronized MqManager getInstance() {
		return ManagerHolder.instance;
	}
	
	String TAG = "_MqManager_";
	/**
	 * volatile because the WebSocket thread writes it while caller threads read it in isAlive and
	 * sendMessage.
	 */
	volatile String mqSessionId; //注册成功后由服务器返回，连接关闭时清空
	WssServer wssServer;	
	Gson mgrGson;
	
	/** 注册到MQ,并加了实时连接的监控通道。 */
	public void registerMq(final MessageEntity msgEntity, String mqServer, final RegisterCallback regCallback) {
		try {
			// Returns before the outcome is known; the result arrives later through regCallback,
			// which also gets every later close or error unless registerMsgCallback replaces the
			// callback.
			URI serverUri = new URI("ws://" + mqServer);
			// Each call builds a new client and drops the reference to any earlier one.
			wssServer = new WssServer(serverUri, msgEntity);
			wssServer.setCallback(new ParseMessageCb() {
				@Override
				public void onMessage(String message) {
					MessageEntity received = mgrGson.fromJson(message, MessageEntity.class);
					//解析注册消息，获取sessionId,维持实时通道有用
					if( received.getBodyCategory().equals(Constants.MsgBodyCategory.REGISTER.toString())) {
						try {
							// The message body is itself a JSON string holding RESULT and, on
							// failure, INFO.
							JSONObject json = new JSONObject(received.getMessageBody());
							String regResult = json.getString("RESULT");
							// RESULT is compared without regard to case: "ok" becomes "OK" and
							// succeeds, while any other value counts as a failure.
							regResult = StringX.isNone(regResult) ?  "" : regResult.toUpperCase();
							if( regResult.equals("OK")) {
								mqSessionId = received.getSessionId();
								regCallback.onSuccess(mqSessionId);
							}
							else {//"FAILED"
								mqSessionId = "";
								// A failed reply without an INFO field throws JSONException here,
								// so regCallback gets the exception text instead.
								regCallback.onFailur(json.getString("INFO"));
							}
						} catch (JSONException e) {
							regCallback.onFailur(e.toString());
						}
					}					
				}
				@Override
				public void onClose(int code, String reason, boolean remote) {
					regCallback.onFailur(reason);
				}
				@Override
				public void onError(Exception ex) {
					regCallback.onFailur(ex.toString());
				}
			});
			// connect() starts the client's own thread and returns at once.
			wssServer.connect();//连接成功后在onOpen中发送注册信息
		}
		catch(Exception e) {
			// Reached, for example, for an address containing a space, which the URI constructor
			// rejects.
			regCallback.onFailur(e.toString());
 		}
	}
	
	public void close() {
		// Valid only after registerMq, since wssServer is assigned there; the resulting onClose
		// clears the session id.
		wssServer.close();
	}
	
	
	
	/**替换消息处理回调，注册时设置的回调将不再收到消息。<br/>
	 * @param pmCallback 新的消息处理回调
	 */
	public void registerMsgCallback(ParseMessageCb pmCallback) {
		wssServer.setCallback(pmCallback);
	}
	
	private void println(String msg) {
		System.out.println("-" + TAG + "-" + msg);
	}
	
	/**
	 * 发送消息（WebSocket 自己的线程写出），发送失败时向调用方抛出 ERuntimeException。<br/>
	 * @param entity 要发送的消息
	 */
	public void sendMessage(final MessageEntity entity) throws ERuntimeException,EException {
		
		checkAlive();//未注册时抛出 EException
		
		// Sent on the caller's thread (the client only queues the frame), so a failure, e.g. the
		// connection closed since the check above, reaches the caller.
		try {
			// Overwrites the caller's entity with the current session id, so callers need not set
			// it themselves.
			entity.setSessionId(mqSessionId);
			String strMsg = mgrGson.toJson(entity);
			wssServer.send(strMsg);//发送
			println("消息发送成功：" + strMsg);
		}
		catch(Exception e) {
			// Any send failure is wrapped with code 7001, while the unregistered case keeps its
			// own code 8001 from checkAlive.
			throw new ERuntimeException(7001,"Send Error:" + e);
		}
		
	}
	
	private void checkAlive() throws EException {
		if( !isAlive() )
			throw new EException(8001,"Need to register in Lannoro MqServer first.");
	}
	
	//判断是否已经注册
	public boolean isAlive() {
		return !StringX.isNone(mqSessionId);
	}
	
    private class WssServer extends WebSocketClient {
    	
    	/**
    	 * volatile since registerMsgCallback may swap the callback from another thread while the
    	 * WebSocket thread reads it.
    	 */
    	volatile ParseMessageCb prsMsgCb;

		public WssServer(URI serverUri, MessageEntity regEntity) {
			super(serverUri);
			registerEntity = regEntity;
		}
		public void setCallback(ParseMessageCb pmCallback) {
			prsMsgCb = pmCallback;
		}
		
		/**
		 * The heartbeat is matched by exact string, so the same JSON with an extra space would not
		 * match and would reach the callback.
		 */
		String aliveSignal = "{\"type\":\"ping\"}";//心跳信号
		long aliveTime = System.currentTimeMillis();
		MessageEntity registerEntity;
		
		@Override
		public void onOpen(ServerHandshake handData) {
			String msg = mgrGson.toJson(registerEntity);
			aliveTime = System.currentTimeMillis();//网络连接更新了下存活记录时间
			try {
				// The register entity is the first frame after the handshake, and its reply
				// arrives in onMessage.
				send(new String(msg.getBytes("UTF-8"), "UTF-8"));//发送注册
			}
			catch(Exception e) {
				// A failed send is reported as an error, which the registerMq callback turns into
				// onFailur.
				prsMsgCb.onError(e);
			}
		}
		
		@Override  public void onMessage(String message) {	
			if(message.equals(aliveSignal))//网络连接更新了下存活记录时间
			{
				aliveTime = System.currentTimeMillis();
				// Heartbeats are neither forwarded to the callback nor answered.
				return;
			}
			try {
				prsMsgCb.onMessage(message);
			}
			catch(Exception e) {
				//回调中的异常被忽略
			}
			// Runs even when the callback threw, so automatic replies do not depend on the
			// handler.
			response(message);
		}
		@Override  public void onClose(int code, String reason, boolean remote) {
			// Cleared before the callback runs, so inside it isAlive is already false and
			// sendMessage throws 8001.
			mqSessionId = null;//将注册信息去掉
			prsMsgCb.onClose(code, reason, remote);
		}
		
		@Override  public void onError(Exception ex) {
			prsMsgCb.onError(ex);
		}
		
		/** 如果消息需要回应，进行相应的动作(复制客户端提供的消息体，重置其中的信息)。*/
		private void response(final String strMessage) {
			if( StringX.isNone(mqSessionId) )//未注册的不回应
				return;
			
			// Each non-heartbeat message is parsed again here, separately from any parsing done in
			// the callback.
			MessageEntity inputEntity = mgrGson.fromJson(strMessage, MessageEntity.class);
			if( inputEntity.getBodyCategory().equals(Constants.MsgBodyCategory.COMMUNICATION.toString()) )
			{//只响应通讯类型
				// The reply reuses the incoming entity with its other fields kept, turns its
				// direction to RESPONSE and empties the body; sendMessage then sets this client's
				// own session id.
				inputEntity.setDirection(Constants.MsgDirection.RESPONSE.toString());
				inputEntity.setMessageBody("");
				try {
					println("回复response");
					// This runs on the WebSocket thread, so errors cannot reach a caller and go to
					// the current callback instead.
					sendMessage(inputEntity);//发送回应
				}
				catch(ERuntimeException e) {
					println("运行时异常：" + e);
					prsMsgCb.onError(e);
				}
				catch(Exception e) {
					prsMsgCb.onError(e);
					println("应答时异常 response（）：" + e);
					e.printStackTrace();
				}
			}
		}
		
    }//end WssServer
	
	/**
	 * Receives every frame except heartbeats, plus close and error events.
	 */
	public static interface ParseMessageCb {
		void onMessage(String message);
		void onClose(int code, String reason, boolean remote);
		void onError(Exception ex);
	}
	
	public static interface SendCallback {
		void onSuccess();
		void onFailur(Exception ex);		
	}
	/** 注册结果回调，成功时返回 sessionId，失败时返回错误信息。 */
	public static interface RegisterCallback {
		void onSuccess(String sessionId);
		void onFailur(String info);
	}
	
	/** 消息方向及消息体类别的常量。 */
	public static interface Constants {
		public static enum MsgDirection {
			REQUEST, RESPONSE, TRANSMISSION
		};
		
		public static enum MsgBodyCategory {
			COMMAND, REGISTER, COMMUNICATION	
		}
	}
	
}
