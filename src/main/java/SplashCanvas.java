/*
 * Full-screen splash canvas that draws a background image and up to two captions, each in a
 * bordered box. Any key press posts the back event.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas {
	public String topText="";
	public String bottomText="";
	
	
	/**
	 * The image is loaded again on every repaint, and if it fails to load only the captions are
	 * drawn.
	 */
	public void paint(Graphics g) {
		String pathf = "/splash.png";
		Image img=null;
		try {
			img = Image.createImage(pathf);
		} catch (IOException e) {
			System.out.println("unable to load splash screen");
		}
		if(img!=null)g.drawImage(img,0,0,Graphics.TOP|Graphics.LEFT);
		Font fontc = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(fontc);
		if(topText!=null) {
			g.setColor(0x1F54B2);
			// The box has 2 px of padding around the text. With baseline 10, font height 12 and a
			// screen 128 px tall, the box top is at 64-20-2=42 and the text baseline at 54, so the
			// glyph top at 44 sits 2 px inside the box.
			g.fillRect(this.getWidth()/2-fontc.stringWidth(topText)/2-2, 
					this.getHeight()/2-fontc.getBaselinePosition()*2-2, 
					fontc.stringWidth(topText)+4,fontc.getHeight()+4);
			g.setColor(0xFFFFFF);
			g.drawRect(this.getWidth()/2-fontc.stringWidth(topText)/2-2, 
					this.getHeight()/2-fontc.getBaselinePosition()*2-2, 
					fontc.stringWidth(topText)+4,fontc.getHeight()+4);
			
			// Setting the colour again matters because drawRect and drawString both use the
			// current colour.
			g.drawString(topText,this.getWidth()/2, 
					this.getHeight()/2-fontc.getBaselinePosition(),
					Graphics.BASELINE|Graphics.HCENTER);
		}
		
		if(bottomText!=null) {
			g.setColor(0x1F54B2);
			g.fillRect(this.getWidth()/2-fontc.stringWidth(bottomText)/2-2, 
					this.getHeight()-fontc.getBaselinePosition()*2-2, 
					fontc.stringWidth(bottomText)+4,fontc.getHeight()+4);
			g.setColor(0xFFFFFF);
			g.drawRect(this.getWidth()/2-fontc.stringWidth(bottomText)/2-2, 
					this.getHeight()-fontc.getBaselinePosition()*2-2, 
					fontc.stringWidth(bottomText)+4,fontc.getHeight()+4);
			g.setColor(0xFFFFFF);
			g.drawString(bottomText,this.getWidth()/2, 
					this.getHeight()-fontc.getBaselinePosition(),
					Graphics.BASELINE|Graphics.HCENTER);
		}
	}
	/**
	 * Every key posts the same back event, so the splash cannot tell one key from another.
	 */
	protected void keyPressed(int keyCode) {
		DogsOfDoom.postEvent(DogsOfDoom.backEvent);
	}
}
