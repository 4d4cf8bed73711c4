/*
 * Drives the shot game's JavaFX window from the test thread and checks it by reading labels and
 * comparing canvas snapshot pixels with the expected image files. Every scene access runs on the
 * FX application thread through fx. launch starts the application once and waits for its first
 * window, which only windowOpens examines. Each other test calls open to build a fresh shot on a
 * new Stage, then picks a background with menu, starts a round and clicks at positions taken from
 * the private randx and randy fields.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// shot の画面を JavaFX のスレッドで操作して確かめる。
class ShotTest {
	static Stage window;

	@BeforeAll
	static void launch() throws Exception {
		// main runs on its own daemon thread so it cannot block the test thread or keep the JVM
		// alive after the tests finish.
		Thread t = new Thread(() -> shot.main(new String[0]));
		t.setDaemon(true);
		t.start();
		// Polls at most 200 times with 100 ms pauses, about 20 seconds, before the assertion below
		// fails.
		for (int i = 0; i < 200 && window == null; i++) {
			Thread.sleep(100);
			try {
				// Platform.runLater throws IllegalStateException until the toolkit has started, so
				// early attempts land in the catch and the loop retries.
				window = fx(() -> Window.getWindows().isEmpty() ? null : (Stage) Window.getWindows().get(0));
			} catch (IllegalStateException notYet) {
				// ツールキットがまだ起動していない
			}
		}
		assertNotNull(window, "the window did not open");
	}

	/**
	 * Waits at most 10 seconds; an exception thrown inside c comes back wrapped in
	 * ExecutionException, and a stalled FX thread gives TimeoutException.
	 */
	static <T> T fx(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	static void act(Runnable r) throws Exception {
		fx(() -> {
			r.run();
			return null;
		});
	}

	/**
	 * Searches only the root's direct children, and get throws NoSuchElementException when no
	 * child has the type.
	 */
	static <T> T find(Stage s, Class<T> type) {
		Parent root = s.getScene().getRoot();
		return type.cast(root.getChildrenUnmodifiable().stream().filter(type::isInstance).findFirst().get());
	}

	static String text(Stage s, String prefix) {
		return s.getScene().getRoot().lookupAll(".label").stream().map(n -> ((Label) n).getText())
				.filter(t -> t.startsWith(prefix)).findFirst().get();
	}

	/**
	 * The snapshot is taken inside fx because Node.snapshot must run on the FX application thread.
	 */
	static WritableImage snapshot(Stage s) throws Exception {
		return fx(() -> find(s, Canvas.class).snapshot(null, null));
	}

	/** The canvas's pixel at (x, y) matches the image's own pixel there. */
	static boolean shows(Stage s, String image, int x, int y, int ix, int iy) throws Exception {
		// Exact ARGB equality holds only if the image is drawn unscaled with its top-left at (x -
		// ix, y - iy).
		return snapshot(s).getPixelReader().getArgb(x, y) == new Image(image).getPixelReader().getArgb(ix, iy);
	}

	shot game;
	Stage stage;

	@Test
	void windowOpens() throws Exception {
		stage = window;
		assertEquals("的当てゲーム", stage.getTitle());
		MenuBar mb = find(stage, MenuBar.class);
		assertEquals("背景変更", mb.getMenus().get(0).getText());
		assertEquals(List.of("背景：砂漠", "背景：海", "背景：雪"),
				mb.getMenus().get(0).getItems().stream().map(MenuItem::getText).toList());
		assertTrue(shows(stage, "back1.jpg", 300, 200, 300, 200));
		assertFalse(start().isDisabled());
		assertEquals("HIT:0 MISS:0", score());
	}

	// 以下は start が組み立てた新しい画面で、一つの仕事ずつ確かめる。

	void open() throws Exception {
		// Both the shot and the Stage are created on the FX thread, since a Stage cannot be built
		// elsewhere.
		game = fx(() -> new shot());
		stage = fx(() -> {
			Stage s = new Stage();
			game.start(s);
			return s;
		});
	}

	void menu(int item) throws Exception {
		act(() -> find(stage, MenuBar.class).getMenus().get(0).getItems().get(item).fire());
	}

	Button start() {
		return (Button) stage.getScene().lookup("#start");
	}

	void pressStart() throws Exception {
		act(() -> start().fire());
	}

	/** A click at (x, y) on the canvas, given to the scene as a real click would be. */
	void click(double x, double y) throws Exception {
		act(() -> {
			Canvas cv = find(stage, Canvas.class);
			// MouseEvent takes scene coordinates, so the canvas-local point is converted first.
			Point2D p = cv.localToScene(x, y);
			Event.fireEvent(cv, new MouseEvent(MouseEvent.MOUSE_CLICKED, p.getX(), p.getY(), 0, 0,
					MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, true, null));
		});
	}

	double target(String name) throws Exception {
		Field f = shot.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getDouble(game);
	}

	void hit() throws Exception {
		// The edge test counts clicks from randx to randx + 82 as hits, so + 41 is the middle of
		// that span.
		click(target("randx") + 41, target("randy") + 41);
	}

	/** A canvas point clear of the target, where the background shows. */
	int[] away() throws Exception {
		// The target spans at most 82 pixels from randx. If randx is 120, (5, 5) lies left of it;
		// if randx is 100 or less, its right edge is at most 182, well short of 595.
		return target("randx") > 100 ? new int[] {5, 5} : new int[] {595, 395};
	}

	boolean background(String image) throws Exception {
		int[] p = away();
		return shows(stage, image, p[0], p[1], p[0], p[1]);
	}

	boolean targetShown() throws Exception {
		// Canvas point (randx + 41, randy + 41) is compared with pixel (41, 41) of the image, so
		// the target must be drawn at (randx, randy).
		return shows(stage, "mato.png", (int) target("randx") + 41, (int) target("randy") + 41, 41, 41);
	}

	String score() {
		return text(stage, "HIT") + " " + text(stage, "MISS");
	}

	/** The end screen: its image at (150, 0) and dark text below it on the background. */
	void endScreen(String image) throws Exception {
		// Canvas (300, 150) against image (150, 150) puts the end image's top-left at (150, 0).
		assertTrue(shows(stage, image, 300, 150, 150, 150));
		WritableImage shot = snapshot(stage);
		int back = shot.getPixelReader().getArgb(5, 5);
		boolean text = false;
		// Any pixel on row 375 between x 170 and 399 that differs from the corner colour counts as
		// text.
		for (int x = 170; x < 400; x++) {
			text |= shot.getPixelReader().getArgb(x, 375) != back;
		}
		assertTrue(text, "no text under " + image);
		assertFalse(start().isDisabled());
		menu(1);
		assertTrue(background("back2.jpg"), "the menu stays blocked after the round");
	}

	@Test
	void menuChangesBackgroundOnlyBetweenRounds() throws Exception {
		open();
		menu(1);
		assertTrue(background("back2.jpg"));
		menu(2);
		assertTrue(background("back3.png"));
		menu(0);
		assertTrue(background("back1.jpg"));
		pressStart();
		menu(1);
		// After pressStart the menu is ignored, so back1 stays.
		assertTrue(background("back1.jpg"));
	}

	@Test
	void startDrawsTargetAndResetsCounts() throws Exception {
		open();
		menu(2);
		pressStart();
		for (int i = 0; i < 5; i++) {
			hit();
		}
		assertEquals("HIT:5 MISS:0", score());
		pressStart();
		assertEquals("HIT:0 MISS:0", score());
		assertTrue(start().isDisabled());
		assertTrue(targetShown());
		assertTrue(background("back3.png"));
	}

	@Test
	void clickOnTheTargetsEdgesHits() throws Exception {
		open();
		menu(1);
		pressStart();
		// The first click uses the saved corner; each later click reads randx and randy again
		// through target.
		double x = target("randx"), y = target("randy");
		click(x, y);
		assertEquals("HIT:1 MISS:0", score());
		assertTrue(targetShown());
		assertTrue(background("back2.jpg"));
		click(target("randx") + 82, target("randy") + 82);
		assertEquals("HIT:2 MISS:0", score());
		// Half a pixel past either edge counts as a miss.
		click(target("randx") + 82.5, target("randy"));
		click(target("randx"), target("randy") + 82.5);
		assertEquals("HIT:2 MISS:2", score());
	}

	@Test
	void clickBesideTheTargetMisses() throws Exception {
		open();
		int[] p = away();
		click(p[0], p[1]);
		hit();
		assertEquals("HIT:0 MISS:0", score(), "clicks before the start count");
		assertFalse(start().isDisabled());
		pressStart();
		click(p[0], p[1]);
		assertEquals("HIT:0 MISS:1", score());
	}

	@Test
	void fifthHitWins() throws Exception {
		open();
		pressStart();
		for (int i = 0; i < 4; i++) {
			hit();
		}
		assertTrue(start().isDisabled());
		hit();
		assertEquals("HIT:5 MISS:0", score());
		endScreen("success.png");
	}

	@Test
	void fifthMissLosesAndEndsTheRound() throws Exception {
		open();
		pressStart();
		int[] p = away();
		for (int i = 0; i < 4; i++) {
			click(p[0], p[1]);
		}
		assertTrue(start().isDisabled());
		click(p[0], p[1]);
		assertEquals("HIT:0 MISS:5", score());
		endScreen("mistake.png");
		// Once the round has ended, neither a miss nor a hit changes the counts.
		click(p[0], p[1]);
		hit();
		assertEquals("HIT:0 MISS:5", score());
	}
}
