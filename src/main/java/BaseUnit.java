/*
 * Base for timed units with a countdown. start() loads maxTicks and sets running, each tick()
 * lowers the count toward 0, and isFinished() reports when it reaches 0. stop() clears only the
 * running flag and leaves the count as it is. Subclasses supply draw().
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseUnit
{
    private int maxTicks;
    protected int ticks;
    private boolean running;
    protected Faction owner;
    protected GameMap world;
    
    public BaseUnit(final int maxTicks, final Faction owner, final GameMap world) {
        super();
        this.running = false;
        this.maxTicks = maxTicks;
        this.owner = owner;
        this.world = world;
    }
    
    public final boolean isRunning() {
        return this.running;
    }
    
    protected void start() {
        this.running = true;
        this.ticks = this.maxTicks;
    }
    
    /**
     * Counts down without going below 0 and always returns true here; subclasses can override it.
     */
    protected boolean tick() {
        if (this.ticks > 0) {
            --this.ticks;
        }
        return true;
    }
    
    protected void stop() {
        this.running = false;
    }
    
    protected final boolean isFinished() {
        if (this.ticks == 0) {
            return true;
        }
        return false;
    }
    
    public abstract void draw(final Graphics graphics);
}
