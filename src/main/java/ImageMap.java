/*
 * Holds an image's pixels as a flat int array indexed r*cols+c. The constructor fills it once
 * through PixelGrabber, and the get, set and swap methods read and write that same array. getMap
 * hands out the live array, so writes through it change this map, while copy gives a separate
 * array.
 */
import java.awt.Image;
import java.awt.image.PixelGrabber;

/** An ImageMap holds an image decomposed into an array of pixels in the
 * default ARGB model, row-major with scan width cols.
 */

public class ImageMap {
  
  private int rows;
  private int cols;
  private int[] map;
  
  /**
   * Grabs the image's pixels into a rows by cols map. Pixels that lie outside the image stay 0,
   * so a map of the image's size turned on its side can be built too.
   */
  public ImageMap(Image image, int rows, int cols) {
    this(rows, cols, new int[rows*cols]);
    // Scan width cols matches the map's row length, so grabbed row r starts at index r*cols.
    PixelGrabber grabber = new PixelGrabber(image,0,0,cols,rows,map,0,cols);
    try {
      grabber.grabPixels();
    } catch (InterruptedException e) {
    }
  }
  
  private ImageMap(int rows, int cols, int[] map) {
    this.rows = rows;
    this.cols = cols;
    this.map = map;
  }
  
  public int getRows() {
    return rows;
  }
  
  public int getCols() {
    return cols;
  }
  
  public int[] getMap() {
    return map;
  }
  
  public int getPixel(int r, int c) {
    // For example, in a 3-column map, pixel (1,2) is at 1*3+2 = 5; c is not checked against cols.
    return map[r*cols+c];
  }
  
  public void setPixel(int r, int c, int argb) {
    map[r*cols+c] = argb;
  }
  
  public void swapPixels(int r1, int c1, int r2, int c2) {
    int p = getPixel(r1,c1);
    setPixel(r1,c1,getPixel(r2,c2));
    setPixel(r2,c2,p);
  }
  
  /**
   * Returns an independent copy, so changing one map leaves the other as it was.
   */
  public ImageMap copy() {
    return new ImageMap(rows, cols, map.clone());
  }
  
}
