/*
 * Shows a window where a typed web address is fetched and its raw text is shown line by line.
 * Pressing Go or Enter in the address field both reach actionPerformed, which queues a load on the
 * single loader thread, so loads run one after another in order. That thread reads the page and
 * sends each change of the window to the Swing event thread with invokeLater. The event thread's
 * queue keeps the clearing, the appended lines and the final scroll in order. A bad address or a
 * failed read shows a yellow message at the bottom instead.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class MyBrowser extends JFrame implements ActionListener {

	private JTextField addressField = new JTextField(30);
	private JTextArea documentArea = new JTextArea();
	private JLabel messageLabel = new JLabel();
	// Pages are read here, one load at a time, so a slow address never freezes the window.
	final ExecutorService loader = Executors.newSingleThreadExecutor();
	
	
	public MyBrowser() {
		
		super();
		
		
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		setTitle("MyBrowser");
		
		JButton goButton = new JButton("Go!");
		goButton.addActionListener(this);
		JLabel addressLabel = new JLabel("Adress:");
		addressField.addActionListener(this);
		addressField.setEditable(true);
		documentArea.setEditable(false);
		
		JScrollPane scrollpane = new JScrollPane(documentArea);
		
		
		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		northPanel.add(addressLabel);
		northPanel.add(addressField);
		northPanel.add(goButton);
		
		
		messageLabel.setOpaque(true);
		messageLabel.setBackground(Color.YELLOW);
		// Hidden until a load fails; each new load hides it again.
		messageLabel.setVisible(false);
		
		
		
		contentPane.add(northPanel, BorderLayout.NORTH);
		contentPane.add(scrollpane, BorderLayout.CENTER);
		contentPane.add(messageLabel, BorderLayout.SOUTH);
		
		setSize(600,600);
		
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e)
	{	
		// The text is read here on the event thread, so edits made while the load waits don't
		// change which address it fetches.
		String typed = addressField.getText();
		// The load runs on the loader thread and hands each change of the window back to the
		// event thread.
		loader.execute(() -> {
		// MalformedURLException is a kind of IOException, so its catch must stay first or it would
		// show the not-found text; an address with no protocol, such as example.com, fails at new
		// URL and lands there.
		try {
			SwingUtilities.invokeLater(() -> {
				messageLabel.setVisible(false);
				documentArea.setText("");
			});
			URL address = new URL(typed);
			
			// An address without a real host counts as malformed
			if(address.getHost().equals("") || address.getHost().trim().equals("http://"))
				throw new MalformedURLException();
			
			try (BufferedReader in = new BufferedReader(new InputStreamReader(address.openStream()))) {
			
				String line;
				
				// readLine drops line endings, so each appended line gets a newline back.
				while ( (line = in.readLine()) != null)
				{
					String shown = line;
					SwingUtilities.invokeLater(() -> {
						documentArea.append(shown);
						documentArea.append("\n");
					});
					
				}
			}
			// This is queued after every append, so the view jumps to the top once the whole page
			// is in.
			SwingUtilities.invokeLater(() -> documentArea.setCaretPosition(0));
	   }
		catch(MalformedURLException x) {
			SwingUtilities.invokeLater(() -> {
				messageLabel.setText("Skriv in en korrekt utformad webb-adress!");
				messageLabel.setVisible(true);
			});
		}
		catch(IOException x) {
			SwingUtilities.invokeLater(() -> {
				messageLabel.setText("Sidan du vill se kunde inte hittas! Prova med en annan adress!");
				messageLabel.setVisible(true);
			});
		}
		});
	}
	
	public static void main(String[] args) {
		
		new MyBrowser();
		
	}

}
