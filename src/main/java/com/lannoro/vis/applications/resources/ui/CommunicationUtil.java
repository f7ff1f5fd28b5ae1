/*
 * Wraps one CommunicationGates instance to send commands to a target address and to list the
 * devices that are online. initCommunicationGates must run first, because both send methods and
 * getUsers use the comGates field. Without it they throw a NullPointerException inside their try
 * blocks, which is only printed. Each send method builds a MessageHeaderEntity (body type,
 * executor type, action, text) and passes it to requestClient with the caller's callback. getUsers
 * rebuilds one shared list from the client JSON and keeps only online entries.
 */
package com.lannoro.vis.applications.resources.ui;

import android.util.Log;

import com.lannoro.vis.applications.resources.model.User;
import com.lannoro.vis.car.CommunicationGates;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信类
 */
public class CommunicationUtil {

	private CommunicationGates comGates = null;
	/**
	 * getUsers reuses this one list, so a list returned earlier is cleared and refilled by later
	 * calls.
	 */
	private ArrayList<User> userList=new ArrayList<User>();
	/**
	 * 通信初始化
	 * 
	 * @param tagName
	 *            ：通信标记
	 * @param virtualGroupNum
	 *            ：通信分组
	 * @param icomGatesInter
	 *            ：接收结果接口
	 */
	public void initCommunicationGates(String tagName, String virtualGroupNum, ICommunicationGages icomGatesInter) {
		// Calling this again replaces the gate used by every later send and lookup.
		comGates = new CommunicationGates(tagName, virtualGroupNum, icomGatesInter);
	}

	/**
	 * 给目标发送无内容命令
	 * 
	 * @param ipAdress
	 *            : 目标IP
	 * @param comString
	 *            : 命令文本
	 * @param type:
	 *            命令执行类别
	 * @param comAction:
	 *            命令执行动作
	 * @param icomGatesInter
	 *            ：返回结果接口
	 */
	public void sendOnlyHeaderCommand(String ipAdress, String comString, EagvisEnum.ExecutorType type, String comAction,
			ICommunicationGages icomGatesInter) {
		try {
			Log.e("eagvis", "给ipAddress  === "+ipAdress+"  === "+"发送命令");
			MessageHeaderEntity request_entity = new MessageHeaderEntity();
			request_entity.setMessageBodyType(EagvisEnum.MessageBodyType.ONLY_HEADER);
			request_entity.setExecutorType(type);
			request_entity.setExecutorAction(comAction);
			request_entity.setCommandText(comString);
			// The callback is given per request and can differ from the one given at init.
			comGates.requestClient(ipAdress, request_entity, icomGatesInter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * 给目标发送Json内容命令
	 * 
	 * @param ipAdress
	 *            : 目标IP
	 * @param comString
	 *            : 命令文本
	 * @param type:
	 *            命令执行类别
	 * @param comAction:
	 *            命令执行动作
	 * @param message
	 *            ：Json内容
	 * @param icomGatesInter
	 *            ：返回结果接口
	 */
	public void sendJsonCommand(String ipAdress, String comString, EagvisEnum.ExecutorType type, String comAction, String message,
			ICommunicationGages icomGatesInter) {
		try {
			Log.e("eagvis", "给ipAddress  === "+ipAdress+"  === "+"发送JSON命令");
			MessageHeaderEntity cmd = new MessageHeaderEntity();
			cmd.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
			cmd.setExecutorType(type);
			cmd.setExecutorAction(comAction);
			cmd.setCommandText(comString);
			// This call and the JSON body type are the only differences from
			// sendOnlyHeaderCommand.
			cmd.setMessageBody(message);
			comGates.requestClient(ipAdress, cmd, icomGatesInter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取当前在线的设备信息
	 * @return 在线设备列表
	 */
	public ArrayList<User>  getUsers() {
		try {
			// The list is cleared first so that devices from an earlier call don't remain. If an
			// exception occurs partway, the list keeps only the entries added before it.
			userList.clear();
			JSONObject client=comGates.getEagvisClients();
			// Each key is used as the device IP, and each value is parsed as a separate JSON
			// object.
			Iterator<String> it = client.keys();
			while (it.hasNext()) {
				String key = it.next();
				try {
					JSONObject tmpCommonUser=new JSONObject(client.getString(key));
					ClientEntity client_entity = new ClientEntity();
					client_entity.setDeclaredFields(tmpCommonUser);
					User  tempUser=new User();
					tempUser.setDeclaredFields(tmpCommonUser);
					tempUser.setIPadress(key);
					tempUser.setName(client_entity.getUserNick());
					// The comma-separated MAC string becomes an array; for example, "a,b" yields
					// two elements.
					tempUser.setMac(client_entity.getUserMac().split(","));
					// Concatenating with "" turns the numeric port into a String.
					tempUser.setPort(client_entity.getClientPort() + "");
					// Offline clients are built but never added.
					if(client_entity.getIsOnline()){
						 userList.add(tempUser);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.e("eagvis", "getUsers: "+client.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The shared list is returned even after a failure, possibly empty or partly filled.
		return userList;
	}
}
