/*
 * Generates an image captcha. Each createBitmap call draws four random characters and three random
 * lines on a fresh 200x80 bitmap and stores the characters, which getCode returns until the next
 * call. One lazily created instance holds this state, so a caller must read the code that belongs
 * to the bitmap it shows.
 */
package com.talletia.weidian.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：画出随机字符，getCode 返回最近一次的字符
 */
public class VerificationUtil {

	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 200;
	private static final int HEIGHT = 80;

	private static VerificationUtil instance;
	private Random random = new Random();
	private String code;

	public static VerificationUtil getInstance() {
		if (instance == null) {
			instance = new VerificationUtil();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Text is 48 px tall, 0.6 of the height.
		paint.setTextSize(HEIGHT * 0.6f);
		paint.setFakeBoldText(true);
		for (int i = 0; i < CODE_LENGTH; i++) {
			// Channels stay below 120 so the glyphs are darker than the 238 gray background.
			paint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			// Glyphs start at x = 20, 65, 110 and 155, with baselines between 56 and 65 px.
			c.drawText(String.valueOf(code.charAt(i)), 20 + i * 45, HEIGHT * 0.7f + random.nextInt(10), paint);
		}
		// 干扰线
		for (int i = 0; i < 3; i++) {
			// Line colors go up to 199, lighter than the text.
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			paint.setStrokeWidth(2);
			c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	public String getCode() {
		return code;
	}
}
