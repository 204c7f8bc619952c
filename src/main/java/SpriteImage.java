/*
 * Loads one image from a resource path and keeps its width and height as bytes. A failed load
 * leaves image null, and loadCount counts every attempt across all instances.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

class SpriteImage {

    static int loadCount = 0;

    Image image;
    
    byte width;
    byte height;
    
    public void loadImage(String name) {
    
        try {
        
            image = Image.createImage(name);
            width = (byte)image.getWidth();
            height = (byte)image.getHeight();
            
        } catch(IOException e) {
            
            image = null;
        }
        
        loadCount++;
    }
}
