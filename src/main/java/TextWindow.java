/*
 * Small window with read-only text, six rows by cols columns, under a title label and above an Ok
 * button. It appears as soon as it is built. Both Ok and the close box dispose it through
 * closeWindow.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class TextWindow extends JFrame {
  
  public TextWindow(String text, String title, int cols) {

    Container contents = getContentPane();
    setTitle(title);
    contents.add("North",new JLabel(title));
    JTextArea textArea = new JTextArea(text,6,cols);
    textArea.setEditable(false);
    contents.add("Center",textArea);
    JButton ok = new JButton("Ok");
    ok.addActionListener(new OkActionListener());
    contents.add("South",ok);
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          closeWindow();
        }
      } );
    pack();
    setVisible(true);
  }
  
  public void closeWindow() { dispose(); }

  class OkActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      closeWindow();
    }
  }
  
}
