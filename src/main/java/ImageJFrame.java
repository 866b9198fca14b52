/*
 * Separate window that shows one image at its natural size, titled with its file name, and hides
 * itself when given no image.
 */
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.JFrame;

/** This defines its own frame to display an image.
 */

public class ImageJFrame
  extends JFrame
{
  
  private Image image;
  private ImagePanel panel = new ImagePanel(null);
  
  public ImageJFrame(Image im, String t) {
    getContentPane().add("Center",panel);
    
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    setLocation(200,100);
    placeImage(im,t);    
  }
  
  public ImagePanel getImagePanel() {
    return panel;
  }
  
  /**
   * Swaps the picture but keeps the current title, as after a transformation.
   */
  public void setImage(Image im) {
    placeImage(im,getTitle());
  }
  
  public void placeImage(Image im, String t) {
    this.setTitle(t);
    image = im;
    panel.changeImage(im);
    
    if (im == null) {
      setVisible(false);
      return;
    }
    
    // Sized from the image, then pack refits to the panel's preferred size, which changeImage just
    // set from the same image.
    int rows = im.getHeight(this);
    int cols = im.getWidth(this);
    setSize(new Dimension(cols,rows));
    pack();
    setVisible(true);
    repaint();
  }
  
}
