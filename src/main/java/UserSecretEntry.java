/*
 * Shows a fixed-size window titled "User Secret Entry" with a "SECRET" heading, four labelled text
 * fields for users 1 to 4, and OK and CANCEL buttons. initializeComponent creates every component,
 * sets its text, and attaches an anonymous listener that forwards events to a private method for
 * that component. It then places everything by absolute pixel bounds through addComponent. main
 * sets the look and feel before constructing the frame, and the constructor makes the frame
 * visible.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class UserSecretEntry extends JFrame
{
    private JPanel contentPane;
    private JLabel jLabel1;
    private JTextField jTextField1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JTextField jTextField2;
    private JTextField jTextField3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JTextField jTextField4;
    private JButton jButton1;
    private JButton jButton2;

    /**
     * Because the constructor shows the frame, anything a caller sets afterwards, such as the
     * close operation in main, applies to a window already on screen.
     */
    public UserSecretEntry()
    {
        initializeComponent();
        setVisible(true);
    }

    private void initializeComponent()
    {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jTextField3 = new JTextField();
        jTextField4 = new JTextField();
        jButton1 = new JButton();
        jButton2 = new JButton();
        // The cast relies on the frame's default content pane being a JPanel.
        contentPane = (JPanel)this.getContentPane();

        //----------------------
        // jLabel1
        //----------------------
        jLabel1.setText("User 1:");
        //----------------------
        // jLabel2
        //----------------------
        jLabel2.setText("SECRET");
        //----------------------
        // jLabel3
        //----------------------
        jLabel3.setText("User 2:");
        //----------------------
        // jLabel4
        //----------------------
        jLabel4.setText("User 3:");
        //----------------------
        // jLabel5
        //----------------------
        jLabel5.setText("User 4:");
        //----------------------
        // jTextField1
        //----------------------
        jTextField1.setText("");
        // Pressing Enter in a text field fires an ActionEvent, and this listener passes it to the
        // private handler named after the field.
        jTextField1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jTextField1_actionPerformed(e);
            }
        });
        //----------------------
        // jTextField2
        //----------------------
        jTextField2.setText("");
        jTextField2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jTextField2_actionPerformed(e);
            }
        });
        //----------------------
        // jTextField3
        //----------------------
        jTextField3.setText("");
        jTextField3.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jTextField3_actionPerformed(e);
            }
        });
        //----------------------
        // jTextField4
        //----------------------
        jTextField4.setText("");
        jTextField4.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jTextField4_actionPerformed(e);
            }
        });
        //----------------------
        // jButton1
        //----------------------
        jButton1.setText("OK");
        // Clicking OK forwards to jButton1_actionPerformed, and CANCEL below forwards to
        // jButton2_actionPerformed in the same way.
        jButton1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton1_actionPerformed(e);
            }
        });
        //----------------------
        // jButton2
        //----------------------
        jButton2.setText("CANCEL");
        jButton2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton2_actionPerformed(e);
            }
        });
        // With no layout manager, every component must get explicit bounds through addComponent;
        // without them it would keep zero size and not appear.
        contentPane.setLayout(null);
        // Arguments are x, y, width and height in pixels relative to the content pane. Rows sit
        // about 42 px apart (y 37, 80, 122, 164), labels start at x 12 and fields at x 61 or 62.
        addComponent(contentPane, jLabel1, 12,37,39,18);
        addComponent(contentPane, jLabel2, 173,5,44,18);
        addComponent(contentPane, jLabel3, 12,80,38,18);
        addComponent(contentPane, jLabel4, 12,122,38,18);
        addComponent(contentPane, jLabel5, 12,164,41,18);
        addComponent(contentPane, jTextField1, 61,38,291,22);
        addComponent(contentPane, jTextField2, 61,80,291,22);
        addComponent(contentPane, jTextField3, 61,121,291,22);
        addComponent(contentPane, jTextField4, 62,163,291,22);
        // Both buttons share the row at y 216, below the last field, which ends at 163 + 22 = 185.
        addComponent(contentPane, jButton1, 81,216,83,28);
        addComponent(contentPane, jButton2, 216,216,83,28);
        //----------------------
        // UserSecretEntry
        //----------------------
        this.setTitle("User Secret Entry");
        // Places the window at the top-left corner of the screen.
        this.setLocation(new Point(0, 0));
        // The fixed 390x300 size has to hold the rightmost field edge (62 + 291 = 353) and the
        // button bottoms (216 + 28 = 244), plus the window decorations.
        this.setSize(new Dimension(390, 300));
    }

    /** Add Component Without a Layout Manager (Absolute Positioning) */
    private void addComponent(Container container, Component c, int x, int y, int width, int height)
    {
        // Bounds are set before the component is added; with a null layout they are its final
        // position and size.
        c.setBounds(x,y,width,height);
        container.add(c);
    }

    private void jTextField1_actionPerformed(ActionEvent e)
    {
    }

    private void jTextField2_actionPerformed(ActionEvent e)
    {
    }

    private void jTextField3_actionPerformed(ActionEvent e)
    {
    }

    private void jTextField4_actionPerformed(ActionEvent e)
    {
    }

    private void jButton1_actionPerformed(ActionEvent e)
    {
    }

    private void jButton2_actionPerformed(ActionEvent e)
    {
    }

    /**
     * main entry of the class.
     */
    public static void main(String[] args)
    {
        // These calls affect only frames and dialogs created afterwards, so they must come before
        // the UserSecretEntry constructor.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        try
        {
            // The look and feel is loaded by class name. If that class is missing or unsupported
            // on the running JVM, an exception is thrown and caught below.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)
        {
            // A failure is only printed, and the program goes on with the default look and feel.
            System.out.println("Failed loading L&F: ");
            System.out.println(e);
        }
        // Constructing the frame shows it, and the Swing event thread keeps the process alive
        // while it is open. Closing it ends the program.
        UserSecretEntry userSecretEntry1 = new UserSecretEntry();
        userSecretEntry1.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }



}
