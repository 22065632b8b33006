package org.obletec.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A label showing an image at the given size with a fading mirror image below it. The mirror is
 * half the image height, so a 48x48 image gives a 48x72 label.
 */
public class ReflectedImageLabel extends JLabel {

    public ReflectedImageLabel(String imageUrl, int width, int height) {
        // ImageIO loads the whole image now; a toolkit image may still be loading when scaled.
        Image image = null;
        try {
            image = ImageIO.read(new URL(imageUrl));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        int reflection = height / 2;
        BufferedImage result = new BufferedImage(width, height + reflection, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);

        // The mirror: the image drawn upside down below itself, then faded out by a gradient
        // mask that keeps 40% of its alpha at the top and none at the bottom.
        BufferedImage mirror = new BufferedImage(width, reflection, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gm = mirror.createGraphics();
        // The lower half of the scaled image, its rows in reverse order.
        gm.drawImage(result, 0, 0, width, reflection, 0, height, width, height - reflection, null);
        gm.setComposite(AlphaComposite.DstIn);
        gm.setPaint(new GradientPaint(0, 0, new Color(0f, 0f, 0f, 0.4f), 0, reflection, new Color(0f, 0f, 0f, 0f)));
        gm.fillRect(0, 0, width, reflection);
        gm.dispose();

        g.drawImage(mirror, 0, height, null);
        g.dispose();
        setIcon(new ImageIcon(result));
    }
}
