/*
 * Tests the image handler end to end by clicking its menu items on the event thread and checking
 * the visible results: thumbnails in the two rows, the highlighted thumbnail, the shown image
 * frame and its pixels, and the status label. Each test builds a fresh handler, writes small PNGs
 * into a temporary folder, and answers the modal File > Open dialog from a helper thread. It finds
 * windows by type among all open windows. After each test it disposes every window, so leftover
 * frames cannot be found by the next test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the image handler through its menu items under a real display (Xvfb), answering the
 * File > Open dialog as a user would.
 */
public class ImageHandlerTest {
  
  /**
   * Distinct pixel values written into the test PNGs, so every position can be checked after a
   * transform.
   */
  private static final int A = 0x80102030, B = 0xFFFF0000, C = 0xFF00FF00,
    D = 0xFF0000FF, E = 0xFFFFFFFF, F = 0xFF000000;
  /** The same pixels inverted: each colour channel 255 minus itself, alpha kept. */
  private static final int NOT_A = 0x80EFDFCF, NOT_B = 0xFF00FFFF, NOT_C = 0xFFFF00FF,
    NOT_D = 0xFFFFFF00, NOT_E = 0xFF000000, NOT_F = 0xFFFFFFFF;
  
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  
  private ImageHandler handler;
  private int pngs;
  
  @Before
  public void start() throws Exception {
    // The handler is built on the event thread and is waited for, so its frame exists before the
    // test body runs.
    SwingUtilities.invokeAndWait(() -> handler = new ImageHandler());
  }
  
  @After
  public void disposeWindows() {
    for (Window w : Window.getWindows())
      w.dispose();
  }
  
  @Test
  public void startShowsMenusAndPrompt() {
    JMenuBar bar = handler.getJMenuBar();
    assertTrue(handler.isShowing());
    assertEquals("File", bar.getMenu(0).getText());
    assertEquals("Image", bar.getMenu(1).getText());
    assertEquals("Help", bar.getMenu(2).getText());
    assertEquals(ImageHandler.NORMAL, message());
    assertNull(shownFrame());
  }
  
  @Test
  public void openShowsImageAndFillsRowsOfFive() throws Exception {
    File file = png(3, 2, A, B, C, D, E, F);
    open(file);
    assertEquals(1, handler.topImages.getComponentCount());
    assertSame(handler.topImages.getComponent(0), handler.getHighlighted());
    assertEquals(file.getPath(), shownFrame().getTitle());
    // One 3x2 image: the rows keep the two-thumbnail width; a 60x40 thumbnail, plus 12 and 15.
    assertEquals(140, handler.rows.getPreferredSize().width);
    assertEquals(40 + 12 + 15, handler.rows.getPreferredSize().height);
    
    // Five more opens make six images: the top row holds five, and the sixth starts the bottom row
    // and takes the highlight.
    for (int i=1; i!=6; i++)
      open(file);
    assertEquals(5, handler.topImages.getComponentCount());
    assertEquals(1, handler.bottomImages.getComponentCount());
    assertSame(handler.bottomImages.getComponent(0), handler.getHighlighted());
    // Five thumbnails, each 70 wide, fill the top row, and the second row adds another 40+12 to
    // the height.
    assertEquals(5*70, handler.rows.getPreferredSize().width);
    assertEquals(40 + 12 + 15 + 40 + 12, handler.rows.getPreferredSize().height);
    
    // A thumbnail with no image still paints.
    new ThumbnailPanel(null, "none", handler).paint(
      new BufferedImage(70, 75, BufferedImage.TYPE_INT_ARGB).getGraphics());
  }
  
  @Test
  public void openPastTenImagesFlashesLimitAndAddsNothing() throws Exception {
    File file = png(1, 1, A);
    for (int i=0; i!=10; i++)
      open(file);
    // This click is made directly rather than through open: no thread is started to answer a
    // dialog, because at the limit the test expects none to appear.
    click(0, 0);
    assertEquals(ImageHandler.IMAGE_LIMIT_EXCEEDED, awaitMessage(ImageHandler.IMAGE_LIMIT_EXCEEDED));
    assertEquals(5, handler.topImages.getComponentCount());
    assertEquals(5, handler.bottomImages.getComponentCount());
  }
  
  @Test
  public void cancelledOpenAddsNothing() throws Exception {
    // A null file makes the answering thread hide the dialog without choosing a file, which the
    // handler treats as a cancel.
    open(null);
    assertEquals(0, handler.topImages.getComponentCount());
    assertNull(handler.getHighlighted());
    assertNull(shownFrame());
  }
  
  @Test
  public void clickingThumbnailHighlightsAndShowsIt() throws Exception {
    File first = png(1, 1, A);
    open(first);
    open(png(1, 1, B));
    select(0);
    assertSame(handler.topImages.getComponent(0), handler.getHighlighted());
    assertEquals(first.getPath(), shownFrame().getTitle());
    
    // Closing the image's frame hides only it; clicking a thumbnail shows it again.
    ImageJFrame frame = shownFrame();
    // The closing event is sent on the event thread, as the window's close button would send it.
    SwingUtilities.invokeAndWait(() ->
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    assertNull(shownFrame());
    assertTrue(handler.isShowing());
    select(1);
    // The same frame object comes back, so closing it only hid the frame.
    assertSame(frame, shownFrame());
  }
  
  @Test
  public void closeReflowsRowsAndMovesHighlight() throws Exception {
    File[] files = new File[7];
    for (int i=0; i!=7; i++) {
      files[i] = png(1, 1, A);
      open(files[i]);
    }
    // Closing the second image moves the sixth up to the top row; the third is highlighted.
    select(1);
    click(0, 1);
    assertEquals(5, handler.topImages.getComponentCount());
    assertEquals(1, handler.bottomImages.getComponentCount());
    assertEquals(files[2].getPath(), shownFrame().getTitle());
    assertSame(handler.topImages.getComponent(1), handler.getHighlighted());
    
    // Closing the last image highlights the new last one.
    select(5);
    click(0, 1);
    assertEquals(0, handler.bottomImages.getComponentCount());
    assertEquals(files[5].getPath(), shownFrame().getTitle());
    assertSame(handler.topImages.getComponent(4), handler.getHighlighted());
    
    // The five remaining images are closed one by one, which empties both rows.
    for (int i=0; i!=5; i++)
      click(0, 1);
    assertNull(handler.getHighlighted());
    assertNull(shownFrame());
    // Close with no image left does nothing.
    click(0, 1);
    assertEquals(0, handler.topImages.getComponentCount());
  }
  
  @Test
  public void imageMenuTransformsAndRestoresHighlightedImage() throws Exception {
    open(png(3, 2, A, B, C, D, E, F));
    // Invert changes the loaded map in place, so Restore shows whether the original was kept.
    click(1, 0);
    assertShown(3, NOT_A, NOT_B, NOT_C, NOT_D, NOT_E, NOT_F);
    // Item 3 reverses each row, which gives C B A over F E D.
    click(1, 3);
    assertShown(3, NOT_C, NOT_B, NOT_A, NOT_F, NOT_E, NOT_D);
    // Item 1 turns the 3x2 image into a 2x3 one whose rows are C F, B E and A D.
    click(1, 1);
    assertShown(2, NOT_C, NOT_F, NOT_B, NOT_E, NOT_A, NOT_D);
    // Item 2 reverses the order of the rows, which gives A D, B E, C F.
    click(1, 2);
    assertShown(2, NOT_A, NOT_D, NOT_B, NOT_E, NOT_C, NOT_F);
    // Item 5, Restore, brings back the pixels and the width of the file as it was first loaded.
    click(1, 5);
    assertShown(3, A, B, C, D, E, F);
  }
  
  @Test
  public void imageMenuWithNoImageFlashesNoImageSelected() throws Exception {
    for (int item : new int[] {0, 1, 2, 3, 5}) {
      click(1, item);
      // The message changes only for a short time, so the test polls for it and then for its
      // return to NORMAL.
      assertEquals(ImageHandler.NO_IMAGE, awaitMessage(ImageHandler.NO_IMAGE));
      assertEquals(ImageHandler.NORMAL, awaitMessage(ImageHandler.NORMAL));
    }
  }
  
  @Test
  public void showHelpOpensImageHelpAndOkClosesOnlyIt() throws Exception {
    click(2, 0);
    TextWindow help = showing(TextWindow.class);
    assertEquals("Image Help", help.getTitle());
    // The OK button is child 2 of the help window's content pane.
    JButton ok = (JButton) help.getContentPane().getComponent(2);
    SwingUtilities.invokeAndWait(ok::doClick);
    assertFalse(help.isDisplayable());
    assertTrue(handler.isShowing());
  }
  
  @Test
  public void exitEndsTheProgramWithStatusZero() throws Exception {
    // Exit runs in a child JVM, so that ending the program does not end the test JVM. The child's
    // output is passed through to this process.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
      System.getProperty("java.class.path"), ClickExit.class.getName()).inheritIO().start();
    try {
      assertTrue("File > Exit left the program running", p.waitFor(30, TimeUnit.SECONDS));
      assertEquals(0, p.exitValue());
    } finally {
      // The child is destroyed in every case, so a hung child cannot outlive the test.
      p.destroyForcibly();
    }
  }
  
  /** Run in a JVM of its own by exitEndsTheProgramWithStatusZero: starts the program, clicks Exit. */
  public static class ClickExit {
    public static void main(String[] args) throws Exception {
      ImageHandler handler = new ImageHandler();
      SwingUtilities.invokeAndWait(() -> handler.getJMenuBar().getMenu(0).getItem(3).doClick());
    }
  }
  
  private void click(int menu, int item) throws Exception {
    SwingUtilities.invokeAndWait(() -> handler.getJMenuBar().getMenu(menu).getItem(item).doClick());
  }
  
  /**
   * Clicks the thumbnail of the image at index.
   */
  private void select(int index) throws Exception {
    Component tp = index < 5 ? handler.topImages.getComponent(index)
      : handler.bottomImages.getComponent(index - 5);
    // A single click at (5,5) is dispatched on the event thread, so the thumbnail's listeners run
    // as if the user had clicked.
    SwingUtilities.invokeAndWait(() -> tp.dispatchEvent(
      new MouseEvent(tp, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
  }
  
  /**
   * Clicks File > Open and answers its file dialog with file, or cancels it when file is null.
   */
  private void open(File file) throws Exception {
    // click blocks inside invokeAndWait while the modal dialog is open, so a second thread has to
    // answer it. The thread checks every 200 ms until the dialog is showing, then waits 200 ms
    // more before it sets the file and hides the dialog.
    Thread answer = new Thread(() -> {
      try {
        FileDialog fd = null;
        while (fd == null) {
          Thread.sleep(200);
          fd = showing(FileDialog.class);
        }
        Thread.sleep(200);
        if (file != null) {
          // The directory is given with a trailing separator, so it joins directly onto the file
          // name.
          fd.setDirectory(file.getParent() + File.separator);
          fd.setFile(file.getName());
        }
        fd.setVisible(false);
      } catch (InterruptedException e) {
      }
    });
    answer.start();
    click(0, 0);
    // Joining makes sure the dialog has been answered before the caller's assertions run.
    answer.join();
  }
  
  private File png(int width, int height, int... argb) throws Exception {
    BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    // The pixels are read row by row with scan width equal to width, so argb must hold
    // width*height values.
    im.setRGB(0, 0, width, height, argb, 0, width);
    // The counter gives each PNG a new name within the test's temporary folder.
    File file = folder.newFile(++pngs + ".png");
    ImageIO.write(im, "png", file);
    return file;
  }
  
  private String message() {
    // Child 0 of the content pane is taken to be the status label.
    return ((JLabel) handler.getContentPane().getComponent(0)).getText();
  }
  
  private String awaitMessage(String expected) throws InterruptedException {
    // Checks up to 40 times at 100 ms intervals, about 4 seconds in all. It returns the current
    // text even on timeout, so a failed assertion shows what was actually displayed.
    for (int i=0; i!=40 && !message().equals(expected); i++)
      Thread.sleep(100);
    return message();
  }
  
  private ImageJFrame shownFrame() {
    return showing(ImageJFrame.class);
  }
  
  private static <T extends Window> T showing(Class<T> type) {
    // Returns the first window of the given type that is showing, or null if there is none.
    for (Window w : Window.getWindows())
      if (type.isInstance(w) && w.isShowing())
        return type.cast(w);
    return null;
  }
  
  private void assertShown(int width, int... argb) throws InterruptedException {
    Image im = shownFrame().getImagePanel().getImage();
    // Width and height of -1 grab the whole image, and forceRGB returns pixels in the default ARGB
    // model, so they compare directly with the constants.
    PixelGrabber grabber = new PixelGrabber(im, 0, 0, -1, -1, true);
    grabber.grabPixels();
    assertEquals(width, grabber.getWidth());
    assertArrayEquals(argb, (int[]) grabber.getPixels());
  }
}
