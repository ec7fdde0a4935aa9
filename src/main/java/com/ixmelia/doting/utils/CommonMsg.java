/*
 * Maps integer codes to Chinese display text: status codes to toast messages, and relation codes 1
 * to 8 to kinship labels and back. It also holds a few shared constants for sender type and
 * message result. The two relation methods are inverses over the same eight labels.
 */
package com.ixmelia.doting.utils;

/**
 * 描述：通用错误提示类
 */
public class CommonMsg {
	public static final int SET_GPS_TIME = 60;
	//发送类型
	public static final int SENDER_TYPE_USER = 1; //用户发送
	public static final int SENDER_TYPE_WATCH = 2; //手表发送

	public static final int MSG_SUCCESS = 1; //消息内容类型为成功
	public static final int MSG_FAIL = 0;  //消息内容类型为失败


	//根据状态码获取对应的提示语句
	public static String getMessageToast(int eCode){
		// Codes with no case, such as 1 or 29, fall through the switch and return this empty
		// string, never null.
		String msgToastStr = "";
		switch (eCode){
			// Here negative one means failure and zero success, which differs from MSG_SUCCESS and
			// MSG_FAIL above, where 1 is success and 0 is failure.
			case -1:
				msgToastStr = "操作失败";
				break;
			case 0:
				msgToastStr = "操作成功";
				break;
			case 10:
				msgToastStr = "无数据";
				break;
			case 20:
				msgToastStr = "删除成功";
				break;
			case 21:
				msgToastStr = "删除失败";
				break;
			case 22:
				msgToastStr = "修改成功";
				break;
			case 23:
				msgToastStr = "修改失败";
				break;
			case 24:
				msgToastStr = "添加成功";
				break;
			case 25:
				msgToastStr = "添加失败";
				break;
			case 26:
				msgToastStr = "上传成功";
				break;
			case 27:
				msgToastStr = "上传失败";
				break;
			case 28:
				msgToastStr = "临时校验码发送成功，有效时间5分钟";
				break;
			case 100:
				msgToastStr = "用户名不能为空";
				break;
			case 101:
				msgToastStr = "密码不能为空";
				break;
			case 102:
				msgToastStr = "该用户已经注册，请直接登录";
				break;
			case 103:
				msgToastStr = "用户名或密码错误";
				break;
			case 104:
				msgToastStr = "loginToken为空";
				break;
			case 105:
				msgToastStr = "错误的loginToken";
				break;
			case 106:
				msgToastStr = "loginToken超时";
				break;
			case 107:
				msgToastStr = "IMEI号重复,您已经添加过该手表";
				break;
			case 108:
				msgToastStr = "当前手表已有该亲属关系，请重新选择";
				break;
			case 109:
				msgToastStr = "IMEI号已被占用，不能修改此为IMEI号，可至添加界面重新操作";
				break;
			case 110:
				msgToastStr = "名称重复";
				break;
			case 111://添加好友手机号已经存在
				msgToastStr = "已存在的手机号";
				break;
		}
		return msgToastStr;
	}


	/**
	 * 根据code获取对应的关系
	 */
	public static String getRelationForCode(int relationCode){
		// Codes outside 1 to 8 return an empty string. For example, code 3 gives 爷爷, and passing
		// that label to getKidRealInt gives 3 back.
		String relationStr = "";
		switch (relationCode){
			case 1:
				relationStr = "爸爸";
				break;
			case 2:
				relationStr = "妈妈";
				break;
			case 3:
				relationStr = "爷爷";
				break;
			case 4:
				relationStr = "奶奶";
				break;
			case 5:
				relationStr = "外公";
				break;
			case 6:
				relationStr = "外婆";
				break;
			case 7:
				relationStr = "老师";
				break;
			case 8:
				relationStr = "其他";
				break;
		}
		return relationStr;
	}


	/**
	 * 根据亲属描述获取亲属关系
	 */
	public static int  getKidRealInt(String description ){
		// Zero is returned for any label that is not one of the eight, so 0 marks an unknown
		// relation. A null description throws NullPointerException at the first equals call.
		int resultInt = 0;
		if (description.equals("爸爸")){
			resultInt = 1;
		}else if (description.equals("妈妈")){
			resultInt = 2;
		}else if (description.equals("爷爷")){
			resultInt = 3;
		}else if (description.equals("奶奶")){
			resultInt = 4;
		}else if (description.equals("外公")){
			resultInt = 5;
		}else if (description.equals("外婆")){
			resultInt = 6;
		}else if (description.equals("老师")){
			resultInt = 7;
		}else if (description.equals("其他")){
			resultInt = 8;
		}
		return resultInt;
	}




}
