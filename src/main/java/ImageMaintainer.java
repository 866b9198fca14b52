/*
 * Holds one opened image in three forms: the drawable Image, a pixel map that the transformations
 * edit, and a thumbnail for the handler's rows. Each transformation changes the map, then
 * formImage rebuilds the Image from it and pushes it to the panel and thumbnail. A copy of the
 * first map is kept so restore can undo all edits. The static helpers pick a file with a dialog
 * and load it fully before returning.
 */
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

/** An ImageMaintainer represents a file on the harddisk which is an image.
 * Each ImageMaintainer represents the image in multiple ways for
 * manipulation.
 */

public class ImageMaintainer {
  
  private Image image; // this is used for drawing
  private String fileName;
  private ImagePanel imagePanel; // useful only for ImageProducer
  private ImageMap imageMap;  // the image decomposed into an array of pixels
  private ThumbnailPanel thumbnail;
  private ImageHandler imageHand;
  private ImageMap originalMap; // keep for restoring
  
  public ImageMaintainer(Image im, String fileName, ImageHandler imageHand) {
    image = im;
    this.fileName = fileName;
    this.imageHand = imageHand;
    thumbnail = new ThumbnailPanel(im,fileName,imageHand);
    imagePanel = new ImagePanel(image);
    // The map is sized height rows by width columns; the panel acts as image observer here and
    // later as the image factory.
    imageMap = new ImageMap(image,
      image.getHeight(imagePanel),
      image.getWidth(imagePanel));
    originalMap = imageMap.copy();
  }
  
  public Image getImage() {
    return image;
  }
  
  public ImagePanel getImagePanel() {
    return imagePanel;
  }
  
  public String getFileName() {
    return fileName;
  }
  
  public ImageMap getImageMap() {
    return imageMap;
  }
  
  public ThumbnailPanel getThumbnail() {
    return thumbnail;
  }
  
  /**
   * Loads the path as a file: URL; the toolkit loads in the background, so the MediaTracker wait
   * blocks until loading is done. Returns null on a bad URL or an interrupted wait.
   */
  public static Image getImage(String f, JFrame jframe) {
    
    Image image = null;
    
    try {
      image = jframe.getToolkit().getImage(new URL("file:" + f));
    } catch (MalformedURLException e) {
      System.err.println("Bad URL!");
      return null;
    }
    MediaTracker tracker = new MediaTracker(jframe);
    tracker.addImage(image, 0);
    try {
      tracker.waitForID(0);
    } catch (InterruptedException e) { return null; }
    return image;
  }
  
  /**
   * Shows a modal open dialog on a throwaway frame that is disposed afterwards; returns directory
   * plus file name, or null when cancelled.
   */
  public static String getImageName() {
    FileDialog fd = new FileDialog(new Frame(), "Open File",FileDialog.LOAD);
    
    fd.setVisible(true);
    fd.getOwner().dispose();
    if (fd.getFile() == null)
      return null;
    
    return fd.getDirectory() + fd.getFile();
  }
  
  /**
   * Builds a new Image from the map's pixel array, read row by row with a scan width of cols, and
   * installs it in the panel and thumbnail.
   */
  public void formImage(ImageMap map) {
    int rows = map.getRows();
    int cols = map.getCols();
    image = imagePanel.createImage
      (new MemoryImageSource(cols,rows,map.getMap(),0,cols));
    imagePanel.changeImage(image);
    thumbnail.setImage(image);
  }
  
  /**
   * Replaces red, green and blue each with 255 minus its value and keeps alpha, e.g. 0xFF102030
   * becomes 0xFFEFDFCF.
   */
  public void invert() {
    
    DirectColorModel dm = (DirectColorModel) ColorModel.getRGBdefault();
    int rows=imageMap.getRows();
    int cols=imageMap.getCols();
    int i,j;
    
    for (i=0; i<rows; i++) {
      for (j=0; j<cols; j++) {
        
        int rgb = imageMap.getPixel(i,j);
        int red = 255-(dm.getRed(rgb));
        int blue = 255-(dm.getBlue(rgb));
        int green = 255-(dm.getGreen(rgb));
        int alpha = dm.getAlpha(rgb);
        
        imageMap.setPixel(i,j,(alpha<<24)|(red<<16)|(green<<8)|blue);
      }
    }
    
    formImage(imageMap);
  }
  
  public void transpose() {
    
    int rows = imageMap.getRows();
    int cols = imageMap.getCols();
    // Rows and columns are swapped so pixel (r, c) lands at (c, r); every cell of b is written
    // below.
    ImageMap b = new ImageMap(image,cols,rows);
    
    for (int r=0; r!=rows; r++)
      for (int c=0; c!=cols; c++)
        b.setPixel(c,r,imageMap.getPixel(r,c));
    
    imageMap = b;
    formImage(imageMap);
    
  }
  
  /**
   * Mirrors top to bottom by swapping row h with row k as both move inward; with five rows, pairs
   * 0-4 and 1-3 swap and row 2 stays.
   */
  public void hreflect() {
    
    int rows = imageMap.getRows();
    int cols = imageMap.getCols();
    int k = rows-1;
    
    for (int h=0; h<k; h++, k--)
      for (int c=0; c!=cols; c++)
        imageMap.swapPixels(h,c,k,c);
    
    formImage(imageMap);
  }
  
  /**
   * Same pairing over columns, mirroring left to right.
   */
  public void vreflect() {
    
    int rows = imageMap.getRows();
    int cols = imageMap.getCols();
    int k = cols-1;
    
    for (int h=0; h<k; h++, k--)
      for (int r=0; r!=rows; r++)
        imageMap.swapPixels(r,h,r,k);
    
    formImage(imageMap);
  }
  
  public void restore() {
    // Starts again from a copy of the map saved at construction, undoing every edit at once.
    imageMap = originalMap.copy();
    formImage(imageMap);
  }
  
}
