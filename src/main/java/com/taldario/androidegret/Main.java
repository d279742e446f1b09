/*
 * Hosts the Egret game engine in one activity, showing the loading view until the engine's view
 * can replace it. That swap needs two flags, isPlatformInit and isFileInit, and initGameEngine is
 * called from both completion paths so whichever finishes last installs the view and sets
 * isGameViewInit. Events raised by game script ("__pay", "__init", "__login" and others) are
 * routed to Platform calls, with results sent back through the engine. Lifecycle calls go to the
 * platform, and to the engine only while its view is installed; logout recreates the activity and
 * exit ends the process.
 */
package com.taldario.androidegret;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends FragmentActivity {

	protected static final String TAG = "MainActivity";
	/**
	 * Used as the loader URL only when setLoaderUrl gets a mode other than 1 or 2.
	 */
	private static final String EGRET_PUBLISH_ZIP = "game_code_native_test.zip";
	private static final String EGRET_ROOT = "egret";
	private GameLoadingView loadingView;
	private EgretGameEngine gameEngine;
	private boolean engineInited = false; 
	/**
	 * When true, getGameOptions also adds the GL view and plugin configuration options.
	 */
	private boolean bUsingPlugin = false;
	/**
	 * Set by launchCallback.onError; while true, every touch on the loading view starts a logout.
	 */
	private boolean isError = false;
	private String egretRoot;
	private String gameId;
	private String loaderUrl;
	private String updateUrl;
	private boolean isDebug = true;
	private boolean isGameCodeInit = false;
	/**
	 * When false, initBaseFile treats the game files as ready without copying anything.
	 */
	private boolean hasLocalFile = false;
	private boolean isFileInit = false;
	private boolean isPlatformInit = false;
	/**
	 * True only while the engine view is the content view; it guards the engine calls in onPause,
	 * onResume, onDestroy and the teardown paths, and onError, restartGame and logout clear it
	 * after destroying the engine.
	 */
	private boolean isGameViewInit = false;
	private Platform platform;
	private SweetAlertDialog alertDialog;
	/**
	 * Only code 0 counts; initPlatform invokes this only on success, and initGameEngine then
	 * installs the engine view if the files are also ready.
	 */
	private SDKCallback initPlatformCallback = new SDKCallback() {
		@Override
		public void callback(int code, Object data) {
			Log.i(TAG, "init finished");
			if (code == 0) {
				isPlatformInit = true;
				initGameEngine();
			}
		}
	};
	private LaunchCallback launchCallback = new LaunchCallback() {
		@Override
		public void onSuccess() {
			Log.i(TAG, "launchCallback: onSuccess");
		}

		@Override
		public void onError() {
			// Stops and destroys the engine, so the lifecycle leaves it alone from now on, then
			// detaches the loading view and adds it again over the content so the error bar stays on
			// screen. isError makes the next touch start a logout.
			isError = true;
			Log.i(TAG, "loading game fail");
			gameEngine.game_engine_onPause();
			gameEngine.game_engine_onStop();
			gameEngine.game_engine_destory();
			isGameViewInit = false;
			((ViewGroup) loadingView.getParent()).removeView(loadingView);
			addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		@Override
		public boolean onTouch(MotionEvent event) {
			// Returns true for every touch, so the loading view consumes them all; each touch
			// while isError is set starts another logout.
			if(isError){
				doLogout();
			}
			return true;
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Created first because every later step, including the before-init callback, goes through
		// it.
		platform = new PlatformInstance();
		if(platform != null){
			platform.onCreate(this, savedInstanceState);
		}
		Log.i(TAG, "onCreate:" + isGameViewInit);
		DisplayUtil.setContext(this);
		// Window features must be requested before any content is set, so this precedes
		// setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		egretRoot = new File(getFilesDir(), EGRET_ROOT).getAbsolutePath();
		gameId = "local";
		// Mode 1 takes the loader URL from PlatformInstance.loadUrl and leaves the update URL
		// empty.
		setLoaderUrl(1);
		gameEngine = new EgretGameEngine();
		platform.setGameEngine(gameEngine);
        fullScreen();
		
		loadingView = new GameLoadingView(this);
		// The loading view is the first content; initBaseFile or initGameEngine replaces it later.
		setContentView(loadingView);
		// The startup sequence runs whatever code comes back, a nonzero code being only logged;
		// options, loading view and interfaces reach the engine before game_engine_init, and the
		// launch callback is attached after it.
		platform.beforeInit(this, new SDKCallback() {
			@Override
			public void callback(int code, Object data) {
				if (code != 0) {
					Log.e(TAG, "before init must be success");
				}
				Log.i(TAG, "before init");
				loadingView.showLoading();
				HashMap<String, Object> options = getGameOptions();
				gameEngine.game_engine_set_options(options);
				gameEngine.game_engine_set_loading_view(loadingView);

				// 设置interfaces
				setInterfaces();
				
				gameEngine.game_engine_init(Main.this);
				engineInited = true;
				loadingView.addCallback(launchCallback);
				Log.i(TAG, "CHANNEL:" + BuildConfig.CHANNEL_ID);
				initPlatform();
				initBaseFile();
				// Installs the engine view now only if platform init has already reported success;
				// otherwise initPlatformCallback does it when success arrives.
				initGameEngine();
				umengInit();
			}
		});
		// Registers the platform's logout trigger; only code 2 leads to doLogout.
		platform.doLogout(this, new SDKCallback() {
			@Override
			public void callback(int code, Object data) {
				Log.i(TAG, "do logout");
				if (code == 2) {
	                doLogout();
	            }
			}
		});
		// Only code 2 from the platform's exit trigger ends the game.
		platform.doExit(this, new SDKCallback() {
			@Override
			public void callback(int code, Object data) {
	            if (code == 2) {
                	exitGame();
	            } 
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (platform != null) {
			platform.onNewIntent(intent);
		}
	}

	public void restartGame() {
		// The launch intent is started first. The engine is then torn down, but only if its view
		// was installed, and left alone by the onDestroy calls that follow.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP closes any activities above an existing instance of the launch activity
		// instead of stacking a new one on them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		if (gameEngine != null && isGameViewInit) {
			gameEngine.game_engine_onPause();
			gameEngine.game_engine_onStop();
			gameEngine.game_engine_destory();
			isGameViewInit = false;
		}
		this.finish();
		this.onDestroy();
	}

	protected void doLogout() {
        if (platform != null) {
            this.platform.logout(this, new SDKCallback() {
                @Override
                public void callback(int code, Object data) {
                    // Only code 2 destroys the engine, if its view is in and it is not destroyed yet,
                    // and recreates the activity. Code 1 is logged and any other code is ignored.
                    if (code == 2) {
                        if (gameEngine != null && isGameViewInit) {
                            gameEngine.game_engine_destory();
                            isGameViewInit = false;
                        }
                        Main.this.recreate();
                    } else if (code == 1) {
                    	Log.i(TAG, "do logout not create");
                    }
                }
            });
        } else {
            // Without a platform there is no logout step, so the activity is recreated at once.
            this.recreate();
        }
	    }

	/**
	 * Both flags are needed: with the platform ready but the files not yet in place, nothing
	 * changes and the loading view stays up.
	 */
	private void initGameEngine() {
		Log.i(TAG, (isPlatformInit ? "yes" : "no") + (isFileInit ? " yes" : " no"));

		if(isPlatformInit && isFileInit){
			View gameEngineView = gameEngine.game_engine_get_view();
			setContentView(gameEngineView);
			isGameViewInit = true;
		}
	}

	private void initBaseFile() {
		// No bundled files are expected, so nothing needs copying.
		if (!hasLocalFile) {
			isFileInit = true;
		}else{
			String filePath = getFilesDir().toString();
			Date copyStart = new Date();
			// The resource folder under filesDir/egret/local/game marks an earlier unpack, so copy
			// and unzip run only on a launch where it is missing.
			File resDir = new File(filePath+ "/" + EGRET_ROOT +"/local/game/resource");
			if(resDir.exists()){
				Log.d("initBaseFile", "ready");
				isFileInit = true;
			}else{
				// Replaces the content with a plain first-launch message while the copy and unzip
				// run.
				RelativeLayout relativeLayout = new RelativeLayout(this); 
				relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				setContentView(relativeLayout);
				
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				
				TextView tv = new TextView(this);
				tv.setTextColor(Color.WHITE);
				tv.setLayoutParams(lp1);
				tv.setText(this.getResources().getString(R.string.firstLaunch));
				relativeLayout.addView(tv); 
				// Copies the bundled game.zip asset into egret/local/zip, then unzips it into
				// egret/local/game; the first logged number is milliseconds from copyStart to the
				// end of the copy, the second the unzip time.
				FileUtil.copyAsset(this, "zip/game.zip", filePath+ "/" + EGRET_ROOT +"/local/zip");
				Date unzipStart = new Date();
				Log.d("COPY:", "START UNZIP" + (unzipStart.getTime() - copyStart.getTime()));
				FileUtil.unzip(filePath+ "/" + EGRET_ROOT +"/local/zip/game.zip",filePath+ "/" + EGRET_ROOT +"/local/game");
				Date unzipEnd = new Date();
				Log.d("COPY:", "FINISH UNZIP" + (unzipEnd.getTime() - unzipStart.getTime()));
				// Set after both calls return, so initGameEngine can install the engine view.
				isFileInit = true;
			}
		}
	}

	private void umengInit(){
		UMGameAgent.setDebugMode(true);
		UMGameAgent.init(this);
	}
	
	private void showError(String title, String button, SweetAlertDialog.OnSweetClickListener listener) {
    	Platform.showError(Main.this, title, button, listener);
    }
	
	/**
	 * Each dialog button calls login again, so retries repeat until the platform returns 0, with
	 * no limit.
	 */
	private void login(){
        if (platform == null) {
            initPlatform();
        } else {
            platform.login(Main.this, new SDKCallback<String>() {
                @Override
                public void callback(int code, String message) {
                	// Platform.hideAllError runs first on every result, before any new dialog is
                	// shown.
                	Platform.hideAllError();
                    Log.i(TAG, "platform login result:"+message);
                    // -1 asks the player to log in; 0 passes the platform's message to game script
                    // through "__login"; any other code shows a login failure with a retry button.
                    if (-1 == code) {
                        showError(getString(R.string.pleaseLogin), getString(R.string.login), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                login();
                            }
                        });
                    } else {
                        if (code == 0) {
                            gameEngine.callEgretInterface("__login", message);
                        } else {
	                        showError(getString(R.string.loginFail), getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {
	                            @Override
	                            public void onClick(SweetAlertDialog sweetAlertDialog) {
	                                login();
	                            }
	                        });
	                    }

                    }

                }
            });
        }
    }

	/**
	 * A nonzero code shows an init error dialog whose retry button calls initPlatform again;
	 * success goes on through initPlatformCallback.
	 */
	private void initPlatform() {
		platform.init(Main.this, new SDKCallback<String>() {
			@Override
			public void callback(int code, String msg) {
				Log.d(TAG, "init:"+ code);
				if(code == 0){
					initPlatformCallback.callback(0, null);
				}else{
					showError(getString(R.string.initError), getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							initPlatform();
						}
					});
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied each time the window regains focus so the system bars are hidden again.
		if (hasFocus) {
			fullScreen();
		}
	}

	/**
	 * Hides the status and navigation bars and lays content out under them; the sticky immersive
	 * flag lets a swipe show the bars for a while without clearing these settings.
	 */
	private void fullScreen() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideSystemUI() {
		View view = findViewById(android.R.id.content);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			// Set the content to appear under the system bars so that the
			// content doesn't resize when the system bars hide and show.
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
			// Hide the nav bar and status bar
		}
	}

	private void setInterfaces() {
		// Links the platform to the engine with PlatformInstance's id and debug flag before the
		// event handlers are registered.
		platform.connectEgret(this, gameEngine, PlatformInstance.zocId, PlatformInstance.isDebug, new SDKCallback<JSONObject>() {
			@Override
			public void callback(int code, JSONObject data) {
				Log.i(TAG, "ZooInterfaces connected");
			}
		});
		
		platform.registerEgretEvent("__pay", new SDKCallback<String>() {
			@Override
			public void callback(int code, final String message) {
				Log.i(TAG, "ZooInterfaces __pay" + message);
				PayInfo payInfo = new PayInfo(message);
				platform.pay(Main.this, payInfo, new SDKCallback<String>() {
					@Override
					public void callback(int code, String message) {
						JSONObject jsonObject = new JSONObject();
						// Platform codes map to game codes: -1 to 402, -3 or 2 to 101, and 0 or
						// any other code to 0; for example a code of 5 reaches script as code 0.
						int resCode = 0;
						if(code == -1) {
							resCode = 402;
						} else if (code == -3 || code == 2) {
							resCode = 101;
						} else if (code == 0) {
							resCode = 0;
						}
						try {
							jsonObject.put("code", resCode);
							// The message goes out under "data" only when it is non-null; a
							// JSONException is only printed and the reply is still sent as
							// "__pay".
							if (message != null) {
								jsonObject.put("data", message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.i(TAG, "__pay result to egret:" + jsonObject.toString());
						platform.callEgretEvent("__pay", jsonObject.toString());
					}
				});
			}
		});

		platform.registerEgretEvent("__init", new SDKCallback<String>() {
			@Override
			public void callback(int code, String data) {
				Log.i(TAG, "ZooInterfaces __init:" + data);
				Log.i(TAG, data);
				JSONMessage jsonMessage = new JSONMessage(data);
				JSONObject jsonObject = jsonMessage.toJSON();
				try {
					// appId must be an int and sdk a string; if appId fails, getInt throws and
					// nothing is set, if only sdk fails appId is already stored, and afterInit
					// runs only when both parse.
					platform.appId = jsonObject.getInt("appId");
					platform.sdkName = jsonObject.getString("sdk");
					platform.initMessages = data;
					platform.afterInit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Script asks for a login; the result returns to script through login's "__login" call on
		// the engine.
		platform.registerEgretEvent("__login", new SDKCallback<String>() {
			@Override
			public void callback(int code, String data) {
				Log.i(TAG, "ZooInterfaces __login: from js" + data);
				login();
			}
		});

		// This handler and the next two wrap the script's data in a UserInfo and pass it to the
		// matching platform hook.
		platform.registerEgretEvent("__onRegister", new SDKCallback<String>() {
			@Override
			public void callback(int code, String data){
				Log.i(TAG, "ZooInterfaces __onRegister:" + data);
				UserInfo userInfo = new UserInfo(data);
				platform.onRegister(Main.this, userInfo);
			}
		});

		platform.registerEgretEvent("__onLogin", new SDKCallback<String>() {
			@Override
			public void callback(int code, String data){
				Log.i(TAG, "ZooInterfaces __onLogin:" + data);
				UserInfo userInfo = new UserInfo(data);
				platform.onLogin(Main.this, userInfo);
			}
		});
		platform.registerEgretEvent("__onUpdate", new SDKCallback<String>() {
			@Override
			public void callback(int code, String data){
				Log.i(TAG, "ZooInterfaces __onUpdate:" + data);
				UserInfo userInfo = new UserInfo(data);
				platform.onUpdate(Main.this, userInfo);
			}
		});
		platform.registerEgretEvent("__doLogout", new SDKCallback<String>() {
			@Override
			public void callback(int code, String data){
				doLogout();
			}
		});
	}

	/**
	 * Builds the runtime options map read by game_engine_set_options; the plugin entries are added
	 * only when bUsingPlugin is true.
	 */
	private HashMap<String, Object> getGameOptions() {
		HashMap<String, Object> options = new HashMap<>();
		options.put("egret.runtime.egretRoot", this.egretRoot);
		options.put("egret.runtime.gameId", this.gameId);
		options.put("egret.runtime.loaderUrl", this.loaderUrl);
		options.put("egret.runtime.updateUrl", this.updateUrl);
		if (bUsingPlugin) {
			String pluginConf = "{'plugins':[{'name':'androidca','class':'org.egret.egretframeworknative.CameraAudio','types':'jar,so'}]}";

			options.put("egret.runtime.gl2jniview", "true");
			options.put("egret.runtime.pluginconfiguration", pluginConf);
		}
		return options;
	}

	/**
	 * onCreate passes 1, which uses the platform URL; mode 2 leaves both URLs empty and any other
	 * mode loads the bundled zip name; the update URL is empty in every case.
	 */
	private void setLoaderUrl(int mode) {
		switch (mode) {
			case 1:
				loaderUrl = PlatformInstance.loadUrl;
				updateUrl = "";
				break;
			case 2:
				loaderUrl = "";
				updateUrl = "";
				break;
			default:
				loaderUrl = EGRET_PUBLISH_ZIP;
				updateUrl = "";
				break;
		}
		Log.d(TAG, "loaderUrl:" + loaderUrl);
	}

	@Override
	public void onPause() {
		// The engine is paused only while its view is installed, then analytics and platform, with
		// super last.
		if (gameEngine != null) {
			if (isGameViewInit) {
				gameEngine.game_engine_onPause();
			}
		}
		UMGameAgent.onPause(this);
		if (platform != null) {
			platform.onPause(this);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		// Mirrors onPause: the engine is resumed only once its view is installed.
		if (gameEngine != null) {
			if (isGameViewInit) {
				gameEngine.game_engine_onResume();

			}
		}
		UMGameAgent.onResume(this);
		if (platform != null) {
			platform.onResume(this);
		}
		super.onResume();
	}

	/**
	 * The engine is stopped and destroyed only if its view was installed; System.exit then ends
	 * the whole process, not just this activity.
	 */
	private void exitGame() {
		if (gameEngine != null && isGameViewInit) {
			gameEngine.game_engine_onStop();
			gameEngine.game_engine_destory();
		}
		this.finish();
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		// The back key is consumed here and super.onKeyDown is not called for it; the platform
		// decides, and only code 2 exits. Other keys get default handling.
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:{
				platform.beforeExit(this, new SDKCallback<String>() {
					@Override
					public void callback(int code, String data) {
						Log.d(TAG, "exit");
						if (code == 2) {
		                	exitGame();
				        }
					}
				});
			}
				break;
			default: result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Guarded by isGameViewInit, so an engine already destroyed by onError, restartGame or
		// logout is not destroyed again.
		if (gameEngine != null) {
			if (isGameViewInit) {
				gameEngine.game_engine_onStop();
				gameEngine.game_engine_destory();
			}
		}	
		if(platform != null){
			platform.onDestroy(this);
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onStart(){
		if(platform != null){
			platform.onStart(this);
		}
		super.onStart();
	}
	
	@Override
	public void onStop(){
		// The engine is not stopped here, only logged when its view is installed; stopping happens
		// in onDestroy or exitGame.
		if (gameEngine != null) {
			if (isGameViewInit) {
				Log.i(TAG, "onStop");
			}
		}
		if(platform != null){
			platform.onStop(this);
		}
		super.onStop();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// The platform sees the result before the superclass.
    	if(platform != null){
    		platform.onActivityResult(this, requestCode, resultCode, data);
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		if(platform != null){
			platform.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed(){
	// The platform sees the back press before default handling runs.
	if(platform != null){
			platform.onBackPressed();
		}
		super.onBackPressed();
	} 
	
	@Override
    public void onConfigurationChanged(Configuration newConfig){
		if(platform != null){
			platform.onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);	
	}
	
	@Override
	protected void onRestart(){
		if(platform != null){
			platform.onRestart(this);
		}
		super.onRestart();
	}

}
