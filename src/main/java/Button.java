/*
 * Describes one on-screen button: a rectangle, an optional sprite icon, an optional label and a
 * command code. The icon and text constructors derive the rectangle from the icon id and
 * Screen.sizeClass through layout(). The three-argument constructor takes a given
 * rectangle instead. paint draws a tiled frame, then the icon and/or label, then a highlight frame
 * when selected. contains serves hit testing, and execute dispatches the command code to GameMenu,
 * MenuScreen, Battle and TextEntry, changing GameState.state for some codes.
 */
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Graphics;

public class Button {
   /**
    * Screen rectangle used for drawing and hit testing; layout() fills it from the icon id, and it
    * stays null after the no-argument constructor.
    */
   private Rect bounds;
   int command;

   /**
    * Sprite id of the icon. paint treats any value not above 0 as no icon and centres the label
    * instead; that covers the -1 set by the text constructor and the default 0 left by the
    * three-argument constructor.
    */
   private int iconId;
   private String text;
   private boolean selected = false;
   private boolean overlay = false;

   public Button(int iconId, int command) {
      this.iconId = iconId;
      // An empty label makes paint skip the text, so icon-only buttons draw just the sprite.
      this.text = "";
      this.command = command;

      layout();
   }

   public Button(String text, int command) {
      this.text = text;
      this.iconId = -1;
      this.command = command;

      layout();
   }

   public Button(String text, Rect bounds, int command) {
      this.text = text;
      this.bounds = bounds;
      this.command = command;
   }

   /**
    * A softkey drawn over the play screen: sprite 50 time, 51 stasis, 52 bomber, 53 back, which
    * stand for keys 17, 7, 9 and 18; a tap on it runs that key (CommandQueue.tap).
    */
   public Button(int iconId, Rect bounds) {
      this.iconId = iconId;
      this.text = "";
      this.bounds = bounds;
      this.command = new int[] { 17, 7, 9, 18 }[iconId - 50];
      this.overlay = true;
   }

   /**
    * Lights a softkey while its key is held.
    */
   public final void update() {
      this.selected = Screen.keyStates[this.command];
   }

   public final void paint(Graphics g) {
      if(this.overlay) {
         Draw.drawSprite(g, this.iconId, 0, this.bounds.left, this.bounds.top);
         if(this.selected) {
            Draw.drawSprite(g, Draw.IMG_SOFTKEY_LIGHT, 0, this.bounds.left, this.bounds.top);
         }
         return;
      }

      int x = bounds.left;
      int y = bounds.top;

      // Index of the last tile row and column. A 28-pixel-high rectangle gives h = 1, so two rows
      // of corner tiles are drawn. A height under 14 gives -1, and no tiles are drawn at all.
      int h = bounds.height / 14 - 1;
      int w = bounds.width / 14 - 1;

      // background frame built from 14px tiles: corners, edges and fill
      for(int i = 0; i <= h; i++) {
         int x0 = x;

         // With w = 4 (a 70-pixel-wide button) the top row reads corner, three edge tiles, corner.
         // Interior rows use the side tiles at j = 0 and j = w, with fill tiles between.
         for(int j = 0; j <= w; j++) {
            if(i == 0 && j == 0) {
               Draw.drawSprite(g, Draw.IMG_BTN_UL, 0, x, y);
            } else if(i == 0 && j == w) {
               Draw.drawSprite(g, Draw.IMG_BTN_UR, 0, x, y);
            } else if(i == h && j == 0) {
               Draw.drawSprite(g, Draw.IMG_BTN_DL, 0, x, y);
            } else if(i == h && j == w) {
               Draw.drawSprite(g, Draw.IMG_BTN_DR, 0, x, y);
            } else if(i == 0) {
               Draw.drawSprite(g, Draw.IMG_BTN_U, 0, x, y);
            } else if(i == h) {
               Draw.drawSprite(g, Draw.IMG_BTN_D, 0, x, y);
            } else if(j == 0) {
               Draw.drawSprite(g, Draw.IMG_BTN_L, 0, x, y);
            } else if(j == w) {
               Draw.drawSprite(g, Draw.IMG_BTN_R, 0, x, y);
            } else {
               Draw.drawSprite(g, Draw.IMG_BTN_MID, 0, x, y);
            }

            // Every cell advances by the size of the corner sprite, so all frame tiles are stepped
            // as if they shared its size.
            x += Draw.getWidth(Draw.IMG_BTN_UL);
         }

         // Restore the row start before moving down one tile row.
         x = x0;
         y += Draw.getHeight(Draw.IMG_BTN_UL);
      }

      int textX;
      int textY;
      // Only a positive icon id draws the sprite. The icon is centred by subtracting half its
      // sprite size from the rectangle centre.
      if(this.iconId > 0) {
         textX = this.bounds.left + (this.bounds.right - this.bounds.left) / 2
            - Draw.getWidth(this.iconId) / 2;
         textY = this.bounds.top + (this.bounds.bottom - this.bounds.top) / 2
            - Draw.getHeight(this.iconId) / 2;

         // Icons 139 and 140 are pushed left instead, half an icon width in from the left edge,
         // leaving room for a label to their right.
         if (iconId == 139 || iconId == 140) {
            textX = this.bounds.left + Draw.getWidth(this.iconId) / 2;
         }

         // draw sprite
         Draw.drawSprite(g, this.iconId, 0, textX, textY);

         if(!this.text.equalsIgnoreCase("")) {
            // draw text
            textX = bounds.left + (Draw.getWidth(this.iconId) << 1);
            Text.drawString(g, text, textX, textY, 1, 0);
         }
      } else {
         // Without an icon, the label is centred in both axes from the measured text width and
         // line height.
         textX = bounds.left + (bounds.right - bounds.left) / 2
                 - Text.stringWidth(text) / 2;
         textY = bounds.top + (bounds.bottom - bounds.top) / 2
                 - Text.lineHeight() / 2;
         Text.drawString(g, text, textX, textY, 1, 0);
      }

      // The highlight is laid over the finished button on the same tile grid but with no fill
      // sprite, so the face and label stay visible.
      if(selected) {
         x = bounds.left;
         y = bounds.top;
         h = bounds.height / 14 - 1;
         w = bounds.width / 14 - 1;

         // highlight frame, edges only
         for(int i = 0; i <= h; i++) {
            int x0 = x;

            for(int j = 0; j <= w; j++) {
               if(i == 0 && j == 0) {
                  Draw.drawSprite(g, Draw.IMG_BTN_UL_LIGHT, 0, x, y);
               } else if(i == 0 && j == w) {
                  Draw.drawSprite(g, Draw.IMG_BTN_UR_LIGHT, 0, x, y);
               } else if(i == h && j == 0) {
                  Draw.drawSprite(g, Draw.IMG_BTN_DL_LIGHT, 0, x, y);
               } else if(i == h && j == w) {
                  Draw.drawSprite(g, Draw.IMG_BTN_DR_LIGHT, 0, x, y);
               } else if(i == 0) {
                  Draw.drawSprite(g, Draw.IMG_BTN_U_LIGHT, 0, x, y);
               } else if(i == h) {
                  Draw.drawSprite(g, Draw.IMG_BTN_D_LIGHT, 0, x, y);
               } else if(j == 0) {
                  Draw.drawSprite(g, Draw.IMG_BTN_L_LIGHT, 0, x, y);
               } else if (j == w) {
                  Draw.drawSprite(g, Draw.IMG_BTN_R_LIGHT, 0, x, y);
               }

               x += Draw.getWidth(Draw.IMG_BTN_UL_LIGHT);
            }

            x = x0;
            y += Draw.getHeight(Draw.IMG_BTN_UL_LIGHT);
         }

      }
   }
    
   /**
    * Chooses bounds from the icon id for the current layout mode; each mode has its own sizes,
    * such as 28-pixel squares in mode 0. Modes other than 0, 1 and 2 leave bounds unchanged. Rect
    * arguments go left, top, right, bottom, and each far edge is written as the near edge plus a
    * size.
    */
   private void layout() {
      switch(Screen.sizeClass) {
      case 0:
         switch(this.iconId) {
         case 82:
         case 83:
         case 84:
         case 85:
         case 86:
         case 87:
            // Icons 82 to 87 stack vertically 31 pixels apart. For example, icon 84 gets top 3 + 2
            // * 31 = 65 and bottom 93, spanning x 5 to 33.
            this.bounds = new Rect(5, 3 + (this.iconId - 82) * 31, 33,
               3 + (this.iconId - 82) * 31 + 28);
            return;
         case 113:
            // Icons 113 and 114 are 70 wide and each is centred in one half of the screen width.
            // With width 240, (120 - 70) / 2 = 25 puts 113 at 25 to 95 and 114 at 145 to 215.
            this.bounds = new Rect((Screen.width / 2 - 70) / 2,
               Screen.width - 14, (Screen.width / 2 - 70) / 2 + 70,
               Screen.width - 14 + 28);
            return;
         case 114:
            this.bounds = new Rect(Screen.width / 2
                  + (Screen.width / 2 - 70) / 2, Screen.width - 14,
               Screen.width / 2 + (Screen.width / 2 - 70) / 2 + 70,
               Screen.width - 14 + 28);
            return;
         case 115:
            this.bounds = new Rect(Screen.width - 30,
               Screen.height - 30, Screen.width - 30 + 28,
               Screen.height - 30 + 28);
            return;
         case 139:
            this.bounds = new Rect(5, Screen.height - 30, 82,
               Screen.height - 30 + 28);
            return;
         case 140:
            this.bounds = new Rect(Screen.width / 2, Screen.height - 30,
               Screen.width / 2 + 56, Screen.height - 30 + 28);
            return;
         default:
            // Any other icon id, including the -1 of text buttons, gets the bottom-left slot.
            this.bounds = new Rect(3, Screen.height - 30, 80,
               Screen.height - 30 + 28);
            return;
         }
      case 1:
         switch(this.iconId) {
         case 82:
         case 83:
         case 84:
         case 85:
         case 86:
         case 87:
            // In this mode the six icons stack 89 pixels apart from y 0, each 84 high.
            this.bounds = new Rect(5, (this.iconId - 82) * 89, 89,
               (this.iconId - 82) * 89 + 84);
            return;
         case 113:
            this.bounds = new Rect((Screen.width / 2 - 140) / 2,
               Screen.width + 20, (Screen.width / 2 - 140) / 2 + 140,
               Screen.width + 20 + 56);
            return;
         case 114:
            this.bounds = new Rect(Screen.width / 2
                  + (Screen.width / 2 - 140) / 2,
               Screen.width + 20,
               Screen.width / 2 + (Screen.width / 2 - 140) / 2 + 140,
               Screen.width + 20 + 56);
            return;
         case 115:
            this.bounds = new Rect(Screen.width - 150, Screen.height - 80,
               Screen.width - 150 + 140, Screen.height - 80 + 70);
            return;
         default:
            this.bounds = new Rect(5, Screen.height - 80, 103,
               Screen.height - 80 + 70);
            return;
         }
      case 2:
         switch(this.iconId) {
         case 82:
         case 83:
         case 84:
         case 85:
         case 86:
         case 87:
            int rowLeft;
            // In mode 2 they form one centred row. Six 89-pixel slots take 534 pixels, so with
            // width 640 the row starts at i = 53 and icon 83 spans 142 to 226.
            this.bounds = new Rect((rowLeft = (Screen.width - 534) / 2)
                  + (this.iconId - 82) * 89, 5, rowLeft + (this.iconId - 82) * 89 + 84, 89);
            return;
         case 113:
            // The pair sits 80 pixels above the bottom, each shifted 70 pixels toward the centre
            // compared with the mode 1 positions.
            this.bounds = new Rect((Screen.width / 2 - 140) / 2 + 70,
               Screen.height - 80,
               (Screen.width / 2 - 140) / 2 + 140 + 70,
               Screen.height - 80 + 56);
            return;
         case 114:
            this.bounds = new Rect(Screen.width / 2
                  + (Screen.width / 2 - 140) / 2 - 70,
               Screen.height - 80,
               Screen.width / 2 + (Screen.width / 2 - 140) / 2 + 140
                  - 70,
               Screen.height - 80 + 56);
            return;
         case 115:
            this.bounds = new Rect(Screen.width - 150, Screen.height - 80,
               Screen.width - 150 + 140, Screen.height - 80 + 70);
            return;
         default:
            this.bounds = new Rect(5, Screen.height - 80, 159,
               Screen.height - 80 + 70);
         }
      default:
      }
   }

   public final boolean isSelected() {
      return this.selected;
   }

   public final void setSelected(boolean selected) {
      this.selected = selected;
      // Selecting (not deselecting) a button while GameState.state holds this particular
      // value also calls GameMenu.deselectItems().
      if(GameState.state == -133431255 && selected) {
         GameMenu.deselectItems();
      }

   }

   public final boolean contains(int x, int y) {
      return this.bounds.containsXY(x, y);
   }

   /**
    * Runs the action for the command code; codes that no case lists do nothing.
    */
   public final void execute() {
      switch (this.command) {
         case 117:
            GameMenu.previousPage();
            return;
         case 118:
            GameMenu.nextPage();
            return;
         case 119:
            MenuScreen.build();
            TextEntry.reset();
            return;
         case 120:
            MenuScreen.upgradeSelected();
            return;
         case 121:
            // Command 121 moves between screen states. From one state it goes to GameMenu's back state;
            // from the two others it returns to that first state, after clearing MenuScreen or
            // releasing Battle. TextEntry.reset runs afterwards whatever the starting
            // state.
            if(GameState.state == -133431255) {
               GameState.state = GameMenu.getBackState();
            } else if (GameState.state == 402653348) {
               GameState.state = -133431255;
               MenuScreen.clear();
               GameMenu.deselectButtons();
            } else if (GameState.state == 402653349) {
               GameState.state = -133431255;
               Battle.release();
            }

            TextEntry.reset();
            return;
         case 128:
            MenuScreen.resetUpgrades();
            TextEntry.reset();
            return;
         case 122:
            if(GameState.state == 402653349) {
               Battle.release();
               GameState.startGame(Battle.levelIndex, 0,
                  Battle.factors, Battle.pageIndex);
            }
         default:
      }
   }

   public final Rect getBounds() {
      return this.bounds;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public Button() {
   }

   /**
    * Returns the local device's Bluetooth address through the JSR-82 LocalDevice singleton.
    */
   public static String getBluetoothAddress2() throws javax.bluetooth.BluetoothStateException {
      return LocalDevice.getLocalDevice().getBluetoothAddress();
   }
}
