// Stand-in backend (see Server): plain placeholder images and the captcha picture, drawn with java.awt (headless, no fonts).
package com.talletia.weidian.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;
import javax.imageio.ImageIO;

final class Images {
    /** Digits 0-9 as 3x5 pixels: one octal figure a row. */
    private static final String DIGITS = "75557 26227 71747 71717 55711 74717 74757 71111 75757 75717";

    /** A light solid square, its hue from the name. */
    static byte[] solid(String name) {
        BufferedImage im = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 255) / 255f, 0.25f, 0.92f));
        g.fillRect(0, 0, 120, 120);
        return png(im);
    }

    /** The digits of code in dark colours over a few light lines. */
    static byte[] code(String code) {
        BufferedImage im = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        Random r = new Random();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, 100, 36);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + r.nextInt(90), 150 + r.nextInt(90), 150 + r.nextInt(90)));
            g.drawLine(r.nextInt(100), r.nextInt(36), r.nextInt(100), r.nextInt(36));
        }
        for (int i = 0; i < code.length(); i++) {
            int d = (code.charAt(i) - '0') * 6, x = 10 + i * 22, y = 3 + r.nextInt(6);
            g.setColor(new Color(r.nextInt(110), r.nextInt(110), r.nextInt(110)));
            for (int row = 0; row < 5; row++)
                for (int col = 0; col < 3; col++)
                    if (((DIGITS.charAt(d + row) - '0') >> (2 - col) & 1) != 0) g.fillRect(x + col * 5, y + row * 5, 5, 5);
        }
        return png(im);
    }

    private static byte[] png(BufferedImage im) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
