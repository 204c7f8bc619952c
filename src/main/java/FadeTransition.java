import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wipes the screen with a band of 16-pixel tiles, filling above it with fadeColor. The band moves
 * 8 pixels per call.
 */
class FadeTransition {
    
    Image fadeImage;
    
    int fadeStarted = 0;
    int fadeY = 0;
    int column;
    int columns;
    int rows;
    int fadeColor = Globals.colorLight;
    
    public FadeTransition() {
    
        Globals.sound = this;
        
        columns = Globals.viewWidth / 16;
        rows = Globals.viewHeight / 16;
        
        try {
            fadeImage = Image.createImage("/title/fade.png");
        } catch (IOException e) {}
    }
    
    /**
     * The fade starts when idx equals check and returns true once the band has passed viewHeight.
     * From a start at -16 that takes about viewHeight/8 + 3 calls.
     */
    public boolean fadeIn(Graphics g, int idx, int check) {
        
        if(idx < check) {
            return false;
        }
        
        if(idx == check) {
            fadeY = -16;
            fadeStarted = 1;
        }
        
        if(fadeStarted == 0) {
            return false;
        }
        
        for(column = 0; column < columns; column++) {
            
            // 16 is Graphics.TOP, so the anchor is the top-left corner.
            g.drawImage(fadeImage, column * 16, fadeY, 16 | Graphics.LEFT);
        }
        
        g.setColor(fadeColor);
        g.fillRect(0,0,Globals.viewWidth,fadeY);
        
        fadeY += 8;
        
        if(fadeY > Globals.viewHeight) return true;
        
        return false;
    }
    
    /**
     * Runs the band back up from viewHeight until it is above 0. It does not run while a fadeIn is
     * marked as started.
     */
    public void fadeOut(Graphics g, int idx, int check) {
    
        if(idx == check) {
            fadeY = Globals.viewHeight;
            fadeStarted = 0;
        }
        
        if(fadeY < 0 || fadeStarted == 1) {
            return;
        }
        
        for(column = 0; column < columns; column++) {
            
            g.drawImage(fadeImage, column * 16, fadeY, 16 | Graphics.LEFT);
        }
        
        g.setColor(fadeColor);
        g.fillRect(0,0,Globals.viewWidth,fadeY);
        
        fadeY -= 8;
    }
}
