/*
 * Resolves chat users and puts their avatars into image views. getUserInfo looks a name up in the
 * application's contact map and falls back to a new User. setUserAvatar uses that result to choose
 * between a stored picture URI and a default drawable. Picture data comes from a contacts map that
 * FileUtil reads back from external storage on every call, with no caching here.
 */
package com.braravik.salesplus.utils;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.domain.User;

import java.util.HashMap;
import java.util.Map;

public class UserUtils {

	/**
	 * 根据username获取相应user，由于demo没有真实的用户数据，这里给一个模拟的user
	 */
	public static User getUserInfo(String username) {
		// A miss in the contact map yields a fresh User instead of null. The nick is then set to
		// the username, overwriting it on any User already held in that map.
		User user = DemoApplication.getInstance().getContactList()
				.get(username);
		if (user == null) {
			user = new User(username);
		}

		if (user != null) {
			// 设置nick，demo仅示范需求，实际使用传入的nick为usernick
			user.setNick(username);
		}
		return user;
	}

	/**
	 * 设置用户头像
	 * 
	 * @param avatarView
	 */
	public static void setUserAvatar(Context context, String username,
									 ImageView avatarView) {
		User user = UserUtils.getUserInfo(username);
		// getUserInfo never returns null, so only the logged-in user's own picture is looked up and
		// every other user gets the default avatar.
		if (user.getUsername().equals(
					DemoApplication.getInstance().getUserName())) {

				@SuppressWarnings("unchecked")
				HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil
						.getObjectFromFile(
								Environment.getExternalStorageDirectory()
										.toString(), "contacts");
				// This expects the contacts file to load and to hold an entry for this username.
				// An empty or absent user_pic leaves the view unchanged.
				String pic_uri = users.get(username).get("user_pic");
				if (pic_uri != null && pic_uri.length() > 0) {
					Picasso.with(context).load(pic_uri).placeholder(R.drawable.default_avatar).into(avatarView);
				}

		} else {
			Picasso.with(context).load(
					R.drawable.default_avatar)
					.into(avatarView);
		}

	}

	// 群头像
	public static void setUserAvatarGroup(Context context, String username,
										  ImageView avatarView, TextView textView) {
		HashMap<String, Map<String, String>> users = (HashMap<String, Map<String, String>>) FileUtil
				.getObjectFromFile(
						Environment.getExternalStorageDirectory().toString(),
						"contacts");

		// If a picture URI is present, the image is shown. Otherwise a non-empty uname is shown as
		// its last character, for example "Li Na" has length 5, so charAt(4) gives "a".
		Map<String, String> map = users.get(username);

		if (map != null && map.get("user_pic") != null
				&& !"".equals(map.get("user_pic"))) {
			ImageLoader.getInstance().displayImage(map.get("user_pic"),
					avatarView,
					DemoApplication.getInstance().options_face_ju);

		} else {

			if (map != null && map.get("uname") != null
					&& !"".equals(map.get("uname"))) {
				// 显示名字的最后一个字
				String info = map.get("uname").charAt(
						map.get("uname").length() - 1)
						+ "";
				textView.setText(info);
				textView.setVisibility(View.VISIBLE);

			} else {
				Picasso.with(context).load(username)
						.placeholder(R.drawable.default_avatar).into(avatarView);

			}
		}

	}
}
