/*
 * Builds a captcha from a random digit string, which becomes the sprite's name, and draws those
 * digits into the sprite's image. The constructor must set the size and the name before it draws,
 * because the drawing reads all three. verify hands the typed answer to the inherited name check.
 */
package andro.games.infotech.taxaal1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;

/**
 * A captcha sprite: its name is a random text, drawn into its image, that the player must type.
 */
public class CaptchaGenerator extends Sprite {

    public enum CaptchaCharset {
        NUMBERS_ONLY("0123456789");

        final String chars;

        CaptchaCharset(String chars) {
            this.chars = chars;
        }
    }

    /**
     * Each character is drawn independently from the charset with SecureRandom. A length of 0
     * gives an empty name and a plain white image.
     */
    public CaptchaGenerator(int width, int height, int length, CaptchaCharset charset) {
        setWidth(width);
        setHeight(height);
        SecureRandom random = new SecureRandom();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(charset.chars.charAt(random.nextInt(charset.chars.length())));
        }
        // Must come before createBitmap, which reads name.length() to space the characters.
        name = text.toString();
        image = createBitmap();
    }

    @Override
    protected Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(20, 40, 140));
        paint.setTextSize(getHeight() * 0.6f);
        // The width is split into length + 1 equal steps, and the i-th character sits at step * (i
        // + 0.5). For example, a width of 200 and 4 digits give a step of 40, so the x positions
        // are 20, 60, 100 and 140.
        float step = getWidth() / (name.length() + 1f);
        for (int i = 0; i < name.length(); i++) {
            // each character a little higher or lower than the last
            float y = getHeight() * (i % 2 == 0 ? 0.65f : 0.8f);
            canvas.drawText(String.valueOf(name.charAt(i)), step * (i + 0.5f), y, paint);
        }
        return bitmap;
    }

    public boolean verify(String answer) {
        return matchesName(answer);
    }
}
