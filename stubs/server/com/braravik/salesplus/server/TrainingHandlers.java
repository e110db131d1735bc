package com.braravik.salesplus.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 替身服务端（stubs/server，代替应用自己的服务端）的一部分。
 * 培训视频：类型、按名称搜索、类型下的专题、专题详情、章节列表、播放章节（计播放次数）。
 * 类型、专题、章节来自 seed.json 的 "training"；章节的 obj 是本服务存下的一小段内容的地址。
 */
public class TrainingHandlers {
	private final JSONArray types;
	private final JSONArray topics;
	private final JSONArray chapters;
	/** 章节 id → 播放次数 */
	private final Map<String, Integer> plays = new ConcurrentHashMap<String, Integer>();

	public TrainingHandlers(final StubServer s) {
		JSONObject training = s.seed.getJSONObject("training");
		types = training.getJSONArray("types");
		topics = training.getJSONArray("topics");
		chapters = training.getJSONArray("chapters");
		for (int i = 0; i < chapters.size(); i++) {
			JSONObject c = chapters.getJSONObject(i);
			c.put("obj", s.saveUpload("chapter" + c.getString("id") + ".mp4", ("video of chapter " + c.getString("id")).getBytes(StandardCharsets.UTF_8)));
		}

		s.on("xsb/train/videotypelist.action", r -> rows(types));

		// 类型名或其下某专题名含 iname_L 的类型（空串 = 全部）
		s.on("xsb/train/videolist.action", r -> {
			String key = r.p("iname_L") == null ? "" : r.p("iname_L");
			JSONArray list = new JSONArray();
			for (int i = 0; i < types.size(); i++) {
				JSONObject t = types.getJSONObject(i);
				boolean match = t.getString("iname").contains(key);
				for (JSONObject topic : of(topics, "video_type_id", t.getString("id"))) {
					match |= topic.getString("iname").contains(key);
				}
				if (match) {
					list.add(t);
				}
			}
			return rows(list);
		});

		s.on("xsb/train/videotopiclist.action", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject topic : of(topics, "video_type_id", r.p("video_type_id_"))) {
				list.add(topic(topic));
			}
			return rows(list);
		});

		s.on("xsb/train/lookvideotopic.action", r -> {
			List<JSONObject> found = of(topics, "id", r.p("id_"));
			if (found.isEmpty()) {
				return StubServer.fail("视频不存在");
			}
			JSONObject o = StubServer.ok();
			o.put("videotopic", topic(found.get(0)));
			return o;
		});

		s.on("xsb/train/lookvideolist.action", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : of(chapters, "video_topic_id", r.p("video_topic_id_"))) {
				list.add(chapter(c));
			}
			JSONObject o = rows(list);
			o.put("total", list.size());
			return o;
		});

		// 播放一个章节：计一次播放；videolist 为该章节在前、同专题的其他章节在后，[0].pic 是专题封面
		s.on("xsb/train/lookvideo.action", r -> {
			List<JSONObject> found = of(chapters, "id", r.p("id_"));
			if (found.isEmpty()) {
				return StubServer.fail("视频不存在");
			}
			JSONObject chapter = found.get(0);
			plays.merge(chapter.getString("id"), 1, Integer::sum);
			JSONArray list = new JSONArray();
			list.add(chapter(chapter));
			for (JSONObject c : of(chapters, "video_topic_id", chapter.getString("video_topic_id"))) {
				if (c != chapter) {
					list.add(chapter(c));
				}
			}
			JSONObject o = StubServer.ok();
			o.put("videolist", list);
			return o;
		});
	}

	private static JSONObject rows(JSONArray list) {
		JSONObject o = StubServer.ok();
		o.put("rows", list);
		return o;
	}

	/** list 中 key 的值等于 value 的项 */
	private static List<JSONObject> of(JSONArray list, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < list.size(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				found.add(list.getJSONObject(i));
			}
		}
		return found;
	}

	/** 专题，带类型名、集数与总播放次数 */
	private JSONObject topic(JSONObject topic) {
		JSONObject o = (JSONObject) topic.clone();
		List<JSONObject> cs = of(chapters, "video_topic_id", topic.getString("id"));
		int sum = 0;
		for (JSONObject c : cs) {
			sum += plays.getOrDefault(c.getString("id"), 0);
		}
		List<JSONObject> type = of(types, "id", topic.getString("video_type_id"));
		o.put("typename", type.isEmpty() ? "" : type.get(0).getString("iname"));
		o.put("total", String.valueOf(cs.size()));
		o.put("plays", String.valueOf(sum));
		return o;
	}

	/** 章节，带专题封面与播放次数 */
	private JSONObject chapter(JSONObject c) {
		JSONObject o = (JSONObject) c.clone();
		o.put("pic", of(topics, "id", c.getString("video_topic_id")).get(0).getString("pic"));
		o.put("plays", String.valueOf(plays.getOrDefault(c.getString("id"), 0)));
		return o;
	}
}
