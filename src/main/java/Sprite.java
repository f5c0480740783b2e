/*
 * Splits one image of animation frames into rectangles and draws single frames of it. A sprite is
 * created with a path and a layout, and setMode loads the image and cuts the frames. After that,
 * draw copies one frame region to the screen. width and height hold the grid's columns and rows
 * until setMode replaces them with the size of one frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    private String path;
    public int width;
    public int height;
    public byte anchorX;
    public byte anchorY;
    public int frameCount;
    private byte quality;
    private Image sheetImage;
    private Rect[] frames;
    public boolean loaded = false;

    /**
     * Sets width and height to 0, which makes setMode treat the image as one horizontal strip of
     * frameCount frames.
     */
    public Sprite(String path, int frameCount, int quality) {
        this.path = path;
        this.frameCount = frameCount;
        this.quality = (byte) quality;
        this.width = 0;
        this.height = 0;
        this.loaded = false;
        this.sheetImage = null;
    }

    /**
     * frameCount stays 0 here; setMode sets it to columns times rows.
     */
    public Sprite(String path, int columns, int rows, int quality) {
        this.path = path;
        this.width = columns;
        this.height = rows;
        this.quality = (byte) quality;
        this.sheetImage = null;
        this.loaded = false;
    }

    public final void setMode(int quality) {
        // When this sprite's quality is above the requested level, the image and frames are
        // dropped and nothing is loaded.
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
            if (this.width > 0 && this.height > 0) {
                gridMode = 1;
            }
            if (gridMode != 0) {
                this.frameCount = this.width * this.height;
                // With a 64x32 image of 4 columns and 2 rows, each frame is 16 by 16 and there are
                // 8 frames.
                this.width = imageWidth / this.width;
                this.height = imageHeight / this.height;
                this.frames = new Rect[this.frameCount];
            } else if (this.frameCount > 0) {
                this.width = imageWidth / this.frameCount;
                this.height = imageHeight;
                this.frames = new Rect[this.frameCount];
            } else {
                this.width = 1;
                this.height = imageHeight;
                this.frames = new Rect[imageWidth];
            }
            // The anchor is the frame centre, using integer halves, so a 17-pixel-wide frame gets
            // anchorX 8.
            this.anchorX = (byte) (this.width >> 1);
            this.anchorY = (byte) (this.height >> 1);
            int index = 0;
            if (gridMode != 0) {
                int x = 0;
                int y = 0;
                while (y < imageHeight) {
                    while (x < imageWidth) {
                        // When the image size is not an exact multiple, extra cells are skipped: a
                        // 70-pixel-wide image with 4 columns gives 17-pixel frames at x 0, 17, 34,
                        // 51 and 68, and the cell at 68 falls outside the array.
                        if (index < this.frames.length) {
                            this.frames[index] = new Rect(x, y, x + this.width, y + this.height);
                        }
                        ++index;
                        x += this.width;
                    }
                    y += this.height;
                    x = 0;
                }
            } else {
                // For a strip, frame i spans x from i*width to (i+1)*width at full height; with
                // frameCount 0 or less, no rectangles are made.
                while (index < this.frameCount) {
                    int offset;
                    this.frames[index] = new Rect(offset = index * this.width, 0, offset + this.width, this.height);
                    ++index;
                }
            }
            this.loaded = true;
            return;
        } catch (Throwable throwable) {
            this.loaded = false;
            if (throwable instanceof OutOfMemoryError) {
                GameState.handleOutOfMemory();
            }
            return;
        }
    }

    public final void draw(Graphics g, int frameIndex, int x, int y) {
        // A negative frameCount makes frameIndex a pixel width, so the region drawn is that many
        // columns from the image's left edge.
        if (this.frameCount < 0) {
            g.drawRegion(this.sheetImage, 0, 0, frameIndex, this.height, 0, x, y, 0);
            return;
        }
        Rect frame = this.frames[frameIndex];
        g.drawRegion(this.sheetImage, frame.left, frame.top, frame.width, frame.height, 0, x, y, 0);
    }
}
