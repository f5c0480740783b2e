/*
 * Rotating sprite whose frame steps toward a requested target frame. moveTo is accepted only while
 * idle (state 4); it picks a direction and starts the turn (state 1). advance then moves one frame
 * on every second call, wrapping around the sprite's frame count, and returns to idle once the
 * target frame is reached.
 */
import javax.microedition.lcdui.Graphics;

public final class Spinner {
   private int spriteId;
   private byte targetFrame;
   private byte step;
   protected byte position;
   public byte state;
   private byte pause;

   public Spinner(Unit unit, int spriteId) {
      this.spriteId = spriteId;
      this.state = 4;
      this.targetFrame = 0;
      this.position = 0;
      this.pause = 1;
   }

   public final void reset() {
      this.state = 4;
      this.targetFrame = 0;
      this.position = 0;
      this.pause = 1;
   }

   public final boolean moveTo(byte targetFrame) {
      if(this.state == 4) {
         if(this.targetFrame != targetFrame) {
            this.state = 1;
            this.targetFrame = targetFrame;
            int half = Draw.getFrameCount(this.spriteId) >> 1;
            int delta;
            // turn the shorter way around the frame ring
            if(LicenseManager.abs(delta = targetFrame - this.position) > half) {
               if(delta <= 0) {
                  this.step = 1;
                  return false;
               }
            } else if(delta > 0) {
               this.step = 1;
               return false;
            }

            this.step = -1;
            return false;
         }

         // true means already at the target and nothing started; false both when a turn begins and
         // while one is still running.
         return true;
      } else {
         return false;
      }
   }

   public final void advance() {
      if(this.state == 1) {
         // pause goes 1, 0, then resets to 1 as the frame moves, so the sprite steps once every
         // two calls.
         if(this.pause <= 0) {
            this.pause = 1;
            this.position += this.step;
            if(this.position >= Draw.getFrameCount(this.spriteId)) {
               this.position = 0;
            } else if(this.position < 0) {
               this.position = (byte)(Draw.getFrameCount(this.spriteId) - 1);
            }

            if(this.position == this.targetFrame) {
               this.state = 4;
            }
         } else {
            --this.pause;
         }
      }

   }

   public final void draw(Graphics g, int x, int y) {
      Draw.drawAnchored(g, this.spriteId, this.position, x, y);
   }
}
