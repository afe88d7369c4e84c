/*
 * Images made by the stand-in server (stand-in for the WeChat MP platform): QR codes (zxing core),
 * captcha pictures (digits drawn with a built-in pixel font, so no system fonts are needed) and
 * plain head/cover pictures, all encoded as PNG through javax.imageio.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Png {
    private Png() {}

    /** PNG of a QR code holding the text. */
    static byte[] qr(String text, int size) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.MARGIN, 2);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            return encode(img);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // 3x5 pixel glyphs of the digits 0-9, one row per string
    private static final String[][] DIGITS = {
            {"111", "101", "101", "101", "111"}, {"010", "110", "010", "010", "111"},
            {"111", "001", "111", "100", "111"}, {"111", "001", "111", "001", "111"},
            {"101", "101", "111", "001", "001"}, {"111", "100", "111", "001", "111"},
            {"111", "100", "111", "101", "111"}, {"111", "001", "010", "010", "010"},
            {"111", "101", "111", "101", "111"}, {"111", "101", "111", "001", "111"}};

    /** PNG picture of a digit string (the login captcha), with a little noise. */
    static byte[] captcha(String digits) {
        int scale = 6, w = 20 + digits.length() * 4 * scale, h = 5 * scale + 20;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) img.setRGB(x, y, Json.RND.nextInt(10) == 0 ? 0xB0B0B0 : 0xF4F4F4);
        for (int c = 0; c < digits.length(); c++) {
            String[] g = DIGITS[digits.charAt(c) - '0'];
            int ox = 10 + c * 4 * scale, oy = 10 + Json.RND.nextInt(5) - 2;
            for (int r = 0; r < 5; r++)
                for (int k = 0; k < 3; k++)
                    if (g[r].charAt(k) == '1')
                        for (int dy = 0; dy < scale; dy++)
                            for (int dx = 0; dx < scale; dx++) img.setRGB(ox + k * scale + dx, oy + r * scale + dy, 0x1A3C8C);
        }
        return encode(img);
    }

    /** A square picture in a colour derived from the seed (head pictures, covers, uploaded-image stand-ins). */
    static byte[] block(String seed, int size) {
        int rgb = (seed.hashCode() & 0x7F7F7F) | 0x404040;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) {
                boolean border = x < size / 8 || y < size / 8 || x >= size - size / 8 || y >= size - size / 8;
                img.setRGB(x, y, border ? 0xFFFFFF : rgb);
            }
        return encode(img);
    }

    private static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            return bo.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
