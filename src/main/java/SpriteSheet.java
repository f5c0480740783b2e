import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    private String path;
    public int columns;
    public int rows;
    public byte halfFrameWidth;
    public byte halfFrameHeight;
    public int frameCount;
    private byte quality;
    private Image sheetImage;
    private Rect[] frames;
    public boolean loaded = false;

    public SpriteSheet(String path, int frameCount, int quality) {
        this.path = path;
        this.frameCount = frameCount;
        this.quality = (byte) quality;
        this.columns = 0;
        this.rows = 0;
        this.loaded = false;
        this.sheetImage = null;
    }

    public SpriteSheet(String path, int columns, int rows, int quality) {
        this.path = path;
        this.columns = columns;
        this.rows = rows;
        this.quality = (byte) quality;
        this.sheetImage = null;
        this.loaded = false;
    }

    public final void load(int quality) {
        if (this.quality > quality) {
            this.sheetImage = null;
            this.frames = null;
            return;
        }
        try {
            this.sheetImage = Image.createImage(this.path);
            int imageHeight = this.sheetImage.getHeight();
            int imageWidth = this.sheetImage.getWidth();
            int gridMode = 0;
            if (this.columns > 0 && this.rows > 0) {
                gridMode = 1;
            }
            if (gridMode != 0) {
                this.frameCount = this.columns * this.rows;
                this.columns = imageWidth / this.columns;
                this.rows = imageHeight / this.rows;
                this.frames = new Rect[this.frameCount];
            } else if (this.frameCount > 0) {
                this.columns = imageWidth / this.frameCount;
                this.rows = imageHeight;
                this.frames = new Rect[this.frameCount];
            } else {
                this.columns = 1;
                this.rows = imageHeight;
                this.frames = new Rect[imageWidth];
            }
            this.halfFrameWidth = (byte) (this.columns >> 1);
            this.halfFrameHeight = (byte) (this.rows >> 1);
            int index = 0;
            if (gridMode != 0) {
                int x = 0;
                int y = 0;
                while (y < imageHeight) {
                    while (x < imageWidth) {
                        if (index < this.frames.length) {
                            this.frames[index] = new Rect(x, y, x + this.columns, y + this.rows);
                        }
                        ++index;
                        x += this.columns;
                    }
                    y += this.rows;
                    x = 0;
                }
            } else {
                while (index < this.frameCount) {
                    int offset;
                    this.frames[index] = new Rect(offset = index * this.columns, 0, offset + this.columns, this.rows);
                    ++index;
                }
            }
            this.loaded = true;
            return;
        } catch (Throwable throwable) {
            this.loaded = false;
            if (throwable instanceof OutOfMemoryError) {
                GameState.releaseMemory();
            }
            return;
        }
    }

    public final void drawFrame(Graphics g, int frameIndex, int x, int y) {
        if (this.frameCount < 0) {
            g.drawRegion(this.sheetImage, 0, 0, frameIndex, this.rows, 0, x, y, 0);
            return;
        }
        Rect frame = this.frames[frameIndex];
        g.drawRegion(this.sheetImage, frame.left, frame.top, frame.width, frame.height, 0, x, y, 0);
    }
}
