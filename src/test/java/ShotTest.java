import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// shot の画面を JavaFX のスレッドで操作して確かめる。
class ShotTest {
	static Stage window;

	@BeforeAll
	static void launch() throws Exception {
		Thread t = new Thread(() -> shot.main(new String[0]));
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 200 && window == null; i++) {
			Thread.sleep(100);
			try {
				window = fx(() -> Window.getWindows().isEmpty() ? null : (Stage) Window.getWindows().get(0));
			} catch (IllegalStateException notYet) {
				// ツールキットがまだ起動していない
			}
		}
		assertNotNull(window, "the window did not open");
	}

	static <T> T fx(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	static <T> T find(Stage s, Class<T> type) {
		Parent root = s.getScene().getRoot();
		return type.cast(root.getChildrenUnmodifiable().stream().filter(type::isInstance).findFirst().get());
	}

	static String text(Stage s, String prefix) {
		return s.getScene().getRoot().lookupAll(".label").stream().map(n -> ((Label) n).getText())
				.filter(t -> t.startsWith(prefix)).findFirst().get();
	}

	/** The canvas's pixel at (x, y) matches the image's own pixel there. */
	static boolean shows(Stage s, String image, int x, int y, int ix, int iy) throws Exception {
		WritableImage shot = fx(() -> find(s, Canvas.class).snapshot(null, null));
		return shot.getPixelReader().getArgb(x, y) == new Image(image).getPixelReader().getArgb(ix, iy);
	}

	@Test
	void windowOpens() throws Exception {
		Stage s = window;
		assertEquals("的当てゲーム", s.getTitle());
		MenuBar mb = find(s, MenuBar.class);
		assertEquals("背景変更", mb.getMenus().get(0).getText());
		assertEquals(List.of("背景：砂漠", "背景：海", "背景：雪"),
				mb.getMenus().get(0).getItems().stream().map(MenuItem::getText).toList());
		assertTrue(shows(s, "back1.jpg", 300, 200, 300, 200));
		assertFalse(((Button) s.getScene().lookup("#start")).isDisabled());
		assertEquals("HIT:0", text(s, "HIT"));
		assertEquals("MISS:0", text(s, "MISS"));
	}
}
