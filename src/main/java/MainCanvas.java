/*
 * Drives a full-screen MIDP game: the constructor makes the canvas current, works out
 * letterboxing, fonts, soft commands and splash images. run() loops until exitRequested. Each pass
 * either advances the game or menu state chosen by Globals.screenStep, or adds to the level-done
 * score, and then forces a repaint. paint() draws the splash (step 2), the game (step 1), the menu
 * (step 0) or a level-done progress bar, and sleeps to hold the frame delay. The repaintNeeded
 * flag links the two: paint sets it, and run performs one update only after that and clears it.
 * Key events only set Globals flags or dispatch soft keys to handleCommand.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * @noinspection JavaDoc
 */
class MainCanvas extends FullCanvas implements Runnable {
   /**
    * Slot the next addSoftKey fills: 0 for left, 1 for right, wrapping to 0 after the right is
    * filled, so a third add overwrites the left key.
    */
   int softKeyCount = 0;
   SoftCommand leftKey = null;
   SoftCommand rightKey = null;
   /**
    * Cleared on press and set on release, so a held soft key calls handleCommand only once even if
    * keyPressed repeats.
    */
   boolean leftKeyFree = true, rightKeyFree = true;
   SoftCommand gameCommand, backCommand, nextCommand, prevCommand,
           startCommand;

   // Soft keys are assigned alternately: first the left one, then the right one.
   public void addSoftKey(SoftCommand softKey) {
      if (softKeyCount == 0)
         leftKey = softKey;
      else if (softKeyCount == 1) rightKey = softKey;
      softKeyCount++;
      if (softKeyCount == 2) {
         softKeyCount = 0;
      }
   }

   /**
    * The left slot is checked first; afterwards the next add goes right only when a left key
    * remains and the right slot is empty, otherwise it goes left.
    */
   public void removeSoftKey(SoftCommand rsoftKey) {
      if (rsoftKey == leftKey)
         leftKey = null;
      else if (rsoftKey == rightKey) rightKey = null;
      if (rightKey == null && leftKey != null)
         softKeyCount = 1;
      else softKeyCount = 0;
   }

   /**
    * firstPaint makes the first paint only clear the screen and set up clipping; hideNotify and
    * showNotify are ignored until it is false.
    */
   boolean firstPaint = true, repaintNeeded = true;

   boolean front = false;
   boolean exitRequested = false;
   boolean paused = false;
   /**
    * frameStartTime marks the start of the current frame for throttling; fps is 1000 divided by
    * the last frame's milliseconds.
    */
   long currentTime, frameStartTime, fps;
   /**
    * Shown in order during splash step 2; a null entry ends the splash early.
    */
   Image[] splashList = new Image[2];
   int splashFps = 0;
   int splashCount = 0;

   /**
    * Sets itself current on the display before reading the size, and stores the unscaled screen
    * size in Globals.screenWidth and Globals.screenHeight for full-screen clears.
    */
   public MainCanvas(Display display) {
      Globals.spriteSet = this;
      this.display = display;
      display.setCurrent(this);
      width = getWidth();
      height = getHeight();
      Globals.screenWidth = width;
      Globals.screenHeight = height;
      // Larger screens get a centered, fixed-size drawing area.
      if (width > Globals.viewWidth) {
         // Example: if the screen were 240 wide and viewWidth 176, leftPadding becomes 32 and
         // width becomes 176.
         leftPadding = (width - Globals.viewWidth) / 2;
         letterboxed = true;
         width = Globals.viewWidth;
      }
      if (height > Globals.viewHeight) {
         topPadding = (height - Globals.viewHeight) / 2;
         letterboxed = true;
         height = Globals.viewHeight;
      }
      // By size, smallFont is the medium font and largeFont the small one; menuX, menuY and
      // reserve are taken from their metrics.
      Globals.smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
              Font.SIZE_MEDIUM);
      Globals.largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
              Font.SIZE_SMALL);
      Globals.menuX = Globals.smallFont.getBaselinePosition();
      Globals.menuY = Globals.largeFont.getHeight();
      Globals.reserve = Globals.smallFont.getHeight();
      // Only the label is kept by SoftCommand; the command starting on the left soft key is
      // gameCommand.
      gameCommand = new SoftCommand(Globals.input.gameLabel, 0, 5);
      backCommand = new SoftCommand(Globals.input.labels[3], 0, 5);
      nextCommand = new SoftCommand(Globals.input.nextLabel, 0, 5);
      prevCommand = new SoftCommand(Globals.input.prevLabel, 0, 5);
      startCommand = new SoftCommand(Globals.input.startLabel, 0, 5);
      addSoftKey(gameCommand);
      // Splash Screen:
      splashCount = 0;
      // A missing splash image is caught and left null; step 2 is entered only when the first
      // image loaded.
      try {
         splashList[0] = Image.createImage("/title/splash1.png");
      } catch (IOException e) {
         splashList[0] = null;
      }
      try {
         splashList[1] = Image.createImage("/title/splash2.png");
      } catch (IOException e) {
         splashList[1] = null;
      }
      if (splashList[0] != null)
         Globals.screenStep = 2;
   }

   public void keyPressed(int key) {
      // Keys whose game action is 0 are matched by raw code: -6 and -7 are the soft keys, and 2,
      // 4, 6, 8 mirror the directions.
      switch (getGameAction(key)) {
         case 0:
            switch (key) {
               case -7: // right soft key
                  // An empty slot passes null, which matches no command in handleCommand, so the
                  // press does nothing.
                  if (rightKeyFree) {
                     handleCommand(rightKey);
                  }
                  rightKeyFree = false;
                  break;
               case -6: // left soft key
                  if (leftKeyFree) {
                     handleCommand(leftKey);
                  }
                  leftKeyFree = false;
                  break;
               case 50: // KEY_NUM2
                  Globals.upHeld = true;
                  break;
               case 52: // KEY_NUM4
                  Globals.leftHeld = true;
                  break;
               case 54: // KEY_NUM6
                  Globals.rightHeld = true;
                  break;
               case 56: // KEY_NUM8
                  Globals.downHeld = true;
                  break;
               default:
                  break;
            }
            break;
         case Canvas.UP:
            Globals.upHeld = true;
            break;
         case Canvas.LEFT:
            Globals.leftHeld = true;
            break;
         case Canvas.RIGHT:
            Globals.rightHeld = true;
            break;
         case Canvas.DOWN:
            Globals.downHeld = true;
            break;
         // While fire is held on the game screen, paint counts frames in Globals.fireFrames.
         case Canvas.FIRE:
            Globals.fireHeld = true;
            if (Globals.screenStep == 1) {
               Globals.textScreen.firePressed();
            }
            break;
         default:
            break;
      }
   }

   /**
    * Mirrors keyPressed: clears the held flags and frees soft keys for their next press.
    */
   public void keyReleased(int key) {
      switch (getGameAction(key)) {
         case 0:
            switch (key) {
               case -7:
                  rightKeyFree = true;
                  break;
               case -6:
                  leftKeyFree = true;
                  break;
               case 50: // KEY_NUM2
                  Globals.upHeld = false;
                  break;
               case 52: // KEY_NUM4
                  Globals.leftHeld = false;
                  break;
               case 54: // KEY_NUM6
                  Globals.rightHeld = false;
                  break;
               case 56: // KEY_NUM8
                  Globals.downHeld = false;
                  break;
               default:
                  break;
            }
            break;
         case Canvas.UP:
            Globals.upHeld = false;
            break;
         case Canvas.LEFT:
            Globals.leftHeld = false;
            break;
         case Canvas.RIGHT:
            Globals.rightHeld = false;
            break;
         case Canvas.DOWN:
            Globals.downHeld = false;
            break;
         case Canvas.FIRE:
            Globals.fireHeld = false;
            // Pass on how many frames fire was held down.
            if (Globals.screenStep == 1) {
               Globals.textScreen.fireReleased(Globals.fireFrames);
            }
            // Reset on every fire release, including outside the game screen.
            Globals.fireFrames = 0;
            break;
         default:
            break;
      }
   }

   /**
    * Only sets the flag; the run loop sees it, then clears the display, releases resources and
    * destroys the midlet.
    */
   public void requestExit() {
      exitRequested = true;
   }

   ampe midlet;

   public void setMidlet(ampe midlet) {
      this.midlet = midlet;
   }

   Thread thread;
   Display display;

   public void setThread(Thread thread) {
      this.thread = thread;
   }

   Level player = new Level();
   GameScreen sprites = new GameScreen();
   AngleTable tables = new AngleTable();
   ScriptManager scripts = new ScriptManager();
   Timer timer = new Timer();
   PlayerController physics = new PlayerController();
   TextScreen loader = new TextScreen();
   Menu menu = new Menu();
   FadeTransition options = new FadeTransition();
   int restartCounter = 0;
   int debugCounter = 0;
   int clipX, clipY;
   int totalHeight, totalWidth;
   int leftPadding = 0;
   int topPadding = 0;
   int width, height;
   boolean letterboxed = false;

   protected void paint(Graphics g) {
      // Only the game screen counts fire frames; keyReleased passes the count on.
      if (Globals.screenStep == 1 && Globals.fireHeld)
         Globals.fireFrames++;
      // Held keys only fire on every third frame.
      if (!Globals.leftHeld) {
         Globals.leftRepeat = false;
         restartCounter = 0;
      } else {
         // With the key held, leftRepeat is true on the first frame and every third after, for
         // example frames 0, 3 and 6.
         if (restartCounter == 0)
            Globals.leftRepeat = true;
         else Globals.leftRepeat = false;
         restartCounter++;
         if (restartCounter == 3) restartCounter = 0;
      }
      // Same three-frame repeat for the right key, counted in debugCounter.
      if (!Globals.rightHeld) {
         Globals.rightRepeat = false;
         debugCounter = 0;
      } else {
         if (debugCounter == 0)
            Globals.rightRepeat = true;
         else Globals.rightRepeat = false;
         debugCounter++;
         if (debugCounter == 3) debugCounter = 0;
      }
      // The repeat counters above still advance while paused; nothing is drawn and repaintNeeded
      // is left unset.
      if (paused) return;
      g.setFont(Globals.smallFont);
      // Adds 0x10 to each of the three low bytes per frame and restarts at 0x606060 once it passes
      // 0x00ff0000.
      if (Globals.tempCount > 0x00ff0000)
         Globals.tempCount = 0x00606060;
      else Globals.tempCount += 0x00101010;
      // The first paint clears the whole clip to black. When letterboxed it moves the origin to
      // the padding and clips to the view, so later drawing uses view coordinates. Setting
      // repaintNeeded lets run start updating.
      if (firstPaint) {
         if (letterboxed) {
            clipX = g.getClipX();
            clipY = g.getClipY();
            totalWidth = g.getClipWidth();
            totalHeight = g.getClipHeight();
            g.setColor(0x00000000);
            g.fillRect(0, 0, totalWidth, totalHeight);
            g.translate(leftPadding, topPadding);
            g.setClip(0, 0, Globals.viewWidth, Globals.viewHeight);
            clipX = 0;
            clipY = 0;
            totalWidth = Globals.viewWidth;
            totalHeight = Globals.viewHeight;
         } else {
            clipX = g.getClipX();
            clipY = g.getClipY();
            totalWidth = g.getClipWidth();
            totalHeight = g.getClipHeight();
            g.setColor(0x00000000);
            g.fillRect(0, 0, totalWidth, totalHeight);
         }
         firstPaint = false;
         frameStartTime = System.currentTimeMillis();
         repaintNeeded = true;

      } else {
         // The view translation and clip are set again on each paint; the splash step skips them,
         // so its images and full-screen clears use real screen coordinates.
         if (letterboxed && Globals.screenStep != 2) {
            g.translate(leftPadding, topPadding);
            g.setClip(0, 0, Globals.viewWidth, Globals.viewHeight);
         }
         // The bar is drawn without frame throttling. Each 10 points of scoreBase add one black
         // block barWidth/12 wide, spaced barWidth/10 apart; for example, scoreBase 35 with
         // barWidth 176 draws 3 blocks 14 wide at x 0, 17 and 34.
         if (Globals.levelDone) {
            // Progress bar between levels:
            int barWidth = Globals.viewWidth;
            int barY = Globals.viewHeight - 34;
            g.setColor(Globals.colorLight);
            g.fillRect(0, 0, barWidth, barY + 34);
            g.setColor(Globals.colorDark);
            g.fillRect(0, barY - 16, barWidth, 32);
            g.setColor(Globals.colorShadow);
            g.fillRect(0, barY - 14, barWidth, 28);
            g.setColor(0x00000000);
            for (int i = 0; i < Globals.scoreBase / 10; i++) {
               g.fillRect(i * (barWidth / 10), barY - 12,
                       barWidth / 12, 24);
            }
            g.setColor(Globals.colorLight);
            g.drawString(Globals.input.title, barWidth / 2,
                    barY - 8, Graphics.TOP | Graphics.HCENTER);
            Globals.textScreen.drawMenu(g, Globals.levelIndex);
         } else {
            // Sleeps for the rest of frameDelay; for example, a delay of 50 with 20 ms elapsed
            // sleeps 30. fps is then computed from the whole frame, skipping a zero-length frame
            // to avoid dividing by zero.
            currentTime = System.currentTimeMillis();
            long elapsed = currentTime - frameStartTime;
            if (elapsed < Globals.frameDelay) {
               try { // Keep a steady frame rate:
                  this.thread.sleep(Globals.frameDelay - elapsed);
               } catch (Exception ex) {
               }
               currentTime = System.currentTimeMillis();
            }
            currentTime = System.currentTimeMillis();
            if (currentTime - frameStartTime != 0)
               fps = 1000 / (int) (currentTime - frameStartTime);
            frameStartTime = currentTime;
            // Each image stays for Globals.fps * 3 paints. After the second image, or when the
            // next one is null, the menu (step 0) takes over, the images are dropped and the whole
            // screen is cleared.
            if (Globals.screenStep == 2) {
               g.drawImage(splashList[splashCount], 0, 0, Graphics.TOP | Graphics.LEFT);
               splashFps++;
               if (splashFps == Globals.fps * 3) {
                  splashFps = 0;
                  splashCount++;
                  if (splashCount == 2) {
                     Globals.screenStep = 0;
                     splashList[0] = null;
                     splashList[1] = null;
                     g.setColor(0x00000000);
                     g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                  } else if (splashList[splashCount] == null) {
                     Globals.screenStep = 0;
                     splashList[0] = null;
                     splashList[1] = null;
                     g.setColor(0x00000000);
                     g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                  }
               }
            } else if (Globals.screenStep == 1) { //Sprite Rendering:
               player.render(g);
               sprites.render(g);
               loader.drawHint(g);
               // While loadRequested is set, fadeIn is retried each frame until it returns true,
               // which triggers nextLevel.
               Globals.sound.fadeOut(g, Globals.lastSlot, 0);
               if (Globals.loadRequested) {
                  if (Globals.sound.fadeIn(g, Globals.lastSlot, Globals.charCount)) {
                     Globals.textScreen.nextLevel();
                  }
               }
               System.gc();
            } else if (Globals.screenStep == 0) {
               menu.draw(g);
               System.gc();
            }
         }
         // This lets run perform the next update. A paused paint returns before here, so resume
         // sets the flag itself.
         repaintNeeded = true;
      }
   }

   public void run() {
      // Spins without sleeping while waiting for paint to set repaintNeeded; only the paused
      // branch sleeps.
      while (!exitRequested) {
         if (Globals.levelDone) {
            // While levelDone, each pass adds advanceStage's result to scoreBase and repaints
            // synchronously, skipping pause and update handling.
            Globals.scoreBase += loader.advanceStage(Globals.levelIndex);
            repaint();
            serviceRepaints();
            continue;
         }
         if (paused) {
            try {
               thread.sleep(100);
            } catch (Exception ex) {
            }
            continue;
         }
         if (repaintNeeded) {
            if (Globals.screenStep == 1) {
               // Order matters: player physics and input come first, then the global script acts
               // on the player's animator and motion. Motion.update then sets the level origin
               // before the sprites update.
               physics.slide();
               physics.handleInput();
               physics.tick();
               scripts.globalScript.runOnTarget(player.animator, player.motion);
               player.motion.update();
               sprites.updateAll();
               if (Globals.soundEnabled) {
                  // lastSlot advances only with sound on, and paint passes it to the fades.
                  timer.advance(Globals.lastSlot);
                  Globals.lastSlot++;
               }
            } else if (Globals.screenStep == 0)
               menu.update();
            repaintNeeded = false;
            repaint();
            serviceRepaints();
         }
      }
      // Any exception in these three calls is ignored, and the calls after it are skipped.
      try {
         display.setCurrent(null);
         releaseResources();
         midlet.notifyDestroyed();
      } catch (Exception ex) {
      }
   }

   public void resume() {
      repaintNeeded = true;
      paused = false;
   }

   public void pause() {
      paused = true;
   }

   /**
    * Called only after the run loop ends.
    */
   public void releaseResources() {
      sprites = null;
      player = null;
      System.gc();
   }

   /**
    * Mirrors the visibility state into the midlet's paused flag and pauses or resumes drawing.
    */
   public void hideNotify() {
      if (firstPaint) return;
      midlet.paused = true;
      pause();
   }

   public void showNotify() {
      if (firstPaint) return;
      midlet.paused = false;
      resume();
   }

   /**
    * gameCommand only sets fireHeld and never clears it. backCommand swaps input phase to 3 in
    * state 2 and to 2 in state 3, leaves states 4 and 5 alone, then sets fireHeld. next and prev
    * swap with each other on the soft keys and pause or resume. startCommand restores gameCommand,
    * resets input to state 1 and returns to the menu.
    */
   public void handleCommand(SoftCommand command) {
      if (command == gameCommand) {
         Globals.fireHeld = true;
      } else if (command == backCommand) {
         System.out.println("Back");
         if (Globals.input.state != 4 && Globals.input.state != 5) {
            if (Globals.input.state == 2) {
               Globals.input.phase = 3;
            } else if (Globals.input.state == 3) {
               Globals.input.phase = 2;
            }
         }
         Globals.fireHeld = true;
      } else if (command == nextCommand) {
         removeSoftKey(nextCommand);
         addSoftKey(prevCommand);
         try {
            pause();
         } catch (Exception ex) {
         }
      } else if (command == prevCommand) {
         removeSoftKey(prevCommand);
         addSoftKey(nextCommand);
         try {
            resume();
         } catch (Exception ex) {
         }
      } else if (command == startCommand) {
         removeSoftKey(startCommand);
         removeSoftKey(nextCommand);
         removeSoftKey(prevCommand);
         addSoftKey(gameCommand);
         Globals.input.phase = 0;
         Globals.input.selected = 0;
         Globals.input.state = 1;
         Globals.input.started = true;
         Globals.screenStep = 0;
         if (paused) {
            try {
               resume();
            } catch (Exception ex) {
            }
         }
      }
   }

   /**
    * Commands are told apart by identity in handleCommand; type and priority are not stored.
    */
   private class SoftCommand {
      String label;

      public SoftCommand(String label, int type, int priority) {
         this.label = label;
      }
   }

}
