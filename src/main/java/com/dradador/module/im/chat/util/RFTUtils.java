/*
 * Converts between emoji pictures and the text form used in chat messages. insertEmoji returns a
 * key such as 1001.gif spanned with the emoji picture. buildNormalMessage strips those keys from
 * the text and records each emoji's ID and offset as FaceJson entries. setTextBody reverses this
 * for display, inserting a placeholder character at each recorded offset and covering it with the
 * emoji bitmap. All of them rely on emojiList, filled once by the static block.
 */
package com.dradador.module.im.chat.util;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.util.JsonUtils;
import com.dradador.common.util.StringUtils;
import com.dradador.module.App;
import com.dradador.module.im.core.domain.ChatMessage;
import com.dradador.module.im.core.ext.FaceJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RFTUtils {
	public static final int TYPE_PHOTO = 0;
	public static final int TYPE_EMOJI = 1;
	public static final int TYPE_VOICE = 2;

	private static final String EMOJI_DIR = "emoji/";
	private static final String EMOJI_MARK = "#";
	public static List<Emoji> emojiList;

	static {
		// Reads the emoji list from assets, then decodes the PNG named after each emoji into its
		// Bitmap. An IOException stops loading: emojiList stays null if the JSON cannot be opened,
		// and emojis after a failing PNG keep no bitmap.
		try {
			AssetManager assets = App.getContext().getAssets();
			emojiList = JsonUtils.readJson(assets.open(EMOJI_DIR + "emoji.json"),
					new TypeReference<List<Emoji>>() {
					});
			int count = emojiList.size();
			for (int i = 0; i < count; i++) {
				Emoji emoji = emojiList.get(i);
				String pngPath = EMOJI_DIR + emoji.Name + ".png";
				emoji.Bitmap = BitmapFactory.decodeStream(assets.open(pngPath));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Emoji faceJsonToEmoji(FaceJson json) {
		String emojiId = json.ID;
		String emojiIndex = emojiId.substring(emojiId.indexOf(EMOJI_MARK) + 1,
				emojiId.indexOf("."));
		int index = Integer.parseInt(emojiIndex) - 1;
		return emojiList.get(index);
	}

	/**
	 * Parses the 1-based number between '#' and the first '.' of an ID such as x#3.gif, giving
	 * index 2. Returns null for a missing JSON, an unparsable number or an index outside the list,
	 * so setTextBody can skip bad entries.
	 */
	private static Emoji findEmoji(FaceJson json) {
		if (json == null || json.ID == null || emojiList == null) {
			return null;
		}
		String emojiId = json.ID;
		int from = emojiId.indexOf(EMOJI_MARK) + 1;
		int to = emojiId.indexOf(".");
		if (to < from) {
			return null;
		}
		int index;
		try {
			index = Integer.parseInt(emojiId.substring(from, to)) - 1;
		} catch (NumberFormatException e) {
			return null;
		}
		if (index < 0 || index >= emojiList.size()) {
			return null;
		}
		return emojiList.get(index);
	}

	public static FaceJson emojiToFaceJson(Emoji emoji) {
		FaceJson json = new FaceJson();
		json.ID = new StringBuilder(String.valueOf(emoji.ID)).append(EMOJI_MARK).append(emoji.Name)
				.append(".gif").toString();
		return json;
	}

	public static SpannableString insertEmoji(int index) {
		Emoji emoji = emojiList.get(index);
		// Keys are index + 1001, so index 0 gives 1001.gif, the form buildNormalMessage's pattern
		// expects.
		String imageKey = new StringBuilder(index + 1000 + 1 + "").append(".gif")
				.toString();
		SpannableString sp = new SpannableString(imageKey);
		ImageSpan span = new ImageSpan(App.getContext(), emoji.Bitmap);
		sp.setSpan(span, 0, imageKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	public static ChatMessage buildNormalMessage(String text) {
		String regExp = "[1]\\d{3}.gif";
		List<FaceJson> jsonList = new ArrayList<FaceJson>();
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(text);
		while (m.find()) {
			FaceJson json = new FaceJson();
			// The first four characters are the key; subtracting 1001 maps it back to the list
			// index.
			String key = m.group().substring(0, 4);
			Emoji emoji;
			try {
				emoji = emojiList.get(Integer.parseInt(key) - 1000 - 1);
			} catch (Exception e) {
				continue;
			}
			// Example: in hi1001.gifyo1002.gif the matches start at 2 and 12, so the Positions are
			// 2 and 12 - 8 = 4, their offsets in the stripped body hiyo.
			int start = m.start();
			json.ID = new StringBuilder(String.valueOf(emoji.ID)).append(EMOJI_MARK)
					.append(emoji.Name).append(".gif").toString();
			// each removed key is 8 characters long ("1001.gif")
			json.Position = start - jsonList.size() * 8;
			json.Sequence = jsonList.size();
			json.SendImageType = TYPE_EMOJI;
			json.IsFace = true;

			jsonList.add(json);
		}
		// Removes the keys, leaving plain text; serverImages stays empty because a non-empty value
		// marks a photo message for the adapter.
		String body = text.replaceAll(regExp, "");
		String faceJson = JsonUtils.toJson(jsonList);
		String serverImages = "";
		ChatMessage message = new ChatMessage();
		message.body = body;
		message.faceJson = faceJson;
		message.serverImages = serverImages;
		return message;
	}

	public static ChatMessage buildPhotoMessage(String serverImages) {
		ChatMessage message = new ChatMessage();
		message.body = "";
		message.faceJson = "";
		message.serverImages = serverImages;
		return message;
	}

	public static void setTextBody(TextView tv, String body, String faceJson) {
		SpannableStringBuilder builder = new SpannableStringBuilder(body);
		List<FaceJson> list = StringUtils.isEmpty(faceJson) ? null : JsonUtils
				.fromJson(faceJson, new TypeReference<List<FaceJson>>() {
				});
		if (list != null) {
			int bracketLength = EMOJI_MARK.length();
			int inserted = 0;
			for (int i = 0, len = list.size(); i < len; i++) {
				FaceJson json = list.get(i);
				Emoji emoji = findEmoji(json);
				if (emoji == null) {
					continue;
				}
				// Each earlier insertion lengthens the text by one placeholder, so the offset
				// shifts by the count inserted so far: for body hiyo with Positions 2 and 4 the
				// placeholders land at 2 and 5, giving hi#yo#. Out-of-range offsets are skipped.
				int start = json.Position + bracketLength * inserted;
				if (start < 0 || start > builder.length()) {
					continue;
				}
				builder.insert(start, "#");
				inserted++;
				BitmapDrawable drawable = new BitmapDrawable(App.getContext()
						.getResources(), emoji.Bitmap);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				ImageSpan imageSpan = new ImageSpan(drawable);
				builder.setSpan(imageSpan, start, start + bracketLength,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		
		tv.setText(builder);
	}
}
