/*
 * Panel that paints one image at its top-left corner and takes that image's size as its preferred
 * size; a null image leaves the size as it was.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/** This class defines a JPanel used to display an image.
 */

public class ImagePanel
  extends JPanel
{
  
  private Image image;
  
  public ImagePanel(Image im) {
    
    image = im;
    if (im == null)
      return;
    int rows = image.getHeight(this);
    int cols = image.getWidth(this);
    setPreferredSize(new Dimension(cols,rows));
  }
  
  public Image getImage() {
    return image;
  }
  
  public void paint(Graphics g) {
    g.drawImage(image,0,0,this);
  }
  
  /**
   * Unlike the constructor, this also sets the current size and repaints, so a panel already on
   * screen resizes at once.
   */
  public void changeImage(Image im) {
    image = im;
    if (im == null)
      return;
    int rows = image.getHeight(this);
    int cols = image.getWidth(this);
    
    Dimension d = new Dimension(cols,rows);
    setPreferredSize(d);
    setSize(d);
    
    repaint();
  }
  
}
