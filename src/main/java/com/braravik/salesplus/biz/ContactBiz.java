/*
 * Fetches the contact directory in two chained requests and keeps one id-to-user map that both
 * requests fill. netGetAllContacts clears the map, loads the contacts endpoint, and stores each
 * user's name and picture under the user's id. It then writes the map to a file named contacts in
 * external storage and calls netGetUser, which adds the second endpoint's users and writes the
 * file again. Results reach listeners only through GetContactsCompleteEvent on the app's EventBus.
 * The event carries empty text for success, a false success flag or an empty user list, and a
 * message for network failures, null responses or exceptions.
 */
package com.braravik.salesplus.biz;

import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.entity.ContactUserEntity;
import com.braravik.salesplus.events.GetContactsCompleteEvent;
import com.braravik.salesplus.utils.EventBus;
import com.braravik.salesplus.utils.FileUtil;
import com.braravik.salesplus.utils.MHttpUtils;
import com.braravik.salesplus.utils.StaticValues;
import com.braravik.salesplus.utils.URLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**请求通讯录
 */
public class ContactBiz
{
	/**
	 * Created eagerly at class load, so every caller shares this one instance and its map.
	 */
	private static ContactBiz instance = new ContactBiz();
	/**
	 * Keyed by user id; each value holds uname and user_pic, with a null picture stored as an
	 * empty string. Both requests share it, so the second adds to whatever the first filled.
	 */
	private HashMap<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();

	private ContactBiz()
	{

	}

	public static ContactBiz getInstance()
	{
		return instance;
	}

	/**
	 * 获取通讯录联系人
	 */
	public void netGetAllContacts()
	{
		// Clearing first means the saved file reflects only this fetch and not users from earlier
		// calls.
		map.clear();
		RequestParams params = new RequestParams();

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String arg1)
			{
				EventBus.getInstance().post(new GetContactsCompleteEvent("网络不给力"));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				if (responseInfo != null)
					try
					{
						JSONObject oJsonObject;
						oJsonObject = JSONObject.parseObject(responseInfo.result);

						// A missing success field gives null, which fails on unboxing and ends in
						// the catch, posting the unknown-error event.
						boolean islogin = oJsonObject.getBoolean("success");

						// When success is false, nothing is saved and the completion event is
						// posted right away.
						if (islogin)
						{
							JSONArray ja_user = oJsonObject.getJSONArray("user");
							if (ja_user != null && ja_user.size() > 0)
							{
								for (int i = 0; i < ja_user.size(); i++)
								{
									ContactUserEntity entity = ja_user.getObject(i, ContactUserEntity.class);
									String str_pic = entity.getUser_pic();

									Map<String, String> map_id = new HashMap<String, String>();
									map_id.put("uname", entity.getUname());
									map_id.put("user_pic", str_pic == null ? "" : str_pic);

									// A repeated id overwrites the earlier entry, so the last
									// occurrence in the array wins.
									map.put(entity.getId(), map_id);
								}
							}
							// 保存集合
							FileUtil.saveObjectToFile(Environment.getExternalStorageDirectory().toString(), "contacts", map);
							// The second request starts only after this map has been saved. Its
							// callback, not this one, posts the completion event.
							netGetUser();
						}
						else
						{
							EventBus.getInstance().post(new GetContactsCompleteEvent(""));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						EventBus.getInstance().post(new GetContactsCompleteEvent("未知异常"));
					}
				else
				{
					EventBus.getInstance().post(new GetContactsCompleteEvent("服务器异常"));
				}
			}
		};
		// Sent as a POST with empty params. The callback runs when the response arrives, so this
		// method returns before the map is filled.
		MHttpUtils.httpGetData(DemoApplication.applicationContext, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.getCantacts(), params,
				mRequestCallBack);
	}

	/**
	 * 获取用户信息并合并到通讯录
	 */
	private void netGetUser()
	{
		RequestParams params = new RequestParams();
		// Added as a query-string parameter even though the request method is POST.
		params.addQueryStringParameter("branchisnotnull", "true");

		RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String arg1)
			{
				EventBus.getInstance().post(new GetContactsCompleteEvent("网络不给力"));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				if (responseInfo != null)
					try
					{
						JSONObject oJsonObject;
						oJsonObject = JSONObject.parseObject(responseInfo.result);

						List<ContactUserEntity> list_user_byjob = new ArrayList<ContactUserEntity>();

						boolean islogin = oJsonObject.getBoolean("success");

						if (islogin)
						{
							JSONArray ja_user = oJsonObject.getJSONArray("user");

							// 获取用户列表
							if (ja_user != null && ja_user.size() != 0)
							{
								for (int j = 0; j < ja_user.size(); j++)
								{
									ContactUserEntity entity = ja_user.getObject(j, ContactUserEntity.class);

									list_user_byjob.add(entity);
									String str_pic = entity.getUser_pic();

									HashMap<String, String> map_id = new HashMap<String, String>();
									map_id.put("uname", entity.getUname());
									map_id.put("user_pic", str_pic == null ? "" : str_pic);

									// Users from this response replace contact entries with the
									// same id. If id 7 came back from both requests, this
									// request's name and picture are the ones kept.
									map.put(entity.getId(), map_id);
								}
								// 保存集合
								FileUtil.saveObjectToFile(Environment.getExternalStorageDirectory().toString(), "contacts", map);
								// Posted only after the merged save, so listeners that read the
								// file see both requests' users.
								EventBus.getInstance().post(new GetContactsCompleteEvent(""));
							}
							else
							{
								EventBus.getInstance().post(new GetContactsCompleteEvent(""));
							}
						}
						else
						{
							EventBus.getInstance().post(new GetContactsCompleteEvent(""));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						EventBus.getInstance().post(new GetContactsCompleteEvent("未知异常"));
					}
				else
				{
					EventBus.getInstance().post(new GetContactsCompleteEvent("服务器异常"));
				}
			}
		};
		MHttpUtils.httpGetData(DemoApplication.applicationContext, StaticValues.TIMEOUT, HttpRequest.HttpMethod.POST, URLUtil.getAllUser(), params,
				mRequestCallBack);
	}
}
