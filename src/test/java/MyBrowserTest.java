/*
 * Tests MyBrowser against a local HTTP server that is started on a free loopback port before each
 * test and serves two fixed text pages, with 404 for any other path. Setup finds the address
 * field, Go button, text area and message label by searching the window's component tree. Each
 * test sets an address, triggers Enter or a click on the event thread, and waits for the browser's
 * loader and the event queue before checking the text, caret and message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MyBrowserTest {

	/**
	 * The pages mix "\n" and "\r\n" line endings, and one lacks a final newline.
	 */
	private static final Map<String, String> PAGES = Map.of(
			"/one", "first\nsecond\nthird",
			"/two", "fourth\r\nfifth\n");

	// "/two" is held back until the gate opens, and is not found if it stays shut for five seconds.
	private final CompletableFuture<Boolean> gate = new CompletableFuture<>();
	private HttpServer server;
	private MyBrowser browser;
	private JTextField addressField;
	private JButton goButton;
	private JTextArea documentArea;
	private JLabel messageLabel;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// If the gate is not completed within five seconds, it is filled with false, so join
			// gives false and the page is treated as missing.
			String page = "/two".equals(path) && !gate.completeOnTimeout(false, 5, TimeUnit.SECONDS).join() ? null : PAGES.get(path);
			byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
			// Missing pages still send an empty body of declared length 0.
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		browser = new MyBrowser();
		addressField = find(browser, JTextField.class, field -> true);
		goButton = find(browser, JButton.class, button -> "Go!".equals(button.getText()));
		documentArea = find(browser, JTextArea.class, area -> true);
		// Takes the first label whose text is not "Adress:", which is the message label.
		messageLabel = find(browser, JLabel.class, label -> !"Adress:".equals(label.getText()));
	}

	@After
	public void tearDown() {
		browser.dispose();
		server.stop(0);
	}

	@Test
	public void loadsPagesByEnterAndByGo() throws Exception {
		load(url("/one"), addressField::postActionEvent);
		// Each line comes back ending in "\n", and caret 0 means the page is shown from the top.
		assertEquals("first\nsecond\nthird\n", documentArea.getText());
		assertEquals(0, documentArea.getCaretPosition());

		// The gate opens only once the click has returned, which a window frozen by the load never does.
		load(url("/two"), () -> {
			goButton.doClick();
			gate.complete(true);
		});
		assertEquals("fourth\nfifth\n", documentArea.getText());
		assertEquals(0, documentArea.getCaretPosition());
		assertFalse(messageLabel.isVisible());
	}

	@Test
	public void showsMessagesForBadAddresses() throws Exception {
		String malformed = "Skriv in en korrekt utformad webb-adress!";
		for (String address : new String[] {"", "file:/x"}) {
			// Both an empty address and one with a non-HTTP scheme count as malformed.
			load(address, goButton::doClick);
			assertEquals(malformed, messageLabel.getText());
			assertTrue(messageLabel.isVisible());
		}

		// Loading a real page first proves that a failed load clears the earlier text.
		load(url("/one"), goButton::doClick);
		load(url("/missing"), goButton::doClick);
		assertEquals("Sidan du vill se kunde inte hittas! Prova med en annan adress!", messageLabel.getText());
		assertTrue(messageLabel.isVisible());
		assertEquals("", documentArea.getText());
	}

	// Runs on the event thread, as a user's Enter or click does.
	private void load(String address, Runnable trigger) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			addressField.setText(address);
			trigger.run();
		});
		// Waits for the loader, then for the changes it handed to the event thread.
		browser.loader.submit(() -> {}).get();
		// The empty task runs only after every event queued before it.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Searches depth-first and returns the first match, or null if none is found.
	 */
	private static <T> T find(Container parent, Class<T> type, Predicate<T> wanted) {
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child) && wanted.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, wanted);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
