/*
 * Runs a JavaFX target-shooting game on a 600x400 canvas. The start button begins a round, and
 * each canvas click is checked against an 82-pixel square whose top-left corner is at (randx,
 * randy). A round ends after five hits or five misses. The handlers share state through fields:
 * Start gates both the menu and clicks, bg chooses which of three backgrounds every redraw uses,
 * and count and misscount feed the HIT and MISS labels through DrawScore. The button sets Start
 * and the result screens clear it.
 */
import java.util.Random;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class shot extends Application{
	Random rand = new Random();
	/**
	 * These first values place the target before any hit, at an x from 0 to 517 and a y from 0 to
	 * 317; after each hit, x is drawn again from 0 to 417 instead.
	 */
	private double randx = rand.nextInt(518);
	private double randy = rand.nextInt(318);
	private int count =0;
	private int misscount =0;
	private Canvas cv;
	private Image back1;
	private Image back2;
	private Image back3;
	private Button start = new Button("スタート");
	private MenuBar mb = new MenuBar();
	/**
	 * Holds 1, 2 or 3 to select back1, back2 or back3, so that jadgdrawcanvas repeats the menu's
	 * choice on every later redraw.
	 */
	private int bg = 1;
	/**
	 * Equals 1 only while a round runs; btEventHandler sets it and successdrawCanvas or
	 * mistakedrawCanvas clears it.
	 */
	private int Start =0;
	private Label[] hitlb = new Label[2];

	public shot(){
		cv = new Canvas(600,400);
		back1 = new Image("back1.jpg");
		back2 = new Image("back2.jpg");
		back3 = new Image("back3.png");
	}

	public void start(Stage stage) throws Exception {
		// メニュー内容の設定
		mb.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY, null, null)));
		Menu menu = new Menu("背景変更");
		MenuItem sabakuItem = new MenuItem("背景：砂漠");
		MenuItem seaItem = new MenuItem("背景：海");
		MenuItem snowItem = new MenuItem("背景：雪");
		sabakuItem.setId("sabaku");
		seaItem.setId("sea");
		snowItem.setId("snow");
		mb.getMenus().add(menu);
		ObservableList<MenuItem> menuItems = menu.getItems();
		menuItems.add(sabakuItem);
		menuItems.add(seaItem);
		menuItems.add(snowItem);
		// イベントリスナの登録
		mnEventHandler meh = new mnEventHandler();
		sabakuItem.addEventHandler(ActionEvent.ANY, meh);
		seaItem.addEventHandler(ActionEvent.ANY, meh);
		snowItem.addEventHandler(ActionEvent.ANY, meh);
		// canvasの描画
		back1drawcanvas();
		// ラベル１
    ImageView imv = new ImageView("juu.png");
    Font lablefont = new Font("HGSoeiKakupoptai",30);
    Font hitlblfont = new Font("HGSoeiKakupoptai",30);
		Label lb = new Label("10回以内に5つの的を射貫け！");
		lb.setGraphic(imv);
		lb.setFont(lablefont);
		lb.setContentDisplay(ContentDisplay.LEFT);

		// ボタン
		start.setDisable(false);
		start.setId("start");
		start.setPrefSize(100,80);
		btEventHandler btEH = new btEventHandler();
		start.addEventHandler(ActionEvent.ANY, btEH);
		// イベントリスナの登録
		clikEventHandler ceh = new clikEventHandler();
		cv.addEventHandler(MouseEvent.ANY,ceh);
		// ラベル２
		hitlb[0] = new Label("HIT:"+count);
		hitlb[1] = new Label("MISS:"+misscount);
		hitlb[0].setPrefSize(150,80);
		hitlb[1].setPrefSize(150,80);
		hitlb[0].setFont(hitlblfont);
		hitlb[1].setFont(hitlblfont);

		// レイアウト
		GridPane gp = new GridPane();
		gp.add(lb, 0, 0);
		gp.add(start, 0, 1);
		gp.add(hitlb[0], 0, 2);
		gp.add(hitlb[1], 0, 3);

	  VBox vb = new VBox();
	  ObservableList<Node> children = vb.getChildren();
		children.add(mb);
		children.add(cv);
		children.add(gp);
		vb.setBackground(null);
		Scene sc = new Scene(vb);
		sc.setFill(Color.LIGHTSALMON);
		stage.setScene(sc);
		stage.setTitle("的当てゲーム");
		stage.setWidth(600);
		stage.setHeight(700);
		stage.show();
	}
	//スコアの描画
	private void DrawScore(){
		hitlb[0].setText("HIT:"+count);
		hitlb[1].setText("MISS:"+misscount);
	}
	// メニューイベントハンドラの内部クラス
	private class mnEventHandler implements EventHandler<ActionEvent>{
		public void handle(ActionEvent e){
			// Menu picks are ignored during a round, so the background stays fixed while the
			// target is on screen.
			if(Start!=1){
				Object src = e.getTarget();
				String id = ((MenuItem)src).getId();
				//背景１を描く
				if (id.equals("sabaku")){
					bg = 1;
					back1drawcanvas();
				}
				//背景２を描く
				if (id.equals("sea")){
					bg = 2;
					back2drawcanvas();
				}
				//背景３を描く
				if (id.equals("snow")){
					bg = 3;
					back3drawcanvas();
				}
			}
		}
	}

	// ボタンイベントハンドラの内部クラス
	private class btEventHandler implements EventHandler<ActionEvent>{
		public void handle(ActionEvent e){
			Object src = e.getTarget();
			String id = ((Button)src).getId();
			// Start is set before the id is checked, so it becomes 1 whichever button fires this
			// handler.
			Start =1;
			// スタートボタンを押したとき
			if (id.equals("start")){
					// The target is drawn, then the counts are reset and the labels show them.
					drawCanvas();
					//ボタンを無効にする
					start.setDisable(true);
					// The reset is needed because the click handler stops accepting clicks once
					// either count reaches 5, so without it the next round would ignore every
					// click.
					if(count != 0){
						count = 0;
					}
					if(misscount != 0){
						misscount = 0;
					}
					DrawScore();
			}
		}
	}
	// 画面クリックイベントハンドラの内部クラス
	private class clikEventHandler implements EventHandler<MouseEvent> {
		public void handle(MouseEvent e) {
			EventType<? extends MouseEvent> et = e.getEventType();
			double mx = e.getX();
			double my = e.getY();
			// The hit box is 82 pixels square from the target's corner; a target at (100, 50)
			// accepts x from 100 to 182 and y from 50 to 132.
			double mrx = randx + 82;
			double mby = randy + 82;
			// Clicks count only while a round runs: before the first start, and once either count
			// reaches 5, the canvas ignores them until the start button resets both.
			if(Start==1 && count<5 && misscount<5){
				// The handler is registered for MouseEvent.ANY, so presses and moves reach this
				// point but only MOUSE_CLICKED is judged; the other events just refresh the
				// labels.
				if(et == MouseEvent.MOUSE_CLICKED && (mx<=mrx && mx>=randx)
																					&& (my<=mby && my>=randy)){
					//的をクリックした場合。
					randx = rand.nextInt(418);
					randy = rand.nextInt(318);
					drawCanvas();
					count();
					//ボタンを無効にする
					start.setDisable(true);
					//Successを描く。
					if(count == 5){
						successdrawCanvas();
						start.setDisable(false);
					}
				}else if(et == MouseEvent.MOUSE_CLICKED && (mx>=mrx || mx<=randx
																					|| my>=mby || my<=randy)){
					//的以外をクリックした場合の処理。
					misscount();
					start.setDisable(true);
					// Ends the round after the fifth miss in the same way as the fifth hit.
					if(misscount == 5){
						mistakedrawCanvas();
						start.setDisable(false);
					}
				}
					// Runs for every mouse event during a round, including moves, so the labels
					// always match the counts.
					DrawScore();
				}
			}
		}
	private void back1drawcanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		gc.drawImage(back1,0,0);
	}

	// canvasの背景を描く。
	private void back2drawcanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		gc.drawImage(back2,0,0);
	}

	// canvasの背景を描く。
	private void back3drawcanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		gc.drawImage(back3,0,0);
	}
  	//ゲーム、クリックイベントの場合のキャンバス背景の描写
	private void jadgdrawcanvas(){
		// bg is only ever set to 1, 2 or 3 by the menu, so exactly one background is drawn.
		if(bg == 1){
			back1drawcanvas();
		}
		if(bg == 2){
			back2drawcanvas();
		}
		if(bg == 3){
			back3drawcanvas();
		}
	}

	// Canvasに画像を描く。
	private void drawCanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		Image img = new Image("mato.png");
		// The background is redrawn first so the target at its previous position is erased before
		// the new one appears.
		jadgdrawcanvas();
		gc.drawImage(img, randx, randy);
	}
		//Canvasに画像を描く。
	private void successdrawCanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		jadgdrawcanvas();
		Image iosc = new Image("success.png");
		// The result image sits at the top of the canvas and the text at y 390, just above the
		// canvas's 400-pixel bottom edge.
		gc.drawImage(iosc, 150, 0);
		gc.setFont(new Font("HGSoeiKakupoptai",45));
		gc.fillText("SUCCESS!!",170,390);
		// Clearing Start stops the click handler and lets the menu change backgrounds again until
		// the next start.
		Start = 0;
	}
	//Canvasに画像を描く。
	private void mistakedrawCanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		jadgdrawcanvas();
		Image ioms = new Image("mistake.png");
		gc.drawImage(ioms, 150, 0);
		gc.setFont(new Font("HGSoeiKakupoptai",45));
		gc.fillText("MISTAKE!!",170,390);
		Start = 0;
	}
	private void count(){
		count++;
	}
	private void misscount(){
		misscount++;
	}
	public static void main(String[] args) {
		// launch creates an instance through the public no-argument constructor, which loads the
		// background images, and then calls start on the JavaFX application thread.
		Application.launch(args);
	}
}
