/*
 * Main window of an image viewer that keeps up to ten loaded images as clickable thumbnails in two
 * rows of five, with a status line above them. Opening a file wraps the image in an
 * ImageMaintainer, appends its thumbnail and highlights it. The separate selectedImage frame shows
 * the highlighted image under its file name. The Image menu items and Close act on the index held
 * in highlighted. Each change to the list recomputes the rows' preferred size before pack, so the
 * window fits the thumbnails.
 */
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.border.EmptyBorder;

public class ImageHandler extends JFrame {
  
  /**
   * Status texts for the message label; NORMAL is the resting text that ErrorThread puts back
   * after each flash.
   */
  public static final String LOAD_INTERRUPTED = "Image loading interrupted";
  public static final String NORMAL = "Select or load an image";
  public static final String IMAGE_LIMIT_EXCEEDED = "Image limit exceeded";
  public static final String NO_IMAGE = "No image selected";
  
  /**
   * One viewer frame shared by all images; it is built with no image, so it starts hidden.
   */
  private ImageJFrame selectedImage = new ImageJFrame(null,null);
  
  private JMenuBar menuBar = new JMenuBar();
  private JLabel message = new JLabel(NORMAL);
  /**
   * Thumbnails of images 0 to 4 sit in topImages and 5 to 9 in bottomImages, and rows stacks the
   * two vertically.
   */
  Box topImages = new Box(BoxLayout.X_AXIS);
  Box bottomImages = new Box(BoxLayout.X_AXIS);
  Box rows = new Box(BoxLayout.Y_AXIS);
  
  /**
   * Images in display order; only the first numberImages slots are in use, and highlighted indexes
   * them or is -1 when nothing is selected.
   */
  private ImageMaintainer[] images = new ImageMaintainer[10];
  private int numberImages = 0;
  private int highlighted = -1;
  /**
   * Lets the inner listener classes pass the frame itself, since this inside them names the
   * listener.
   */
  private ImageHandler thisHandler = this;
  
  public static void main(String[] args) {
    new ImageHandler();
  }
  
  public ThumbnailPanel getHighlighted() {
    if (highlighted == -1)
      return null;
    return images[highlighted].getThumbnail();
  }
  
  /**
   * Appends after the last image and highlights it; indices 0 to 4 go to the top row and 5 onward
   * to the bottom, so the sixth image starts the second row.
   */
  public void addImage(ImageMaintainer im) {
    
    if (numberImages == 10)
      flashMessage("There is no room to add an image");
    
    images[numberImages] = im;
    if (numberImages <= 4)
      topImages.add(im.getThumbnail(), "title");
    else
      bottomImages.add(im.getThumbnail(), "title");
    
    // The highlight is set before the count goes up, so it names the slot just filled.
    highlighted = numberImages;
    numberImages++;
    // Must run before pack, which lays out from the rows' preferred size.
    setPreferredSizeOfBox();
    pack();
    
    repaint();
    
  }
  
  /**
   * Removes the highlighted image while keeping both rows in array order: once the array shifts
   * down, old index 5 becomes index 4, so its thumbnail must end the top row.
   */
  public void removeImage() {
    
    // nothing to do
    if (numberImages == 0)
      return;
    
    if (highlighted == -1)
      return;
    
    // remove it
    if (highlighted < 5)
      topImages.remove(images[highlighted].getThumbnail());
    else
      bottomImages.remove(images[highlighted].getThumbnail());
    
    // move one from bottom to top
    if (highlighted < 5 && numberImages >= 6) {
      // Example: with seven images and index 2 removed, image 5's thumbnail leaves the bottom row
      // and is appended to the top, giving rows of five and one.
      bottomImages.remove(images[5].getThumbnail());
      topImages.add(images[5].getThumbnail());
    }
    
    // compress array
    for (int i=highlighted+1; i!=numberImages; i++) {
      // Shifts each later entry down one place, from highlighted+1 up to the old count.
      images[i-1] = images[i];
    }
    
    numberImages--;
    // If the last image was removed the highlight steps back, e.g. three images with index 2
    // removed leaves highlighted 1; removing the only image leaves -1.
    if (highlighted == numberImages)
      highlighted--;
    
    if (highlighted != -1) {
      ImageMaintainer it = images[highlighted];
      selectedImage.placeImage(it.getImage(), it.getFileName());
    } else
      selectedImage.placeImage(null, null);
    
    setPreferredSizeOfBox();
    pack();
    setVisible(true);
    repaint();
  }
  
  /**
   * Puts the status label on top and the thumbnail rows, with ten-pixel side margins, in the
   * center. Adds the File, Image and Help menus, then shows the window.
   */
  public ImageHandler() {
    
    setTitle("Image Handler");
    
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    
    // With no images yet this gives the empty size: two thumbnail widths by 100.
    setPreferredSizeOfBox();
    rows.add(topImages);
    rows.add(bottomImages);
    rows.setBorder(new EmptyBorder(0,10,0,10));
    
    for (int c=0; c!=images.length; c++)
      images[c] = null;
    
    JMenu file = new JMenu("File");
    JMenuItem fileOpen = new JMenuItem("Open");
    JMenuItem fileClose = new JMenuItem("Close");
    JMenuItem fileExit = new JMenuItem("Exit");
    fileOpen.addActionListener(new OpenActionListener());
    fileClose.addActionListener(new CloseActionListener());
    fileExit.addActionListener(new ExitActionListener());
    file.add(fileOpen);
    file.add(fileClose);
    file.addSeparator();
    file.add(fileExit);
    menuBar.add(file);
    
    // for transformation
    JMenu im = new JMenu("Image");
    JMenuItem inv = new JMenuItem("Invert");
    JMenuItem trans = new JMenuItem("Transpose");
    JMenuItem href = new JMenuItem("Horizontally Reflect");
    JMenuItem vref = new JMenuItem("Vertically Reflect");
    JMenuItem rest = new JMenuItem("Restore");
    inv.addActionListener(new InvertActionListener());
    trans.addActionListener(new TransActionListener());
    href.addActionListener(new HRefActionListener());
    vref.addActionListener(new VRefActionListener());
    rest.addActionListener(new RestActionListener());
    im.add(inv);
    im.add(trans);
    im.add(href);
    im.add(vref);
    im.addSeparator();
    im.add(rest);
    menuBar.add(im);
    
    // for help
    JMenu help = new JMenu("Help");
    JMenuItem showHelp = new JMenuItem("Show help");
    showHelp.addActionListener(new HelpActionListener());
    help.add(showHelp);
    menuBar.add(help);
    
    getContentPane().add(message,"North");
    getContentPane().add(rows,"Center");
    setJMenuBar(menuBar);
    
    pack();
    setVisible(true);
    
  }
  
  /**
   * Returns at once; the started thread sets the text and later resets it itself.
   */
  public void flashMessage(String m) {
    ErrorThread thread = new ErrorThread(this, m);
    thread.start();
  }
  
  public void setMessage(String m) {
    message.setText(m);
    repaint();
  }
  
  /**
   * Shows the error, sleeps two seconds, then restores NORMAL; an interrupt only cuts the wait
   * short.
   */
  static class ErrorThread extends Thread {
    String error;
    private final ImageHandler handler;
    
    public ErrorThread(final ImageHandler handler, String er) {
      this.handler = handler;
      error = er;
    }
    
    public void run() {
      handler.setMessage(error);
      try {
        sleep(2000);
      } catch (InterruptedException e) {
      }
      handler.setMessage(NORMAL);
    }
  }
  
  class OpenActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      
      // Refuses once all ten slots are full, before any dialog appears.
      if (numberImages == 10) {
        flashMessage(IMAGE_LIMIT_EXCEEDED);
        return;
      }
      
      // A cancelled dialog gives a null name, and then nothing is added.
      String fileName = ImageMaintainer.getImageName();
      Image im = ImageMaintainer.getImage(fileName, selectedImage);
      
      if (fileName == null)
        return;
      addImage(new ImageMaintainer(im, fileName, thisHandler));
      selectedImage.placeImage(im, fileName);
    }
    
  }
  
  public class CloseActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      removeImage();
    }
  }
  
  public class ExitActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      System.exit(0);
    }
  }
  
  /**
   * Finds the clicked thumbnail's index by a linear search from 0 and highlights it; the search
   * expects tp to be one of the stored thumbnails.
   */
  public void highlightThumbnail(final ThumbnailPanel tp) {
    highlighted = 0;
    while (images[highlighted].getThumbnail() != tp)
      highlighted++;
    highlightThumbnail();
  }
  
  /**
   * Points the viewer at the highlighted image or hides it for -1, then repaints so thumbnail
   * labels pick up the red highlight.
   */
  public void highlightThumbnail() {
    if (highlighted != -1) {
      ImageMaintainer it = images[highlighted];
      selectedImage.placeImage(it.getImage(), it.getFileName());
    } else
      selectedImage.placeImage(null, null);
    repaint();
  }
  
  /**
   * Width is 70 pixels for each thumbnail in the top row, never less than two. Height is the
   * tallest thumbnail of each non-empty row plus 12, with 15 more between the rows.
   */
  public void setPreferredSizeOfBox() {
    
    if (numberImages == 0) {
      int w = ThumbnailPanel.SIZE + ThumbnailPanel.WIDTH_PADDING;
      rows.setPreferredSize(new Dimension(2*w,100));
      return;
    }
    
    // E.g. seven images give 70 times 5 = 350; three give 210.
    int w = (ThumbnailPanel.SIZE + ThumbnailPanel.WIDTH_PADDING)
             * Math.min(numberImages, 5);
    
    // calculate thumbnail (maximum) height on top
    int h1 = images[0].getThumbnail().newGetHeight();
    int m = Math.min(numberImages, 5);
    for (int i=1; i!=m; i++)
      h1 = Math.max(h1, images[i].getThumbnail().newGetHeight());
    h1 += 12;
    
    // calculate thumbnail (maximum) height on bottom
    int h2 = 0;
    // With five or fewer images the loop never runs and h2 stays 0, so no bottom-row height is
    // added.
    for (int i=5; i<Math.max(numberImages,5); i++)
      h2 = Math.max(h2, images[i].getThumbnail().newGetHeight());
    if (h2 != 0)
      h2 += 12;
    
    // Keeps the window at least 140 pixels wide, even with one image.
    int minWidth = 2 * (ThumbnailPanel.SIZE + ThumbnailPanel.WIDTH_PADDING);
    rows.setPreferredSize(new Dimension(Math.max(minWidth,w),
      h1+ 15 + h2));
    
  }
  
  /**
   * Each Image menu listener transforms the highlighted image in place and hands the result to the
   * viewer, keeping its title. With nothing highlighted it flashes NO_IMAGE.
   */
  class InvertActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      
      if (highlighted != -1) {
        images[highlighted].invert();
        selectedImage.setImage(images[highlighted].getImage());
        repaint();
      } else
        flashMessage(NO_IMAGE);
    }
    
  }
  
  class TransActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      
      if (highlighted != -1) {
        images[highlighted].transpose();
        selectedImage.setImage(images[highlighted].getImage());
        repaint();
      } else
        flashMessage(NO_IMAGE);
    }
    
  }
  
  class HRefActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      
      if (highlighted != -1) {
        images[highlighted].hreflect();
        selectedImage.setImage(images[highlighted].getImage());
        repaint();
      } else
        flashMessage(NO_IMAGE);
    }
    
  }
  
  class VRefActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      
      if (highlighted != -1) {
        images[highlighted].vreflect();
        selectedImage.setImage(images[highlighted].getImage());
        repaint();
      } else
        flashMessage(NO_IMAGE);
    }
    
  }
  
  class RestActionListener implements ActionListener {
    
    public void actionPerformed(ActionEvent e) {
      
      if (highlighted != -1) {
        images[highlighted].restore();
        selectedImage.setImage(images[highlighted].getImage());
        repaint();
      } else
        flashMessage(NO_IMAGE);
    }
    
  }
  
  /**
   * Opens a TextWindow 60 columns wide with usage text.
   */
  class HelpActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String helps =
       ("To load a new picture, use menu File item open."
        +" You can load .jpeg files and .gif files."
        +"\n\n" +
        "To close a picture, highlight it and use menu File item close."
        +"\n\n"
        + "To terminate the application, use either the close box"
        + " or menu File item Exit."
        + "\n\n" +
        "In menu Image, you can use the following items, on the currently"
        + " highlighted picture."
        +"\n    Invert "
        +"\n    Transpose "
        +"\n    Horizontally Reflect, "
        +"\n    Vertically Reflect "
        + "\nwhich perform obvious transformations on the highlighted picture."
        +"\nThis item restores the original picture:"
        +"\n    Restore");
      new TextWindow(helps,"Image Help",60);
    }
  }
}
