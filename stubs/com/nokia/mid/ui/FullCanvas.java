// Stand-in for Nokia UI's FullCanvas, which no registry serves; a Nokia phone supplies the real one.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
