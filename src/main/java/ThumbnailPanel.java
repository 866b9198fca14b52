/*
 * Thumbnail of one image: drawn 60 pixels wide with height scaled to the image's aspect ratio and
 * its file name underneath, red when it is the handler's highlighted thumbnail. A click passes the
 * panel to the handler, which highlights it.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

public class ThumbnailPanel
  extends JPanel {
  
  public static final int SIZE = 60;
  public static final int WIDTH_PADDING = 10;
  
  private static Font
    labelFont = new Font("Helvetica", Font.BOLD, 9);
  
  private Image im;
  private String f;
  private ImageHandler imageHand;
  private FontMetrics labelFontMetrics;
  
  public ThumbnailPanel(Image image, String fpath,
      ImageHandler imageHand) {
    
    im = image;
    this.imageHand = imageHand;
    f = fpath;
    // Keeps only the part after the last "/", e.g. a/b/c.gif gives c.gif.
    int k = f.lastIndexOf("/");
    if (k != -1)
      f = f.substring(k+1);
    
    addMouseListener(new LocalMouseListener(this));
  }
  
  /**
   * Height for a 60-pixel width, e.g. a 400 by 300 image gives 60*300/400 = 45; with no image it
   * is square.
   */
  public int newGetHeight() {
    if (im == null)
      return SIZE;
    return SIZE*im.getHeight(this)/im.getWidth(this);
  }

  public void setImage(Image im) {
    this.im = im;
  }

  public int newGetWidth() {
    return ThumbnailPanel.SIZE;
  }
  
  public void paint(Graphics g) {
    if( labelFontMetrics == null )
      labelFontMetrics = g.getFontMetrics(labelFont);
    
    if (im != null)
      g.drawImage( im, 0, 0,newGetWidth(),newGetHeight(),
        0,0,im.getWidth(this),im.getHeight(this),this);
    
    g.setFont(labelFont);
    Color c = g.getColor();
    
    if (this == imageHand.getHighlighted())
      g.setColor(Color.RED);
    
    // Puts the label baseline just below the picture, one pixel past the font ascent.
    g.drawString(f, 0, newGetHeight() + labelFontMetrics.getAscent() + 1);
    
    g.setColor(c);
  }
  
  /**
   * Adds 10 pixels of width padding and 15 of height for the label, e.g. 70 by 60 for a 45-pixel
   * thumbnail.
   */
  public Dimension getPreferredSize() {
    int width = newGetWidth() + WIDTH_PADDING;
    return new Dimension(width, newGetHeight()+15);
  }
  
  public Dimension getMinimumSize() {
    return new Dimension(newGetWidth() + WIDTH_PADDING, newGetHeight()+15);
  }
  
  static class LocalMouseListener extends MouseInputAdapter {
    private final ThumbnailPanel panel;
    
    LocalMouseListener(final ThumbnailPanel panel) {
      this.panel = panel;
    }
    
    public void mouseClicked(MouseEvent e) {
      panel.imageHand.highlightThumbnail((ThumbnailPanel) e.getSource());
    }
  }
}
