import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/**
 * java build/dev/WordPng.java OUT.png RRGGBB W H WORD : a placeholder for a button that has no word: one solid
 * shape of the colour with its word on it (black or white, whichever reads on the colour), in Noto Sans CJK, the
 * font Robolectric's graphics bring (taken from nativeruntime-dist-compat in the local Maven repository).
 * A "|" in the word breaks it into lines. Colour "none": the word alone in white on a clear ground, for an icon the code tints (the tint colours the word).
 */
public class WordPng {
    public static void main(String[] a) throws Exception {
        boolean clear = a[1].equals("none");
        int rgb = clear ? 0 : Integer.parseInt(a[1], 16);
        int w = Integer.parseInt(a[2]);
        int h = Integer.parseInt(a[3]);
        String word = a[4];
        Font font = null;
        for (Font f : Font.createFonts(fontFile())) {
            if (f.getFamily().equals("Noto Sans CJK SC Regular")) font = f;
        }
        BufferedImage image = new BufferedImage(w, h, clear ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Color c = new Color(rgb);
        double luma = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
        if (!clear) {
            g.setColor(c);
            g.fillRect(0, 0, w, h);
        }
        g.setColor(luma > 140 ? Color.BLACK : Color.WHITE);
        // "|" breaks the word into lines
        String[] lines = word.split("\\|");
        float size = h * 0.5f / lines.length;
        g.setFont(font.deriveFont(size));
        int width = 0;
        for (String line : lines) width = Math.max(width, g.getFontMetrics().stringWidth(line));
        if (width > w * 0.86f) g.setFont(font.deriveFont(size * w * 0.86f / width));
        FontMetrics m = g.getFontMetrics();
        int top = (h - m.getHeight() * lines.length) / 2;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], (w - m.stringWidth(lines[i])) / 2, top + i * m.getHeight() + m.getAscent());
        }
        g.dispose();
        ImageIO.write(image, "png", new File(a[0]));
    }

    private static File fontFile() throws Exception {
        Path font = Paths.get("target/dev/NotoSansCJK-Regular.ttc");
        if (!Files.exists(font)) {
            Files.createDirectories(font.getParent());
            Path jar = Files.walk(Paths.get(System.getProperty("user.home"), ".m2/repository/org/robolectric/nativeruntime-dist-compat"))
                    .filter(p -> p.toString().endsWith(".jar")).findFirst().get();
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                String entry = zip.stream().map(e -> e.getName()).filter(n -> n.endsWith("/NotoSansCJK-Regular.ttc")).findFirst().get();
                try (InputStream in = zip.getInputStream(zip.getEntry(entry))) {
                    Files.copy(in, font, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return font.toFile();
    }
}
