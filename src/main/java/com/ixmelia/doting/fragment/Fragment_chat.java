/*
 * Builds the chat list from the local database: one row per family group of the current user, each
 * carrying its newest stored message. It shows that list right away, then asks the server for
 * unread info and overwrites the matching rows. The rebuild runs on every resume and each time the
 * fragment is shown again. chatGroupMsg is the state these steps share: the adapter shows it, the
 * server callback updates its beans, and a row click reads its group id by position.
 */
package com.ixmelia.doting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.chat.ChatingActivity;
import com.ixmelia.doting.adapter.MyLatelyListAdapter;
import com.ixmelia.doting.bean.ChatGroupMsgBean;
import com.ixmelia.doting.bean.ChatNotReadBean;
import com.ixmelia.doting.bean.ChatNotReadDetailBean;
import com.ixmelia.doting.bean.db.ChatMessageDB;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.list;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 联系人（微聊）页：本地数据库里的家庭群组和各组最新的一条消息，再合并服务器的未读信息，点击进入群聊
 */
public class Fragment_chat extends Fragment implements AdapterView.OnItemClickListener {

	private MyLatelyListAdapter adapter;
	/**
	 * Its order is the row order on screen, so onItemClick indexes it directly by position.
	 */
	private ArrayList<ChatGroupMsgBean> chatGroupMsg = new ArrayList<ChatGroupMsgBean>();
	private String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_chat, container, false);
		ListView listView = (ListView) layout.findViewById(R.id.listview_chat);
		// This view is shown while the adapter has no rows, for example a user with no groups.
		listView.setEmptyView(layout.findViewById(R.id.txt_chat_empty));
		adapter = new MyLatelyListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read before loadGroups on each resume, because the group query and the unread URL
		// both depend on it.
		userId = SharePreferenceUtils.getInstance(getActivity()).readString("userId");
		loadGroups();
	}

	/**
	 * 切换到本页时重新读取：群组在主页打开之后才同步完成
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadGroups();
		}
	}

	/**
	 * 每个群组取 id、头像、名称，再取该组 chatmessageid 最大的一条消息
	 */
	private void loadGroups() {
		// Cleared first so repeated loads from onResume and onHiddenChanged replace the rows
		// instead of appending duplicates.
		chatGroupMsg.clear();
		for (GroupInfoDB group : DBUtils.loadAllGroupInfoByUserId(userId)) {
			ChatGroupMsgBean bean = new ChatGroupMsgBean();
			bean.setGroupId(group.getGroupId());
			bean.setIcon(group.getIcon());
			bean.setGroupName(group.getGroupName());
			// Filters on the group's local row id, not its groupId. Sorting by chatmessageid
			// descending with limit 1 returns the newest message: ids 3, 7 and 5 give 7.
			List<ChatMessageDB> newest = DataSupport.where("groupinfodb_id = ?", "" + group.getId())
					.limit(1).order("chatmessageid desc").find(ChatMessageDB.class);
			// A group with no stored messages still gets a row, with its time and content left
			// unset.
			if (newest.size() > 0) {
				ChatMessageDB msg = newest.get(0);
				bean.setTime(msg.getSmsTime());
				bean.setMsgTyep(msg.getSmsType());
				bean.setSenderType(msg.getSenderType());
				// Null content becomes an empty string, so the row always has text to show.
				bean.setContent(msg.getSmsContent() == null ? "" : msg.getSmsContent());
				bean.setLength(msg.getAudioLength());
			}
			chatGroupMsg.add(bean);
		}
		// Shows the local data at once; the server reply later updates these same beans.
		adapter.setData(chatGroupMsg, true);
		loadNotRead();
	}

	/**
	 * 获取未读信息：每条按 groupId 合并未读数和最后一条消息；请求失败时保留数据库的内容
	 */
	private void loadNotRead() {
		// The user id is appended to the URL, and the request body is an empty JSON object.
		new OkHttpUtils(getActivity()).Post(CommonURL.GET_NOT_READ_INFO + userId, new JSONObject(),
				new ResultCallback<MyJsonMessage<list<ChatNotReadBean>>>() {
					// Errors are ignored, so the rows built from the database stay on screen.
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(MyJsonMessage<list<ChatNotReadBean>> response) {
						// A non-zero status or a missing payload also keeps the local rows
						// unchanged.
						if (response.getStatus() != 0 || response.getData() == null) {
							return;
						}
						// Every row is compared with every unread entry. If two entries share a
						// groupId, the later one's values win.
						for (ChatGroupMsgBean bean : chatGroupMsg) {
							for (ChatNotReadBean notRead : response.getData().getList()) {
								if (notRead.getGroupId() == bean.getGroupId()) {
									ChatNotReadDetailBean ddMsg = notRead.getDdMsg();
									bean.setUnReadNum(notRead.getUnreadCount());
									bean.setTime(ddMsg.getSendTime());
									bean.setMsgTyep(ddMsg.getMsgType());
									bean.setSenderType(ddMsg.getSenderType());
									bean.setContent(ddMsg.getContent());
									bean.setLength(ddMsg.getAudioLength());
								}
							}
						}
						// The adapter is refreshed once, after all merges.
						adapter.setData(chatGroupMsg, true);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on the rows being shown in chatGroupMsg order, the same list that was given to
		// the adapter.
		int groupId = chatGroupMsg.get(position).getGroupId();
		Intent intent = new Intent(getActivity(), ChatingActivity.class);
		intent.putExtra("groupId", groupId);
		startActivity(intent);
		// 保存到最近联系人（已有则不重复保存）
		DBUtils.newInstance(getActivity());
		if (!DBUtils.findRecentContacts(userId, groupId)) {
			DBUtils.saveRecentContacts(userId, groupId);
		}
	}
}
