/*
 * Base for effects that count down a fixed number of ticks. start sets running and loads the timer
 * from duration; tick lowers the timer to 0 but no further, and isFinished reports 0. stop only
 * clears running, and subclasses draw themselves in paint.
 */
import javax.microedition.lcdui.Graphics;

public abstract class TimedEffect {
   private int duration;
   protected int timer;
   private boolean running = false;
   protected Path path;
   protected Map map;

   public TimedEffect(int duration, Path path, Map map) {
      this.duration = duration;
      this.path = path;
      this.map = map;
   }

   public final boolean isRunning() {
      return this.running;
   }

   protected void start() {
      this.running = true;
      this.timer = this.duration;
   }

   protected boolean tick() {
      if(this.timer > 0) {
         --this.timer;
      }

      return true;
   }

   protected void stop() {
      this.running = false;
   }

   protected final boolean isFinished() {
      return this.timer == 0;
   }

   public abstract void paint(Graphics g);
}
