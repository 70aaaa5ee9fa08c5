/*
 * Hosts a game streaming session: onCreate inflates the game layout and virtual gamepad, reads
 * host, port, token and start time from the launching Intent, and then either starts the session
 * or shows an error dialog. startSession starts a LocalSocketThread, configures GCGamePad with
 * server, token, surface and device audio settings, waits briefly for the local socket and then
 * starts the input thread, while a StreamingGlView is placed beneath the game layout for drawing.
 * Much of the state is static and shared with the handler, broadcast receivers, timer tasks and
 * the static scaling methods. isResumed, resumeState and pendingErrorDialog defer UI work that
 * arrives while paused until onResume. The lifecycle callbacks pause and resume the remote game
 * and its audio, post a notification while in the background, and arm 15-minute idle timers.
 */
package jp.co.kt.sangokushi.activity;

import androidx.core.app.NotificationCompat;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;

import jp.co.kt.sangokushi.base.BaseActivity;
import jp.co.kt.sangokushi.gcdongle.StreamingGlView;
import jp.co.kt.sangokushi.message.ErrorMessage;
import jp.co.kt.sangokushi.nativeInterface.GCGamePad;
import jp.co.kt.sangokushi12.R;
import jp.gcluster.app.SharedApplication;
import jp.gcluster.util.DebugLog;

/**
 * ストリーミング画面を表示するActivity。
 * 
 * ストリーミング画面表示に必要な情報はIntentに保存されている。
 */
public class StreamingModeActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set to the newest activity in onCreate; static methods such as clearScale reach the
	 * activity's views through it.
	 */
	static StreamingModeActivity instance;

	/**
	 * True from startRendering until stopStreaming or onDestroy; it selects the options menu and
	 * gates stopRendering's frame request.
	 */
	static boolean streaming = false;
	private static InputThread inputThread = null;
	private static LocalSocketThread sessionThread = null;
	private static StreamingGlView streamingView = null; // 描画(OpenGL)
	public static Surface surface = null;

	private boolean showGamepad = true;

	static String pendingMessage = null;
	private static int counter = 0;
	static int pendingErrorDialog = 0; // 0以外ならonResume時にエラーダイアログを表示する
	/**
	 * 1 after onCreate or after a stop while paused, 2 when rendering started while paused so
	 * onResume must refresh the layout, 0 once that has been handled.
	 */
	private static int resumeState = 0;
	static boolean isResumed = true; // onResumeからonPauseまでの間 true
	public String userInfo;

	/**
	 * startSession polls this before starting the input thread.
	 */
	static boolean localSocketReady = false;

	/** レイアウトの更新が必要な場合に true */
	boolean needsLayoutUpdate = false;
	private boolean active = true;
	int touchCount = 0;

	/* ------- フラグ ----- */
	boolean sessionStarted = false;
	private boolean settingsOpened = false;
	/**
	 * Armed in onPause and cancelled in onResume; startRendering treats a non-null value as a sign
	 * that the activity went into the background.
	 */
	private Timer idleTimer = null;
	/**
	 * Holds the 10-second RenderTimeoutTask armed by startRendering until stopRendering cancels
	 * it.
	 */
	private Timer renderTimer = null;
	private boolean vibrationEnabled = false;
	/**
	 * Both receivers are registered in onCreate for the stop and resume actions that the
	 * preference screen broadcasts, and are unregistered in onDestroy.
	 */
	private StopSessionReceiver stopReceiver = new StopSessionReceiver(this);
	private ResumeSessionReceiver resumeReceiver = new ResumeSessionReceiver(this);
	/**
	 * Size from the last scale step; setScale measures the next offset against it.
	 */
	private static float prevWidth;
	private static float prevHeight;
	private static float zoomFactor;
	private static int scaleMode = 0;

	/**
	 * Records the starting size of a scale gesture, so the first setScale call measures its offset
	 * from this size.
	 */
	public static void setScalePoint(float width, float height){
		prevWidth = width;
		prevHeight = height;
	}
	    
	/**
	 * Zoom and size are handled separately. A non-zero zoom updates zoomFactor and posts message
	 * 12 with a percentage label, but only while scale mode is on. A non-zero size shifts the view
	 * by half the size change, so the content stays centred: growing from 1000x600 to 1200x720
	 * gives offsets 100 and 60 at the current zoomFactor.
	 */
	public static void setScale(float zoom, float width, float height){
		if(zoom != 0 && scaleMode != 0) {
			zoomFactor = zoom;
			// A zoom of 1.5 formats as 150%.
			String sendStatus = String.format("拡大・縮小モード（%3.0f%%）", zoomFactor*100);
			Bundle data = new Bundle();
			data.putString("sendStatus", sendStatus);
			Message msg = handler.obtainMessage(12);
			msg.setData(data);
			handler.sendMessage(msg);
		}

		if((width != 0) && (height !=0)) {
			float offsetX = (width - prevWidth) / 2f;
			float offsetY = (height - prevHeight) / 2f;
			prevWidth  = width;
			prevHeight = height;

			// Needs streamingView, so it only works after startStreaming has created it.
			streamingView.setZoom(zoomFactor, offsetX, offsetY);
		}
	}
	
	/**
	 * A non-zero mode lets setScale post the zoom label; onCreate resets the mode to 0.
	 */
	public static void setScaleFlag(int mode){
		scaleMode = mode;
	}

	public static void clearScale(){
		instance.clearScalingText();
	}
	private MotionHandler touchHandler = null;

	private boolean uiShown = false;
	private boolean wasBackgrounded = false;
	private boolean connected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;

		// 	再描画処理の準備
		needsLayoutUpdate = false;
		rootLayout = new StreamingLayout(this, this);
		pendingMessage = null;

		// 	レイアウトを展開
		int layoutId = getResources().getIdentifier("sangokushi_layout", "layout", getPackageName());
		if (layoutId != 0){
			gameLayout = getLayoutInflater().inflate(layoutId, null);
		}
		else{
			gameLayout = getLayoutInflater().inflate(R.layout.sangokushi_layout, null);
		}
		rootLayout.addView(gameLayout);
		setContentView(rootLayout);

		initLayout();

		resumeState = 1;

		// 追加ボタンのIDを取得
		String[][] addButtonIds = new String[50][2];
		int buttonCount = GamePadController.fillDisplayButtons(this, rootLayout,
				gameLayout, addButtonIds);

		int[] references = new int[buttonCount];
		for (int i = 0; i < buttonCount; i++){
			references[i] = getResources().getIdentifier(addButtonIds[i][0],
					addButtonIds[i][1], getPackageName());
		}

		GamePadController.initLayoutC(references);
		// スクリーンサイズを取得
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point windowSize = new Point();
		display.getSize(windowSize);
		GamePadController.setScreenHeight(windowSize.y);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rootLayout.setKeepScreenOn(true);

		// Intentを解析
		readIntent();

		// Receiverの登録
		final IntentFilter stopFilter = new IntentFilter("jp.co.kt.sangokushi.stopStreamingSession");
		registerReceiver(stopReceiver, stopFilter);
		final IntentFilter resumeFilter = new IntentFilter("jp.co.kt.sangokushi.resumeStreamingSession");
		registerReceiver(resumeReceiver, resumeFilter);

		// The game layout has no measured height yet, so the first touch or focus change performs
		// the deferred updateLayout.
		needsLayoutUpdate = true;

		// These fields are static and outlive a previous instance, so scaling starts again at 100%
		// with scale mode off.
		zoomFactor = 1.0f;
		prevWidth  = 1f;
		prevHeight = 1f;
		scaleMode = 0;
	}

	/**
	 * Static, so the static scaling methods and the gamepad touch code can post to it. Message 12
	 * carries the zoom label under "sendStatus", and notifyHandler posts 13.
	 */
	static final Handler handler = new StreamingHandler();

	static ViewGroup rootLayout;
	static View gameLayout;
	static View overlayView;
	static NotificationManager notificationManager;

	/**
	 * Intent値を継承しストリーミングを開始する。
	 * 起動後５秒以内に開始するように制約を設けておく。
	 * 
	 * @param hostname ホスト名
	 * @param port ポート
	 * @param token セキュリティトークン
	 * @param startTime 　起動後５秒以内に開始するようにする
	 */
	private void startStreaming(String hostname, int port, String token, long startTime){
		// A launch older than five seconds is expired. With startTime 1000 and now 6001,
		// 6001-5000=1001 > 1000, so it counts as expired.
		boolean isExpired = System.currentTimeMillis()-(5*1000) > startTime;
		// Without extras, hostname and token are null, port is 0 and startTime is 0, so the
		// attempt always fails.
		boolean badAttempt = ((hostname == null) || port == 0 || token == null || isExpired);

		if (badAttempt){
			String message = ErrorMessage.getMessage();
			setDialogText(ErrorMessage.getTitle(), message);

			// A dialog needs a resumed activity, so while paused the error waits in
			// pendingErrorDialog until onResume shows it.
			if (isResumed){
				showErrorDialog();
			}
			else {
				pendingErrorDialog = 1;
			}
		} else {
			startSession(hostname, port, token);
			// rootLayout is rebuilt so that the GL view is added first and gameLayout, with the
			// gamepad, is drawn over it.
			rootLayout.removeAllViews();
			setContentView(rootLayout);

			// The static view is reused if an earlier session left one; it is built on the
			// application context.
			if (streamingView == null){
				streamingView = new StreamingGlView(SharedApplication.getInstance().getApplicationContext());
			}
			streamingView.prepare();
			rootLayout.addView(streamingView);
			rootLayout.addView(gameLayout);

			rootLayout.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE |
					View.SYSTEM_UI_FLAG_FULLSCREEN );
		}
	}

	private void readIntent(){
		// Set before the attempt, so it stays true even when the start fails.
		sessionStarted = true;
		Intent intent = this.getIntent();
		String hostname = null;
		String token = null;
		int port = 0;
		long startTime = 0;
		Bundle extras = intent.getExtras();
		if (extras != null){
			hostname = extras.getString("hostname");
			port = extras.getInt("port");
			token = extras.getString("securitytoken");
			startTime = extras.getLong("starttime");
			userInfo = extras.getString("userinfo");
		}
		startStreaming(hostname, port, token, startTime);
	}

	// パラメータ(フィールド)保存用
	private String dialogMessage = null;
	private String dialogTitle = null;
	
	private void setDialogText(String title, String message){
		dialogMessage = message;
		dialogTitle = title;
	}

	/**
	 * 一時停止／再開ボタンの入力を送信する。
	 * 
	 * @param isPause 0以外なら一時停止、0なら再開
	 */
	private void setPauseButton(int isPause){
		// Sends a press of input 116 to pause or 117 to resume. Only when the send succeeds is a
		// daemon timer armed to run the matching release task 150 ms later. audioPause then gets 0
		// on pause and 1 on resume, the same pairing that onPause and onResume use.
		if (isPause != 0) {
			if (GCGamePad.sendInput(116, 1)){
				Timer timer = new Timer("PauseButtonReleaseTimer", true);
				timer.schedule(
					new PauseReleaseTask(timer),
					150L);
			}
			GCGamePad.audioPause(0);
		}
		else {
			if (GCGamePad.sendInput(117, 1)){
				Timer timer = new Timer("PauseButtonReleaseTimer", true);
				timer.schedule(
					new ResumeReleaseTask(timer),
					150L);
			}
			GCGamePad.audioPause(1);
		}
	}

	/**
	 * 通知を表示または消去する。
	 */
	private void setNotification(boolean show){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Kept in a static field so that stopStreaming and onDestroy can cancel the
			// notification later.
			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			if (show){
				Intent intent = new Intent(getApplicationContext(), StreamingModeActivity.class);
				// With SINGLE_TOP, tapping the notification brings back this activity instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.notification_icon)
						.setContentTitle(getResources().getString(R.string.app_name))
						.setContentText(getResources().getString(R.string.notification_message))
						.setAutoCancel(true)
						.setOngoing(true)
						.setTicker(getResources().getString(R.string.notification_ticker))
						.setContentIntent(contentIntent);
				// The string resource id doubles as the notification id; cancelAll removes it.
				notificationManager.notify(R.string.notification_message, builder.build());
			}
			else {
				notificationManager.cancelAll();
			}
		}
	}

	private void initLayout(){
		// The gamepad stays hidden until onResume makes gamepad_layout visible.
		gameLayout.findViewById(R.id.gamepad_layout).setVisibility(View.INVISIBLE);
	}

	/**
	 * 次のタッチまたはフォーカス変化でレイアウトを測り直す。
	 */
	void updateLayoutForStop(){
		needsLayoutUpdate = true;
	}

	private void sleep(int millis){
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public static void notifyHandler(){
		Message msg = handler.obtainMessage(13);
		handler.sendMessage(msg);
	}

	public static void refreshGamePad(){
		GamePadController.refreshButtons(false);
	}

	/**
	 * 画面の高さからゲームレイアウトの高さを引いた値でレイアウトを調整する。
	 */
	private void updateLayout() {
		// The space left below the game layout is the display height minus the layout's measured
		// height, for example 1920 - 1500 = 420. The measured height is 0 before the first layout
		// pass, which is why callers defer this step.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		GamePadController.updateLayout(metrics.heightPixels - gameLayout.getMeasuredHeight());
	}

	final void stopStreaming(){
		// Asks the web session to stop first, then stops GCGamePad input, shuts the session thread
		// down and releases the GL view before resetting the streaming flags.
		String[] broadcastActions = {"jp.gcluster.browser.stopWebSession"};
		for (String action: broadcastActions){
			Intent intent = new Intent(action);
			sendBroadcast(intent);
		}
		
		if (isResumed){
			updateLayoutForStop();
		}
		else {
			// While paused, the layout refresh is left for later and resumeState records it.
			resumeState = 1;
		}
		
		if (inputThread != null){
			GCGamePad.stop();
			inputThread = null;
		}

		if (sessionThread != null){
			sessionThread.shutdown();
		}

		if (streamingView != null){
			streamingView.release();
			streamingView = null;
		}
		GamePadController.stopSession();

		streaming = false;
		sessionStarted = false;
		notificationManager.cancelAll();
	}

	final void showErrorDialog(){
		updateLayoutForStop();
		// Cleared so that onResume does not also perform its resumeState 2 refresh.
		resumeState = 0;

		if (dialogTitle == null){
			dialogTitle = ErrorMessage.getTitle();
		}
		if (dialogMessage == null){
			dialogMessage = ErrorMessage.getMessage();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(getResources().getString(R.string.general_ok), new ErrorDialogOkListener(this));
		builder.setOnCancelListener(new ErrorDialogCancelListener(this));
		AlertDialog dialog = builder.create();
		// The OK and cancel listeners receive this activity, and the dialog is tied to it as
		// owner.
		dialog.setOwnerActivity(this);
		dialog.show();
	}

	private void openPreferences(){
		needsLayoutUpdate = true;
		Intent intent = new Intent(getApplicationContext(), StreamingModePreferenceActivity.class);
		// The preference screen formats userinfo as grouped characters, so it has to be passed
		// along here.
		intent.putExtra("gamepadmode", 0);
		intent.putExtra("userinfo", userInfo);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void startSession(String hostname, int port, String token){
		// The session thread and GCGamePad are given the same local socket name, and they must
		// match.
		sessionThread = new LocalSocketThread(this, "jp.co.kt.sangokushi.comittee");
		sessionThread.start();

		inputThread  = new InputThread(this);

		GCGamePad.setLocalSocketName("jp.co.kt.sangokushi.comittee");
		GCGamePad.setServerAddress(hostname, port);
		GCGamePad.setSecurityToken(token);
		// surface is a public static field, so it has to be set before a session starts.
		GCGamePad.setSurface(surface);

		// These defaults apply below API 17, or when the device does not report a property.
		int samplingRate = 44100;
		int framesPerBuffer = 1024;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			String sampleRateStr = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			String framesPerBufferStr = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			if (sampleRateStr != null){
				samplingRate = Integer.parseInt(sampleRateStr);
			}
			if (framesPerBufferStr != null){
				framesPerBuffer = Integer.parseInt(framesPerBufferStr);
			}
		}
		GCGamePad.setOpenslesAudio(samplingRate, framesPerBuffer);

		// This local counter hides the static field of the same name. The loop polls at most 21
		// times at 10 ms, about 210 ms, and the input thread starts even if the socket never
		// becomes ready.
		int counter = 0;
		while(!localSocketReady){
			sleep(10);
			counter++;
			if (counter > 20){
				break;
			}
			else {
				DebugLog.debug("streaming", "waiting isReadyLocalSocket==TRUE");
			}
		}

		inputThread.start();
		
		// The generic motion handler only exists from API 12, so on older devices
		// dispatchGenericMotionEvent goes straight to super.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
			touchHandler = new MotionHandler(this);
		}
	}

	public void onDataReceived(byte[] buffer, int len){
		// 受信データに対する処理は行わない
	}

	protected void onSessionClosed(){
		// Close reasons 0, 1, 4, 8, 9 and 12 end the activity quietly; any other value shows the
		// error dialog, deferred while paused. The close key is fetched, but its value is not
		// used.
		int reason = GCGamePad.getServerSideCloseReason();
		GCGamePad.getServerSideCloseKey();

		boolean normalEnd = ((reason == 0)
				|| (reason == 1)
				|| (reason == 8)
				|| (reason == 9)
				|| (reason == 12)
				|| (reason == 4)
		);
		
		if (normalEnd){
			stopStreaming();
			finish();
		}
		else {
			String message = ErrorMessage.getMessage();
			setDialogText(ErrorMessage.getTitle(), message);
			if (isResumed){
				showErrorDialog();
			}
			else {
				pendingErrorDialog = 1;
			}
		}
	}

	/**
	 * 拡大率テキストを表示する。
	 */
	public void setScalingText(String text){
		TextView textView = (TextView)this.findViewById(R.id.gamepad_text_scaling);
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if (touchHandler != null){
			if (touchHandler.handle(ev)){
				return true;
			}
		}
		return super.dispatchGenericMotionEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		return super.dispatchKeyEvent(ev);
	}

	/**
	 * ストリーミングを停止する。
	 */
	protected void onStreamingStop() {
		stopStreaming();
	}

	/**
	 * When paused, resumeState 2 makes onResume refresh the layout. A non-null idleTimer means the
	 * activity was backgrounded while rendering started, so after a 500 ms sleep on the calling
	 * thread the game is paused again and the notification is posted, unless settings were opened.
	 */
	public void startRendering(){
		streaming = true;
		
		if (isResumed){
			updateLayoutForStop();
			resumeState = 0;
		}
		else {
			resumeState = 2;
		}
		
		renderTimer = new Timer("RenderTimer", true);
		renderTimer.schedule(new RenderTimeoutTask(this),
				10000L);
		
		if (idleTimer != null){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			if (! settingsOpened){
				setNotification(true);
				setPauseButton(1);
				GCGamePad.audioPause(0);
			}
		}
	}

	public void stopRendering(){
		if (renderTimer != null){
			renderTimer.cancel();
			renderTimer.purge();
			renderTimer = null;
		}
		
		// A frame is requested only while streaming and a view exists.
		if (streaming && (streamingView != null)){
			streamingView.requestRender();
		}
	}

	/**
	 * 拡大率テキストを消去する。
	 */
	public void clearScalingText(){
		TextView textView = (TextView)this.findViewById(R.id.gamepad_text_scaling);
		textView.setText("");
		textView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Every click goes to GamePadController first. The settings branch only runs while no
		// session is marked as started, that is after stopStreaming.
		GamePadController.handleClick(v);

		if (sessionStarted){
			return;
		}

		switch (v.getId()) {
		case R.id.settings:
			GamePadController.onSettingsOpen();
			openPreferences();
			settingsOpened = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		// setContentView triggers this callback, but the flag is not cleared here; touch and focus
		// changes clear it.
		if (needsLayoutUpdate){
			updateLayout();
		}
	}

	/**
	 * メニューを作成する。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Shows one menu while streaming and another when there is no stream.
		if (streaming){
			inflater.inflate(R.menu.client_menu, menu);
		}
		else {
			inflater.inflate(R.menu.client_stb_menu, menu);
		}
		return true;
	}

	/**
	 * 終了処理。
	 */
	@Override
	protected void onDestroy() {
		// Receivers are unregistered and the session socket is closed. The process is then killed,
		// which discards all static state.
		if (isResumed){
			updateLayoutForStop();
		}
		resumeState = 0;

		setNotification(false);
		unregisterReceiver(stopReceiver);
		unregisterReceiver(resumeReceiver);

		if (notificationManager != null){
			notificationManager.cancelAll();
		}
		streaming = false;
		inputThread = null;
		if (sessionThread != null){
			try {
				if (sessionThread.socket != null){
					sessionThread.socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			sessionThread = null;
		}

		streamingView = null;

		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	/**
	 * 新たなIntentを受け取ったときに呼ばれる。
	 * @param intent 新たなIntent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls see the new extras; readIntent does not run again here.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.system_menu:
		{
			Resources res = getResources();
			// The game ends only when the user confirms with OK, through EndGameListener.
			new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage(res.getString(R.string.streaming_preference_end_game_dialog_header))
				.setPositiveButton(res.getString(R.string.general_ok), new EndGameListener(this))
				.setNegativeButton(res.getString(R.string.general_cancel), null)
				.show();
			break;
		}
		case R.id.settings:
			GamePadController.onSettingsOpen();
			openPreferences();
			settingsOpened = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();

		GamePadController.pauseFadeOut();

		if (streamingView != null){
			streamingView.onPause();
		}

		// A normal leave pauses the remote game, posts the notification and arms a
		// BackgroundIdleTask for 15 minutes (900000 ms). A leave for settings only clears
		// settingsOpened and arms a SettingsIdleTask. When the activity is finishing, a
		// FinishingIdleTask is armed instead.
		if (! isFinishing()){
			if (! settingsOpened){
				setNotification(true);
				setPauseButton(1);
				GCGamePad.audioPause(0);
				idleTimer = new Timer("BackgroundedIdleTimer", true);
				idleTimer.schedule(
					new BackgroundIdleTask(this),
					900000L);
			}
			else {
				settingsOpened = false;
				idleTimer = new Timer("BackgroundedIdleTimer", true);
				idleTimer.schedule(
					new SettingsIdleTask(this),
					900000L);
			}
		}
		else {
			idleTimer = new Timer("BackgroundedIdleTimer", true);
			idleTimer.schedule(
				new FinishingIdleTask(this),
				900000L);
		}
		// Cleared last, so errors and render starts that arrive from now on are deferred until
		// onResume.
		isResumed = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Callback.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (streamingView != null) {
			streamingView.onResume();
		}

		// Cancelling here keeps the idle tasks from firing once the user has returned.
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer.purge();
			idleTimer = null;
		}

		setNotification(false);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		showGamepad = pref.getBoolean("streaming_gamepad_show_checkbox_key", true);
		RelativeLayout gpView = (RelativeLayout) this.findViewById(R.id.gamepad_layout);
		if (gpView != null){
			gpView.setVisibility(View.VISIBLE);
		}

		// Vibration is only enabled when the on-screen gamepad is shown.
		vibrationEnabled = showGamepad && pref.getBoolean("streaming_vibration_checkbox_key", false);
		GamePadController.setOptions(showGamepad, vibrationEnabled);
				
		setPauseButton(0);

		GCGamePad.audioPause(1);

		isResumed = true;

		// Runs after isResumed is true, because showErrorDialog needs a resumed activity.
		if (pendingErrorDialog != 0){
			showErrorDialog();
		}

		if (resumeState == 2){
			updateLayoutForStop();
			resumeState = 0;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * タッチイベントの処理。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch after a layout change measures the layout, by then it has a height.
		if (needsLayoutUpdate){
			needsLayoutUpdate = false;
			updateLayout();
		}

		// パッド操作(仮想ゲームパッドによる操作)
		GamePadController.onTouchEvent(handler, event, showGamepad);

		return true;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	/**
	 * ウィンドウのフォーカスが変化したときに呼ばれる。
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// A pending message also forces the layout update when focus changes.
		if (needsLayoutUpdate || (pendingMessage != null)){
			needsLayoutUpdate = false;
			updateLayout();
		}
	}
}
