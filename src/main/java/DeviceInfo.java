/*
 * Shows a full-screen splash: a centered image from the resources with the given text below it,
 * drawn on white with a gray drop shadow.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DeviceInfo extends Canvas {

    private String text = "";
    public int width = 0;
    public int height = 0;


    public DeviceInfo(Display disp, String version) {
        setFullScreenMode (true);
        width = getWidth();
        height = getHeight();
        text = version;
        disp.setCurrent(this);
    }


    public final void paint(Graphics g) {

        Image i;
        // The blank image is the fallback when the resource fails to load, since that exception is
        // ignored and drawImage still needs an image.
        i = Image.createImage(width, height);

        try {
            i = Image.createImage("/images/scr.png");
        } catch (Exception e) { }

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);

        g.drawImage(i, width / 2 - i.getWidth() / 2, height / 2 - i.getHeight() / 2, 0);
                // The gray copy sits 2 pixels right and down of the black text drawn over it,
                // giving the shadow.
                g.setColor(0x888888);
         g.drawString("" + text, width / 2 + 2, height / 2 + i.getHeight() / 2 + 4, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x000000);
        g.drawString("" + text, width / 2, height / 2 + i.getHeight() / 2 + 2, Graphics.TOP | Graphics.HCENTER);


    }

}
